/*
 * Configures Gson builders for reading and writing client data. A shared set of adapters covers
 * the country, client type, address list, language, gender and activity values, and a contact-list
 * adapter is added that depends on the direction. The two read setups add a hand-written contact
 * deserializer, while the edit and create setups add an exclusion strategy and a serializer that
 * drops placeholder contacts. Callers apply one register method to a GsonBuilder before calling
 * create; the nested contact adapters map fields themselves rather than going through the outer
 * Gson.
 */
package ch.ls.si.model.utils;

import android.util.Log;

import ch.ls.core.api.exclusion_stategy.CreatingExclusionStrategy;
import ch.ls.core.api.exclusion_stategy.EditingExclusionStrategy;
import ch.ls.core.model.Language;
import ch.ls.si.model.Client;
import ch.ls.si.model.LSActivity;
import ch.ls.si.model.SIAddress;
import ch.ls.si.model.SIContact;
import ch.ls.si.model.SICountry;
import ch.ls.si.model.enums.Gender;
import ch.ls.si.model.serializer.AddressesListSerializer;
import ch.ls.si.model.serializer.ClientTypeSerializer;
import ch.ls.si.model.serializer.GenderSerializer;
import ch.ls.si.model.serializer.LSActivitySerializer;
import ch.ls.si.model.serializer.LanguageSerializer;
import ch.ls.si.model.serializer.SICountrySerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClientUtils {

    private static final String TAG = ClientUtils.class.getSimpleName();

    /**
     * Shared by all four register methods, so a change here affects both reading and writing of
     * clients.
     */
    private static void registerBaseTypeAdapters(GsonBuilder gb) {
        gb.registerTypeAdapter(SICountry.class, new SICountrySerializer());
        gb.registerTypeAdapter(Client.ClientType.class, new ClientTypeSerializer());
        gb.registerTypeAdapter(new TypeToken<List<SIAddress>>() {
                               }.getType(),
                new AddressesListSerializer());
        gb.registerTypeAdapter(Language.class, new LanguageSerializer());
        gb.registerTypeAdapter(Gender.class, new GenderSerializer());
        gb.registerTypeAdapter(LSActivity.class, new LSActivitySerializer());
    }

    /**
     * The list and single-client reads register the same adapters. The contact deserializer is
     * keyed to List<SIContact>, so Gson uses it only for fields declared with that exact type.
     */
    public static void registerTypeAdaptersGetClientsList(GsonBuilder gsonBuilder) {
        registerBaseTypeAdapters(gsonBuilder);
        gsonBuilder.registerTypeAdapter(new TypeToken<List<SIContact>>() {
                                       }.getType(),
                new ContactsListDeserializer());
    }

    public static void registerTypeAdaptersGetClient(GsonBuilder gsonBuilder) {
        registerBaseTypeAdapters(gsonBuilder);
        gsonBuilder.registerTypeAdapter(new TypeToken<List<SIContact>>() {
                                       }.getType(),
                new ContactsListDeserializer());
    }

    /**
     * Edit requests hide fields through EditingExclusionStrategy, while the contacts inside are
     * written by ContactsListSerializer, which applies CreatingExclusionStrategy to each contact.
     */
    public static void registerTypeAdaptersEditClient(GsonBuilder gsonBuilder) {
        registerBaseTypeAdapters(gsonBuilder);
        gsonBuilder.setExclusionStrategies(new EditingExclusionStrategy());
        gsonBuilder.registerTypeAdapter(new TypeToken<ArrayList<SIContact>>() {
                                            }.getType(),
                new ContactsListSerializer());
    }

    public static void registerTypeAdaptersCreateClient(GsonBuilder gsonBuilder) {
        gsonBuilder.setExclusionStrategies(new CreatingExclusionStrategy());
        registerBaseTypeAdapters(gsonBuilder);
        gsonBuilder.registerTypeAdapter(new TypeToken<ArrayList<SIContact>>() {
                                            }.getType(),
                new ContactsListSerializer());
    }

    /**
     * Writes a contact list as a JSON array, omitting every contact whose isNoContact() is true.
     * An empty list, or one holding only such contacts, gives [].
     */
    public static class ContactsListSerializer implements JsonSerializer<ArrayList<SIContact>> {
        @Override
        public JsonElement serialize(ArrayList<SIContact> src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            JsonArray contactsJS = new JsonArray();
            for (SIContact siContact : src) {
                if (siContact.isNoContact()) {
                    continue;
                }
                // Each contact is written by a separate Gson that knows only the creating
                // exclusion strategy and the gender serializer. Adapters registered on the outer
                // builder and the serialization context therefore do not apply to contact fields.
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setExclusionStrategies(new CreatingExclusionStrategy());
                gsonBuilder.registerTypeAdapter(Gender.class, new GenderSerializer());
                Gson gson = gsonBuilder.create();
                JsonElement siContactJS = gson.toJsonTree(siContact);
                contactsJS.add(siContactJS);
            }
            return contactsJS;
        }
    }

    /**
     * Builds contacts by hand from a JSON array, reading only id, surname, name, email, phone,
     * gender and primary; any other key is ignored.
     */
    public static class ContactsListDeserializer implements
            JsonDeserializer<ArrayList<SIContact>> {
        @Override
        public ArrayList<SIContact> deserialize(JsonElement json, Type typeOfT,
                                                JsonDeserializationContext context) throws JsonParseException {
            Log.d(TAG, "deserialize contacts=" + json);
            // getAsJsonArray throws IllegalStateException when the element is not an array, so a
            // contacts object or a plain string fails the whole parse.
            JsonArray contactsJAr = json.getAsJsonArray();
            ArrayList<SIContact> contacts = new ArrayList<>();
            if (contactsJAr == null || contactsJAr.isJsonNull()) {
                return contacts;
            }
            for (JsonElement itemEL : contactsJAr) {
                // Null entries are skipped rather than turned into empty contacts, so the result
                // can be shorter than the input array.
                if (itemEL == null || itemEL.isJsonNull()) {
                    continue;
                }
                // A non-object entry such as a number makes getAsJsonObject throw.
                JsonObject contactJObj = itemEL.getAsJsonObject();
                if (contactJObj == null || contactJObj.isJsonNull()) {
                    continue;
                }
                SIContact contact = new SIContact();
                JsonElement idJS = contactJObj.get("id");
                // Every field follows the same rule: if the key is absent or JSON null, the
                // SIContact default stays untouched. For example,
                // {"id":5,"name":"A","gender":null} yields a contact with id 5 and name A, with
                // surname, email, phone, gender and primary left as constructed.
                if (idJS != null && !idJS.isJsonNull()) {
                    contact.setId(idJS.getAsInt());
                }
                JsonElement surnameJS = contactJObj.get("surname");
                if (surnameJS != null && !surnameJS.isJsonNull()) {
                    contact.setSurname(surnameJS.getAsString());
                }
                JsonElement nameJS = contactJObj.get("name");
                if (nameJS != null && !nameJS.isJsonNull()) {
                    contact.setName(nameJS.getAsString());
                }
                JsonElement emailJS = contactJObj.get("email");
                if (emailJS != null && !emailJS.isJsonNull()) {
                    contact.setEmail(emailJS.getAsString());
                }
                JsonElement phoneJS = contactJObj.get("phone");
                if (phoneJS != null && !phoneJS.isJsonNull()) {
                    contact.setPhone(phoneJS.getAsString());
                }
                JsonElement genderJS = contactJObj.get("gender");
                if (genderJS != null && !genderJS.isJsonNull()) {
                    // Gender arrives as an integer key and is mapped through Gender.fromKey; a
                    // non-numeric string makes getAsInt throw.
                    Gender gender = Gender.fromKey(genderJS.getAsInt());
                    contact.setGender(gender);
                }
                JsonElement primaryJS = contactJObj.get("primary");
                if (primaryJS != null && !primaryJS.isJsonNull()) {
                    boolean b = primaryJS.getAsBoolean();
                    contact.setPrimary(b);
                }
                contacts.add(contact);
            }
            return contacts;
        }
    }

}
