/*
 * Builds the request body for sending a document by email, reading everything from one EmailConfig
 * in the constructor. The subject is the document title, and the body joins the introduction and
 * the conditions. The copy flag becomes 1 or 0, each configured recipient is converted to an
 * EmailRecipient, and the document's current and follow-up status ids are added. Gson writes each
 * field under the key given by its @SerializedName. Accessors let callers adjust the values
 * afterwards.
 */
package ch.ls.si.view.document.send.email;

import ch.ls.si.model.DocumentText;
import ch.ls.si.model.EmailConfig;
import ch.ls.si.utilities.exceptions.StatusNotSetException;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

class SendViaEmailPayload {

	@SerializedName("subject")
	private String subject;

	@SerializedName("body")
	private String body;

	@SerializedName("copy")
	private int copy;

	@SerializedName("recipients")
	private EmailRecipient[] recipients;
	
	@SerializedName("status")
	private int status;
	
	@SerializedName("afterstatus")
	private int afterstatus;

	SendViaEmailPayload(EmailConfig config) {
		final DocumentText dt = config.getDocumentText();
		this.subject = dt.getTitle();
		// A blank line separates the two parts, so an introduction "Hi" and conditions "Net 30"
		// give "Hi\n\nNet 30".
		this.body = dt.getIntroduction() + "\n\n" + dt.getConditions();
		this.copy = config.isSendCopyToMe() ? 1:0;
		this.recipients = new EmailRecipient[config.recipients.size()];
		for (int i = 0; i < this.recipients.length; i++) {
			try {
				// A recipient whose conversion throws leaves a null entry at its index, because
				// the array is sized to the full recipient list first.
				this.recipients[i] = EmailRecipient.create(config.recipients.get(i));
			} catch (Exception e) {
			}
		}
		// If the document status throws, neither id is assigned and both stay 0. If only the
		// after-status throws, status keeps its id and afterstatus stays 0.
		try {
			this.status = config.getDocument().getStatus().getId();
			this.afterstatus = config.getAfterStatus().getId();
		} catch (StatusNotSetException | EmailConfig.EmailConfigException e) {
		}
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getCopy() {
		return copy;
	}

	public void setCopy(int copy) {
		this.copy = copy;
	}

	public EmailRecipient[] getRecipients() {
		return recipients;
	}

	public void setRecipients(EmailRecipient[] recipients) {
		this.recipients = recipients;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAfterstatus() {
		return afterstatus;
	}

	public void setAfterstatus(int afterstatus) {
		this.afterstatus = afterstatus;
	}

	@Override
	public String toString() {
		return "SendViaEmailPayload{" +
				"subject='" + subject + '\'' +
				", body='" + body + '\'' +
				", copy=" + copy +
				", recipients=" + Arrays.toString(recipients) +
				", status=" + status +
				", afterstatus=" + afterstatus +
				'}';
	}

}
