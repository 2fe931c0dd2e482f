/*
 * Collects the settings for emailing one SIDocument: selected recipients, whether to send a copy
 * to the sender, whether to mark the document as sent, and the DocumentText to use. The recipient
 * methods keep the list in step with user selections, and addEmail first drops any free-entry
 * recipient. getAfterStatus combines the changeToSent flag with the attached document to choose
 * the status after sending. It throws when no document is attached.
 */
package ch.ls.si.model;

import android.support.annotation.NonNull;

import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.utilities.exceptions.StatusNotSetException;
import ch.ls.si.view.helpers.Recipientable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class EmailConfig implements Cloneable, Serializable {
    private SIDocument documentData;

    public List<Recipientable> recipients = new ArrayList<Recipientable>();
    public boolean sendCopyToMe;
    public boolean changeToSent;
    public DocumentText texts;

    public EmailConfig(SIDocument dd) {
        this.documentData = dd;
        this.changeToSent = true;
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares the recipients list, document and
     * texts with the original; null is returned if cloning fails.
     */
    @Override
    public EmailConfig clone() {
        try {
            return (EmailConfig)super.clone();
        } catch (Exception e){
            return null;
        }
    }

    public void addEmail(List<Recipientable> options, Recipientable email){
        removeFreeTextEmail(options);

        if(!recipients.contains(email)) recipients.add(email);
    }
    public void removeFreeTextEmail(List<Recipientable> options){
        // Setting i to -1 makes the loop restart at index 0 after each removal, so elements
        // shifted down are not skipped and every free-entry recipient is removed.
        for(int i=0; i < recipients.size(); i++){
            if(recipients.get(i).isFreeEnteringContact()){
                recipients.remove(i);
                i=-1;
            }
        }
    }
    public void toggleEmailSelection(Recipientable email, boolean include) {

        // Adding does not check for duplicates and remove drops only the first equal element, so
        // repeated include calls can list a recipient twice.
        if(!include) recipients.remove(email);
        else recipients.add(email);
    }
    public boolean isSelected(Recipientable rowText){
        return recipients.contains(rowText);
    }

    public void toggleEmailSelection(Recipientable email) {
        // Flips membership: a recipient already in the list is removed, any other is added.
        toggleEmailSelection(email, !recipients.contains(email));
    }


    public Recipientable getFreecontact() {
        // Returns the first SIContact flagged as a free contact and skips other Recipientable
        // types; null when the list is null, empty or has no such contact.
        if (recipients == null || recipients.size() == 0)
            return null;
        for (Recipientable item : recipients) {
            if (!(item instanceof SIContact))
                continue;
            SIContact contact = (SIContact) item;
            if (contact.isFreeContact())
                return contact;
        }
        return null;
    }

    @NonNull
    public DocumentText getDocumentText() {
        // Creates and stores an empty DocumentText on first use, whereas getTexts returns the
        // field even when null.
        if (this.texts == null) {
            this.texts = new DocumentText();
        }
        return this.texts;
    }

    public List<Recipientable> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<Recipientable> recipients) {
        this.recipients = recipients;
    }

    public boolean isSendCopyToMe() {
        return sendCopyToMe;
    }

    public void setSendCopyToMe(boolean sendCopyToMe) {
        this.sendCopyToMe = sendCopyToMe;
    }

    public boolean isChangeToSent() {
        return changeToSent;
    }

    public void setChangeToSent(boolean changeToSent) {
        this.changeToSent = changeToSent;
    }

    public DocumentText getTexts() {
        return texts;
    }

    public void setTexts(DocumentText texts) {
        this.texts = texts;
    }

    public SIDocument getDocumentData() {
        return documentData;
    }

    public void setDocumentData(SIDocument documentData) {
        this.documentData = documentData;
    }

    public SIDocument getDocument() throws EmailConfigException {
        if (documentData == null) {
            throw new EmailConfigException("document is not set");
        }
        return documentData;
    }

    public DocumentStatus getAfterStatus() throws EmailConfigException, StatusNotSetException {
        // With changeToSent the status comes from the document type's send-open status, otherwise
        // the document keeps its current status; both paths throw EmailConfigException when no
        // document is set.
        return changeToSent ?
            getDocument().getType().getSendOpenStatus() :
            getDocument().getStatus();
    }
    /**
     * Non-static inner class, so creating one needs an enclosing EmailConfig instance.
     */
    public class EmailConfigException extends BaseException {
        public EmailConfigException(String s) {
            super(s);
        }
    }
}
