/*
 * Converts Client objects to and from JSON for Gson, but the two directions are not symmetric.
 * Reading accepts either a bare primitive, taken as the client id, or a full object whose keys are
 * copied field by field. Nested "addresses" and "contacts" arrays become SIAddress and SIContact
 * entries on the client. Writing emits only the client's id as a number, so a written client read
 * back through this class comes out as an id-only Client from fromInt. Keyed values are resolved
 * through fromKey lookups on Gender, Client.ClientType, Language and SICountryService.
 */
package ch.ls.si.model.serializer;

import android.util.Log;

import ch.ls.core.model.Language;
import ch.ls.si.api.SICountryService;
import ch.ls.si.model.Client;
import ch.ls.si.model.SIAddress;
import ch.ls.si.model.SIContact;
import ch.ls.si.model.enums.Gender;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ClientSerializer implements JsonSerializer<Client>, JsonDeserializer<Client> {
    private String TAG = ClientSerializer.class.getSimpleName();

    @Override
    public Client deserialize(JsonElement element, Type objectTypeIsClient, JsonDeserializationContext context) throws JsonParseException {
        Log.d(TAG,"deserialize client");
        Client client;
        if (element.isJsonPrimitive()) {
            client = fromInt(element);
        } else if (element.isJsonObject()) {
            client = fromJsonObject(element);
        } else {
            throw new IllegalStateException("this kind of object is not supprted. what is this? " + element.toString());
        }
        return client;
    }

    /**
     * Each key is checked both for being absent (get returns null) and for being JSON null; in
     * either case the field keeps whatever new Client() gave it. A present value of the wrong kind
     * is not skipped: for example "id": "abc" makes getAsInt throw NumberFormatException.
     */
    protected Client fromJsonObject(JsonElement element) {
        JsonObject clientJS = element.getAsJsonObject();
        Client client = new Client();

        JsonElement id = clientJS.get("id");
        if (id != null && !id.isJsonNull()) client.id = id.getAsInt();

        JsonElement type = clientJS.get("type");
        // Type and gender arrive as integer keys, while language below is looked up by a string
        // key.
        if (type != null && !type.isJsonNull()) client.type = Client.ClientType.fromKey(type.getAsInt());

        JsonElement gender = clientJS.get("gender");
        if (gender != null && !gender.isJsonNull()) client.gender = Gender.fromKey(gender.getAsInt());

        JsonElement number = clientJS.get("number");
        if (number != null && !number.isJsonNull()) client.number = number.getAsString();

        JsonElement name = clientJS.get("name");
        if (name != null && !name.isJsonNull()) client.name = name.getAsString();

        JsonElement addition = clientJS.get("addition");
        if (addition != null && !addition.isJsonNull()) client.addition = addition.getAsString();

        JsonElement vat_id = clientJS.get("vat_id");
        if (vat_id != null && !vat_id.isJsonNull()) client.vat_id = vat_id.getAsString();

        JsonElement language = clientJS.get("language");
        if (language != null && !language.isJsonNull()) client.language = Language.fromKey(language.getAsString());

        JsonElement phone = clientJS.get("phone");
        if (phone != null && !phone.isJsonNull()) client.phone = phone.getAsString();

        JsonElement fax = clientJS.get("fax");
        if (fax != null && !fax.isJsonNull()) client.fax = fax.getAsString();

        JsonElement email = clientJS.get("email");
        if (email != null && !email.isJsonNull()) client.email = email.getAsString();

        JsonElement website = clientJS.get("website");
        if (website != null && !website.isJsonNull()) client.website = website.getAsString();

        JsonElement notes = clientJS.get("notes");
        if (notes != null && !notes.isJsonNull()) client.notes = notes.getAsString();


        // PRIMARY ADDRESS  ///////////////////////////////////////////////////////////////////////////////

        JsonElement main_contact_id = clientJS.get("main_contact_id");
        // The main contact and address ids are stored as plain ids; nothing here matches them
        // against the entries parsed from the contacts and addresses arrays.
        if (main_contact_id != null && !main_contact_id.isJsonNull())
            client.main_contact_id = main_contact_id.getAsInt();

        JsonElement main_address_id = clientJS.get("main_address_id");
        if (main_address_id != null && !main_address_id.isJsonNull())
            client.main_address_id = main_address_id.getAsInt();

        // These flat street, streetno, code, city and country keys are read from the top-level
        // object, separately from the addresses array, so a client can carry both.
        JsonElement street = clientJS.get("street");
        if (street != null && !street.isJsonNull()) client.street = street.getAsString();

        JsonElement streetno = clientJS.get("streetno");
        if (streetno != null && !streetno.isJsonNull()) client.streetno = streetno.getAsString();

        JsonElement code = clientJS.get("code");
        if (code != null && !code.isJsonNull()) client.code = code.getAsString();

        JsonElement city = clientJS.get("city");
        if (city != null && !city.isJsonNull()) client.city = city.getAsString();

        JsonElement country = clientJS.get("country");
        if (country != null && !country.isJsonNull())
            client.country = SICountryService.fromKey(country.getAsString());

        JsonElement addresses = clientJS.get("addresses");
        // Every array element must be an object: getAsJsonObject throws IllegalStateException for
        // a number, a string or a null element inside the array.
        if (addresses != null && !addresses.isJsonNull()) {
            JsonArray addressessJS = addresses.getAsJsonArray();

            for (JsonElement elementJS : addressessJS) {
                JsonObject addressJS = elementJS.getAsJsonObject();
                SIAddress address = new SIAddress();

                JsonElement addressId = addressJS.get("id");
                // The address id goes through setId, while the other address fields are assigned
                // directly.
                if (addressId != null && !addressId.isJsonNull())
                    address.setId(addressId.getAsInt());


                JsonElement addressStreet = addressJS.get("street");
                if (addressStreet != null && !addressStreet.isJsonNull())
                    address.street = (addressStreet.getAsString());

                JsonElement addressStreet2 = addressJS.get("street2");
                if (addressStreet2 != null && !addressStreet2.isJsonNull())
                    address.street2 = (addressStreet2.getAsString());

                JsonElement addressCode = addressJS.get("code");
                if (addressCode != null && !addressCode.isJsonNull())
                    address.code = (addressCode.getAsString());

                JsonElement addressCity = addressJS.get("city");
                if (addressCity != null && !addressCity.isJsonNull())
                    address.city = (addressCity.getAsString());

                JsonElement addressCountry = addressJS.get("country");
                if (addressCountry != null && !addressCountry.isJsonNull())
                    address.country = (SICountryService.fromKey(addressCountry.getAsString()));

                JsonElement addressPrimary = addressJS.get("primary");
                if (addressPrimary != null && !addressPrimary.isJsonNull())
                    address.primary = (addressPrimary.getAsBoolean());

                // Addresses are appended in array order to the client's own list with no duplicate
                // check, so repeated entries are kept. The list from new Client() must already
                // exist.
                client.getAddresses().add(address);
            }
        }

        // Contacts
        JsonElement contacts = clientJS.get("contacts");
        // Contacts follow the same pattern as addresses: optional array, object elements only, and
        // each key is skipped when absent or null.
        if (contacts != null && !contacts.isJsonNull()) {
            JsonArray contactsJS = contacts.getAsJsonArray();

            for (JsonElement elementJS : contactsJS) {
                JsonObject contactJS = elementJS.getAsJsonObject();
                SIContact contact = new SIContact();

                JsonElement contactId = contactJS.get("id");
                if (contactId != null && !contactId.isJsonNull()) contact.id = contactId.getAsInt();

                JsonElement contactSurname = contactJS.get("surname");
                if (contactSurname != null && !contactSurname.isJsonNull())
                    contact.surname = (contactSurname.getAsString());

                JsonElement contactName = contactJS.get("name");
                if (contactName != null && !contactName.isJsonNull()) contact.name = (contactName.getAsString());

                JsonElement contactEmail = contactJS.get("email");
                if (contactEmail != null && !contactEmail.isJsonNull())
                    contact.email = (contactEmail.getAsString());

                JsonElement contactPhone = contactJS.get("phone");
                if (contactPhone != null && !contactPhone.isJsonNull())
                    contact.phone = (contactPhone.getAsString());

                JsonElement contactGender = contactJS.get("gender");
                if (contactGender != null && !contactGender.isJsonNull())
                    contact.gender = (Gender.fromKey(contactGender.getAsInt()));

                JsonElement contactPrimary = contactJS.get("primary");
                if (contactPrimary != null && !contactPrimary.isJsonNull())
                    contact.primary = (contactPrimary.getAsBoolean());

                // Contacts are appended in array order with no duplicate check, and the primary
                // flag is copied as given. Several contacts marked primary are not reconciled.
                client.getContacts().add(contact);
            }
        }
        return client;
    }

    /**
     * Builds a Client holding only an id, with all other fields at their defaults. getAsInt also
     * parses a numeric string, so both 42 and "42" give id 42. A boolean or a non-numeric string
     * throws NumberFormatException.
     */
    protected Client fromInt(JsonElement element) {
        int id = element.getAsInt();
        Client client = new Client();
        client.setId(id);

        return client;
    }

    @Override
    public JsonElement serialize(Client client, Type type, JsonSerializationContext ctx) {
        JsonPrimitive jp = new JsonPrimitive(client.getId());
        return jp;
    }
}
