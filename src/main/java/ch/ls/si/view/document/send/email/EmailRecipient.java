/*
 * A Gson-mapped holder for one email address, built directly or copied from a Recipientable.
 */
package ch.ls.si.view.document.send.email;

import android.support.annotation.Nullable;

import ch.ls.si.view.helpers.Recipientable;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for EmailRecipient
 */
public class EmailRecipient {

    /**
     * Gson reads and writes this field under the JSON key "email".
     */
    @SerializedName("email")
    private String email;

    public EmailRecipient() {
    }

    public EmailRecipient(final String email) {
        this.email = email;
    }

    /**
     * Rejects a null recipient or a recipient without an email with a checked Exception, so
     * callers must handle it. Otherwise it copies only the address.
     */
    public static EmailRecipient create(@Nullable final Recipientable recipient) throws Exception {
        if (recipient == null || recipient.getEmail() == null)
            throw new Exception("Recipient or email can not be null");

        return new EmailRecipient(recipient.getEmail());
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "EmailRecipient{" +
                "email='" + email + '\'' +
                '}';
    }
}
