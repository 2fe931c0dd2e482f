/*
 * Holds one client's identity, contact data, a single postal address, and lists of addresses,
 * contacts and assigns. Most getters replace a null field with a default and store it, so reading
 * an object can change it and thereby its equals and hashCode. getContacts() keeps the shared
 * SIContact.mEmptyContact placeholder in the contacts list. The counting, sanitizing, recipient
 * and primary-contact methods all work from that list, and each either skips the placeholder or
 * can return it. The class also supplies the title, search, sort and swipe texts required by the
 * list interfaces it implements, and a clone that copies the contact and address elements.
 */
package ch.ls.si.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.api.exclusion_stategy.annotation.InternalOnly;
import ch.ls.core.helpers.Partial;
import ch.ls.core.model.Language;
import ch.ls.core.model.ParentType;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.helpers.Parent;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.model.enums.Gender;
import ch.ls.si.model.exception.AddressNotSetException;
import ch.ls.si.model.exception.ContactNotSetException;
import ch.ls.si.view.helpers.Recipientable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Client extends Partial implements Cloneable, Searchable, Recipientable, Parent, Listable, Serializable {

	private static final String TAG = Client.class.getSimpleName();

	/**
	 * Holds the plain value that setId, getId and isRealClient work on, where 0 means a client
	 * without a real id.
	 */
	@InternalOnly
	public int id;

	public String number;

	public Gender gender;

	public String name;

	public String addition;

	public Language language;

	public String email;

	public String website;

	public String phone;

	public String fax;

	/**
	 * May be null until getAddresses() creates an empty list. No placeholder is added here, unlike
	 * contacts.
	 */
	public ArrayList<SIAddress> addresses;

	/**
	 * May be null until getContacts() creates it. Once getContacts() has run, it holds
	 * SIContact.mEmptyContact, inserted at index 0 when it was missing.
	 */
	public ArrayList<SIContact> contacts;

	public ArrayList<Assign> assigns;

	public String notes;

	public ClientType type;

	public String vat_id;

	public String street;

	public String streetno;

	/**
	 * Unlike the other address fields, street2 is private and is compared in neither equals nor
	 * hashCode.
	 */
	private String street2;

	public String code;

	public String city;

	public SICountry country;

	@InternalOnly
	public boolean cc;
	@InternalOnly
	public int main_contact_id;
	@InternalOnly
	public int main_address_id;

	public Client(final int id, final String name) {
		this.id = id;
		this.name = name;
	}

	public Client() {
	}

	@NonNull
	public SIContact getPrimaryContact() throws ContactNotSetException {
		// Looks through the list returned by getContacts(), so the placeholder is among the
		// candidates, and the first contact whose id equals main_contact_id wins.
		for (SIContact contact : getContacts()) {
			if (contact.getId() == main_contact_id) {
				return contact;
			}
		}

		// getContacts() adds the placeholder when it is missing, so the list here holds at least
		// one element and the fallback returns element 0.
		if (getContacts().size() > 0) {
			return getContacts().get(0);
		} else {
			throw new ContactNotSetException("no primary contact for this client. Contact id not found in list and contact list is zero.");
		}
	}

	public int getDefaultContactId() {
		// Element 0 is the placeholder whenever getContacts() just inserted it, so this usually
		// yields the placeholder's id rather than a real contact's id.
		final ArrayList<SIContact> c = getContacts();
		return c.size() > 0 ? c.get(0).getId() : 0;
	}

    public boolean hasEmail() {
        // Reads the raw field rather than getEmail(), so a null email is tested as null and no ""
        // is stored.
        return StringHandler.isGoodString(email);
    }

    public boolean hasWebsite() {
        return StringHandler.isGoodString(website);
    }

    public boolean hasPhone() {
        return StringHandler.isGoodString(phone);
    }

	/**
	 * Creates its client up front, and build() returns that same instance every time, so id calls
	 * made after build() still change the built client.
	 */
	public static class Builder {
		@NonNull
		private final Client _client = new Client();

		@NonNull
		public Builder id(final String userId) {
			try {
				// For example, "42" sets id 42. "4x" is logged and leaves the id unchanged, which
				// is 0 on a fresh builder.
				_client.setId(Integer.parseInt(userId));
			} catch (NumberFormatException e) {
				Log.e(TAG, "NumberFormatException", e);
			}
			return this;
		}

		@NonNull
		public Client build() {
			return _client;
		}

		@NonNull
		public Builder id(final int id) {
			_client.setId(id);
			return this;
		}
	}

	public void setWebsite(final String website) {
		this.website = website;
	}

	public void setAddition(final String addition) {
		this.addition = addition;
	}

	public void setPhone(final String phone) {
		this.phone = phone;
	}

	public void setFax(final String fax) {
		this.fax = fax;
	}

	public void setContacts(final ArrayList<SIContact> contacts) {
		this.contacts = contacts;
	}

	public void setAssigns(final ArrayList<Assign> assigns) {
		this.assigns = assigns;
	}

	public void setNotes(final String notes) {
		this.notes = notes;
	}

	public String getVatId() {
		return vat_id;
	}

	public void setVatId(final String vatId) {
		vat_id = vatId;
	}

	public int getMainContactId() {
		return main_contact_id;
	}

	public void setMainContactId(final int mainContactId) {
		main_contact_id = mainContactId;
	}

	public int getMainAddressId() {
		return main_address_id;
	}

	public void setMainAddressId(final int mainAddressId) {
		main_address_id = mainAddressId;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(final String street) {
		this.street = street;
	}

	public String getStreetno() {
		return streetno;
	}

	public void setStreetno(final String streetno) {
		this.streetno = streetno;
	}

	public String getCode() {
		return code;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public String getCity() {
		return city;
	}

	public void setCity(final String city) {
		this.city = city;
	}

	@Override
	public boolean getCc() {
		return cc;
	}

	@Override
	public boolean isFreeEnteringContact() {
		return false;
	}

	public void setCc(boolean cc) {
		this.cc = cc;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setType(ClientType type) {
		this.type = type;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getId() {
		return id;
	}

	public SICountry getCountry() {
		return country;
	}

	public void setCountry(SICountry country) {
		this.country = country;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	@Override
	public String getName() {
		// Returns "" for a null name without storing it. getAddition, getEmail and the similar
		// getters do write "" back into the field.
		return name != null ? name : "";
	}

	@NonNull
	public Language getLanguage() {
		if (language == null) {
			// Stores the default, so after the first read the field is no longer null and equals
			// compares the default value.
			language = Language.getDefault();
		}

		return language;
	}

	@NonNull
	public ArrayList<SIAddress> getAddresses() {
		if (addresses == null) {
			addresses = new ArrayList<>();
		}

		return addresses;
	}

	@NonNull
	public Gender getGender() {
		if (gender == null) {
			gender = Gender.getDefault();
		}

		return gender;
	}

	@Override
	public void setEmail(final String string) {
		this.email = string;
	}

	public void setAddresses(ArrayList<SIAddress> ad) {
		this.addresses = ad;
	}

	public void setName(final String txt) {
		this.name = txt;
	}

	@NonNull
	public ArrayList<SIContact> getContacts() {
		// The list passed to setContacts is used as is, so it is modified here as well.
		if (contacts == null) {
			contacts = new ArrayList<SIContact>();
		}
		// The contains check uses equals, so the placeholder is inserted only when absent. For
		// example, [a, b] becomes [placeholder, a, b], and a second call leaves it that way.
		if (!contacts.contains(SIContact.mEmptyContact)) {
			contacts.add(0, SIContact.mEmptyContact);
		}
		return contacts;
	}

	public boolean isRealClient() {
		// An id of 0, as set by the no-argument constructor or a failed Builder parse, counts as
		// not real.
		return id != 0;
	}

	public String getNumberAsString() {
		return number == null ? "" : number;
	}

	@NonNull
	public ClientType getType() {
		if (type == null) {
			type = ClientType.getDefault();
		}
		return type;
	}

	public String getAddition() {
		if (addition == null) {
			addition = "";
		}

		return addition;
	}

	@Override
	public String getEmail() {
		if (this.email == null) {
			email = "";
		}

		return email;
	}

	public String getWebsite() {
		if (this.website == null) {
			website = "";
		}

		return website;
	}

	public String getPhone() {
		if (this.phone == null) {
			phone = "";
		}

		return phone;
	}

	public String getFax() {
		if (this.fax == null) {
			fax = "";
		}

		return fax;
	}

	public String getNotes() {
		if (this.notes == null) {
			notes = "";
		}

		return notes;
	}

	public ArrayList<Assign> getAssigns() {
		if (assigns == null) {
			assigns = new ArrayList<>();
		}

		return assigns;
	}

	/**
	 * Each constant pairs a numeric key with a string resource id, and fullName resolves that
	 * resource through the given Context.
	 */
	public enum ClientType implements Serializable {
		COMAPNY_CLIENT(1, R.string.company_client),
		PRIVATE_CLIENT(2, R.string.private_client);

		private int id;
		private int title;

		ClientType(final int id, final int title) {
			this.id = id;
			this.title = title;
		}

		public String fullName(final Context context) {
			return context.getString(title);
		}

		public static ClientType getDefault() {
			return COMAPNY_CLIENT;
		}

		public int id() {
			return id;
		}

		public static ClientType fromKey(final int id) {
			// Unknown keys fall back to the default. For example, fromKey(2) returns
			// PRIVATE_CLIENT and fromKey(5) returns COMAPNY_CLIENT.
			for (ClientType type : values()) {
				if (type.id() == id) {
					return type;
				}
			}

			return ClientType.getDefault();
		}

		public int getId() {
			return id;
		}
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// Requires the exact same class and superclass equality before any field is compared.
		if (o == null || getClass() != o.getClass() || !super.equals(o)) return false;

		final Client client = (Client) o;

		// Compares the raw fields rather than the getters. A null gender therefore differs from
		// one a getter has already filled with Gender.getDefault(), and a contacts list that
		// gained the placeholder differs from one that has not.
		if (id != client.id) return false;
		if (cc != client.cc) return false;
		if (main_contact_id != client.main_contact_id) return false;
		if (main_address_id != client.main_address_id) return false;
		if (number != null ? !number.equals(client.number) : client.number != null) return false;
		if (gender != client.gender) return false;
		if (name != null ? !name.equals(client.name) : client.name != null) return false;
		if (addition != null ? !addition.equals(client.addition) : client.addition != null) return false;
		if (language != client.language) return false;
		if (email != null ? !email.equals(client.email) : client.email != null) return false;
		if (website != null ? !website.equals(client.website) : client.website != null) return false;
		if (phone != null ? !phone.equals(client.phone) : client.phone != null) return false;
		if (fax != null ? !fax.equals(client.fax) : client.fax != null) return false;
		if (addresses != null ? !addresses.equals(client.addresses) : client.addresses != null)
			return false;
		if (contacts != null ? !contacts.equals(client.contacts) : client.contacts != null)
			return false;
		if (assigns != null ? !assigns.equals(client.assigns) : client.assigns != null)
			return false;
		if (notes != null ? !notes.equals(client.notes) : client.notes != null) return false;
		if (type != client.type) return false;
		if (vat_id != null ? !vat_id.equals(client.vat_id) : client.vat_id != null) return false;
		if (street != null ? !street.equals(client.street) : client.street != null) return false;
		if (streetno != null ? !streetno.equals(client.streetno) : client.streetno != null)
			return false;
		if (code != null ? !code.equals(client.code) : client.code != null) return false;
		if (city != null ? !city.equals(client.city) : client.city != null) return false;
		return !(country != null ? !country.equals(client.country) : client.country != null);

	}

	@Override
	public int hashCode() {
		// Starts from the superclass hash and folds in, with factor 31, the same fields that
		// equals compares, which keeps equal clients hashing equally.
		int result = super.hashCode();
		result = 31 * result + id;
		result = 31 * result + (number != null ? number.hashCode() : 0);
		result = 31 * result + (gender != null ? gender.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (addition != null ? addition.hashCode() : 0);
		result = 31 * result + (language != null ? language.hashCode() : 0);
		result = 31 * result + (email != null ? email.hashCode() : 0);
		result = 31 * result + (website != null ? website.hashCode() : 0);
		result = 31 * result + (phone != null ? phone.hashCode() : 0);
		result = 31 * result + (fax != null ? fax.hashCode() : 0);
		result = 31 * result + (addresses != null ? addresses.hashCode() : 0);
		result = 31 * result + (contacts != null ? contacts.hashCode() : 0);
		result = 31 * result + (assigns != null ? assigns.hashCode() : 0);
		result = 31 * result + (notes != null ? notes.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + (vat_id != null ? vat_id.hashCode() : 0);
		result = 31 * result + (street != null ? street.hashCode() : 0);
		result = 31 * result + (streetno != null ? streetno.hashCode() : 0);
		result = 31 * result + (code != null ? code.hashCode() : 0);
		result = 31 * result + (city != null ? city.hashCode() : 0);
		result = 31 * result + (country != null ? country.hashCode() : 0);
		result = 31 * result + (cc ? 1 : 0);
		result = 31 * result + main_contact_id;
		result = 31 * result + main_address_id;
		return result;
	}

	public int getAddressesCount() {
		return getAddresses().size();
	}

	public String getAddressesCountAsText() {
		return "" + getAddressesCount();
	}

	public int getContactsCount() {
		// Counts real contacts only. For [placeholder, a, b] this returns 2.
		return getContactsWithoutDefaultValue().length;
	}

	public String getContactsCountAsText() {
		return "" + getContactsCount();
	}

	public int getDefaultAddressId() {
		int i = 0;
		final List<SIAddress> addressess = getAddresses();
		// Returns the id of the first address flagged primary. Otherwise it returns the first
		// address's id, and 0 when there are no addresses.
		for (final SIAddress item : addressess) {
			if (item.primary) {
				i = item.getId();
				return i;
			}
		}

		if (addressess.size() > 0) {
			i = addressess.get(0).getId();
		}

		return i;
	}

	public SIContact[] getContactsWithoutDefaultValue() {
		final List<SIContact> original = getContacts();
		// The array is sized on the assumption of exactly one placeholder in the list. For
		// [placeholder, a, b], the size is 3 - 1 = 2, giving [a, b].
		SIContact[] result = new SIContact[original.size() - 1];
		int counter = 0;
		for (final SIContact item : original) {
			// Null entries are skipped without shrinking the array. [placeholder, null, a]
			// therefore yields [a, null].
			if (item != null && !item.equals(SIContact.mEmptyContact)) {
				result[counter] = item;
				counter++;
			}
		}

		return result;
	}

	/**
	 * Removes empty Contact and gives back a sanitized list with only real contacts
	 *
	 * @return sanitized ArrayList<SIContact> of callers contacts
	 */
	public ArrayList<SIContact> getContactsSanitized() {
		final List<SIContact> original = getContacts();
		// Builds a list that grows to fit, so unlike getContactsWithoutDefaultValue it holds no
		// empty slots.
		final ArrayList<SIContact> result = new ArrayList<>();
		for (final SIContact contact : original) {
			if (contact != null && !contact.equals(SIContact.mEmptyContact)) {
				result.add(contact);
			}
		}
		return result;
	}

	public String getGenderAsText(final Context ctx) {
		return getGender().getTitle(ctx);
	}

	@NonNull
	public SIAddress getPrimaryAddress() throws AddressNotSetException {
		final List<SIAddress> addressess = getAddresses();
		// The address list gets no placeholder, so an empty list reaches the exception below.
		for (final SIAddress address : addressess) {
			if (address.getPrimary()) {
				return address;
			}
		}

		if (addressess.size() > 0) {
			return addressess.get(0);
		} else {
			throw new AddressNotSetException("no primary address for this client");
		}
	}

	public String getTitle(final Context ctx) {
		String title = getName();
		// Falls back to a localized resource string when the name is null or empty, since
		// getName() turns null into "".
		if (StringHandler.isEmptyString(title)) {
			title = ctx.getString(R.string.no_name);
		}

		return title;
	}

	public List<Recipientable> getContactsAsRecipientable() {
		List<Recipientable> l = new ArrayList<>();
		// Only contacts whose email is not empty are returned as recipients. The placeholder is
		// already excluded.
		for (final SIContact item : getContactsWithoutDefaultValue()) {
			if (!StringHandler.isEmptyString(item.getEmail())) {
				l.add(item);
			}
		}

		return l;
	}

	public void removeAddress(final SIAddress adr) {
		// Removal goes by equals, and only the first equal element is removed.
		getAddresses().remove(adr);
	}

	public void removeContact(final SIContact cnt) {
		// If this removes the placeholder, the next getContacts() call inserts it again at index
		// 0.
		getContacts().remove(cnt);
	}

	@Override
	public Client clone() {
		Client clientClone;
		try {
			// super.clone() copies field references, so at this point the clone still shares every
			// list and object with the original.
			clientClone = (Client) super.clone();

			ArrayList<SIContact> contactClones = new ArrayList<>();
			// Calling getContacts() on the clone acts on the list still shared with the original,
			// so a missing placeholder is also added to the original. The placeholder is cloned
			// along with the real contacts.
			for (final SIContact contact : clientClone.getContacts()) {
				contactClones.add(contact.clone());
			}

			clientClone.contacts = contactClones;

			ArrayList<SIAddress> addressesClones = new ArrayList<>();
			// getAddresses() may likewise store a new empty list in the clone before it is
			// replaced. assigns, country and language stay shared between the two clients.
			for (final SIAddress address : clientClone.getAddresses()) {
				addressesClones.add(address.clone());
			}
			clientClone.addresses = addressesClones;


		} catch (Exception e) {
			// Any failure while cloning, including from an element's clone(), yields null instead
			// of an exception.
			return null;
		}

		return clientClone;
	}

	@Override
	public ParentType getParentType() {
		return ParentType.CLIENTS;
	}

	@Override
	public String getTitle() {
		// Uses the name when it is not empty, then the number, then "". For example, a null name
		// with number "1001" gives "1001".
		return !StringHandler.isEmptyString(name) ? name : (!StringHandler.isEmptyString(number) ? number : "");
	}

	public void addAddress(SIAddress address) {
		if (address != null) {
			getAddresses().add(address);
		}
	}

	public static Client fromId(int k) {
		// Produces a client carrying only the id, and every other field keeps its default.
		Client client = new Client();
		client.setId(k);

		return client;
	}

	/**
	 * This method gives back the string to display for the email address on the swipe time.
	 */
	@Override
	public CharSequence getSwipeLeftSubtitle(final Context context, final String regex) {
		// Reads the raw field, so a null email is shown as "" without being stored.
		return email == null ? "" : email;
	}

	@Override
	public CharSequence getSwipeRightTitle(Context ctx, String constraint) {
		// Shows the city, or "" when it is null.
		return city == null ? "" : city;
	}

	/**
	 * This method gives back the string to display for the company name on the swipe time.
	 */
	@Override
	public CharSequence getSwipeLeftTitle(final Context context, final String regex) {
		return name == null ? "" : name;
	}

	@Override
	public CharSequence getSwipeRightSubtitle(final Context ctx, final String regex) {
		// Shows the postal code, or "" when it is null.
		return code == null ? "" : code;
	}

	@Override
	public boolean matchesConstraint(Context ctx, CharSequence charSequence) {
		// Matches the constraint against the name only.
		return StringHandler.matchesConstraint(name, charSequence.toString());
	}

	@Override
	public int compare(final Searchable searchable) {
		// A null argument or one that is not a Client sorts as -1.
		if (searchable != null && searchable instanceof Client) {
			final Client c = (Client) searchable;
			// Compares names ignoring case, with null names sorting after non-null ones. For
			// example, "alpha" vs "Beta" is negative, and null vs "x" is 1.
			return name == null ? (c.name == null ? 0 : 1) : (c.name == null ? -1 : name.compareToIgnoreCase(c.name));
		}
		return -1;
	}

	public void addContact(SIContact contact) {
		// Appends after the placeholder, which getContacts() ensures is already present.
		getContacts().add(contact);
	}

	public void updateContact(SIContact contact) {
		// Works on the raw field, so no placeholder is inserted. A null list or a contact with no
		// match changes nothing.
		if (this.contacts != null) {
			for (int i = 0; i < this.contacts.size(); i++) {
				// objectId is compared with ==, and only the first match is replaced.
				if (contact.objectId == this.contacts.get(i).objectId) {
					this.contacts.set(i, contact);
					return;
				}
			}
		}
	}

	public void updateAddress(SIAddress address) {
		if (this.addresses != null) {
			for (int i = 0; i < this.addresses.size(); i++) {
				// Matches by getId(). Only the first match is replaced, and an unmatched address
				// is not added.
				if (address.getId() == this.addresses.get(i).getId()) {
					this.addresses.set(i, address);
					return;
				}
			}
		}
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}
}
