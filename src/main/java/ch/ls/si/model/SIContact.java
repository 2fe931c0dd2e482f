/*
 * Holds one recipient contact (name, surname, phone, gender, email and the primary, cc and
 * free-entry flags) used by the recipient views and search. Instances come from the fromName and
 * fromEmail factories, or from the shared mEmptyContact placeholder that initialize builds and
 * onConfigurationChanged re-labels from the no_contact string. The getters for surname, phone,
 * email and gender replace null with "" or the default gender and store it, so reading a field can
 * change it.
 */
package ch.ls.si.model;

import android.content.Context;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.api.exclusion_stategy.annotation.InternalOnly;
import ch.ls.core.model.Contact;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.model.enums.Gender;
import ch.ls.si.view.helpers.Recipientable;

import java.io.Serializable;

public final class SIContact extends Contact implements Recipientable, Serializable {

    private static final String TAG = SIContact.class.getSimpleName();

    /**
     * Stays null until initialize runs.
     */
    public static SIContact mEmptyContact;


    @InternalOnly
    private boolean noContact;

    @InternalOnly
    public  boolean isFreeEnteringContact;

    @InternalOnly
    public boolean primary;

    @InternalOnly
    public boolean cc;

    public String surname;

    public String phone;

    public Gender gender;

    public String email;

    @Override
    public SIContact clone() {
        return (SIContact)super.clone();
    }

    public static SIContact fromName(String name, boolean isFreeContact) {
        SIContact contact = new SIContact();
        contact.setName(name);
        // Marks a contact typed in freely rather than picked from a list.
        contact.isFreeContact(isFreeContact);
        return contact;
    }

    private void isFreeContact(boolean isFreeContact) {
this.isFreeEnteringContact = isFreeContact;

    }


    public static SIContact fromEmail(String email) {
        SIContact contact = new SIContact();
        contact.setEmail(email);
        return contact;
    }

    public static void initialize(Context ctx) {
        // No Contact
        mEmptyContact = new SIContact();
        mEmptyContact.id = 0;
        // The noContact flag is only set here, so only the placeholder reports true from
        // isNoContact.
        mEmptyContact.isNoContact(true);
        mEmptyContact.name = ctx.getString(R.string.no_contact);
    }

    /**
     * Since we have multiple resources of the No Contact (Keine(r)/Aucun) it is needed to refresh
     * mEmptyContact name.
     */
    public static void onConfigurationChanged(Context context) {
        // If initialize was never called, mEmptyContact is null and neither branch changes
        // anything.
        if (context == null) {
            Log.w(TAG, "Will not refresh No contact for new config because context is null");
        }
        else if (mEmptyContact != null){
            mEmptyContact.name = context.getString(R.string.no_contact);
        }
    }

    private void isNoContact(boolean b) {
        this.noContact = b;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    @Override
    public int getId()
    {
        return id;
    }

    /**
     * Joins name and surname with a space after the name. With name "Anna" and surname null the
     * result is "Anna " with a trailing space, and with both null it is "".
     */
    public String username()
    {
        String username = "";

        if(name != null)
            username += name+" ";   // First name
        if(surname != null)
            username += surname;

        return username;
    }
    public String getSurname()
    {
        // The empty string is written back to the field, so later direct reads of surname see ""
        // instead of null.
        if(surname == null)
            surname = "";
        return surname;
    }

    public String getPhone()
    {
        if(phone == null)
            phone = "";
        return phone;
    }

    public Gender getGender()
    {
        // Falls back to Gender.getDefault() and keeps it on the contact.
        if(gender == null)
            gender = Gender.getDefault();
        return gender;
    }

    @Override
    public void setEmail(String string) {
        this.email = string;
    }

    @Override
    public boolean getCc() {
        return cc;
    }

    @Override
    public boolean isFreeEnteringContact() {
        return isFreeEnteringContact;
    }

    @Override
    public String getEmail()
    {
        if(email == null)
            email = "";
        return email;
    }
    /**
     * Reads the same flag as isFreeEnteringContact.
     */
    public boolean isFreeContact()
    {
        return isFreeEnteringContact;
    }
    public void setSurname(String txt)
    {
        surname = txt;
    }
    public void setPhone(String txt) { phone = txt; }
    public void setGender(Gender g) { gender = g; }
    public void setPrimary(boolean b)
    {
        primary = b;
    }

    public boolean getPrimary()
    {
        return primary;
    }


    @Override
    public int compare(Searchable rhs) {
        // Null or any Searchable that is not an SIContact ranks this contact first.
        if ((rhs == null) || !(rhs instanceof SIContact)) {
            return -1;
        }
        SIContact c = (SIContact)rhs;
        // Contacts without a name sort after named ones
        return (this.name == null) ? ((c.name == null) ? 0 : 1)
                : ((c.name == null) ? -1 : this.name.compareToIgnoreCase(c.name));
    }

    public boolean isNoContact() {
        return noContact;
    }


    /**
     * @return Name + surname
     */
    public  String getInReadableFormat()
    {
        // Unlike username, adds the space before the surname, so a contact with only the surname
        // "B" gives " B", and parts that StringHandler reports empty are skipped.
        String out = "";

        if (!StringHandler.isEmptyString(name)) {
            out = out + name;
        }
        if (!StringHandler.isEmptyString(surname)) {
            out = out + " " + surname;
        }

        return out;
    }

}
