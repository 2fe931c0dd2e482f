/*
 * Checks the Gson adapters for Client in two settings. In the DocumentService document builder, a
 * client nested in a document travels as its bare id. The ClientUtils builders cover getting,
 * editing and creating a client. The tests feed unquoted keys and single-quoted strings, which
 * Gson's fromJson(String) reads leniently. Written trees are compared with assertHas and
 * assertLacks from DocumentSerializersTest, and clientWithAddressAndContact supplies the shared
 * fixture for the edit and create bodies.
 */
package ch.ls.si.model.serializer;

import static ch.ls.si.model.serializer.DocumentSerializersTest.assertHas;
import static ch.ls.si.model.serializer.DocumentSerializersTest.assertLacks;
import static org.junit.Assert.*;

import ch.ls.core.model.Language;
import ch.ls.core.model.response.ResponseItem;
import ch.ls.si.api.SICountryService;
import ch.ls.si.model.Client;
import ch.ls.si.model.SIAddress;
import ch.ls.si.model.SIContact;
import ch.ls.si.model.enums.Gender;
import ch.ls.si.model.service.DocumentService;
import ch.ls.si.model.utils.ClientUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Clients nested in documents (ClientSerializer in the document builder) and the client
 * service's own get/edit/create builders (ClientUtils).
 */
@RunWith(RobolectricTestRunner.class)
public class ClientSerializersTest {

    @Test
    public void clientInADocumentIsSentAsItsIdAndReadFromAnIdOrAnObject() {
        Gson gson = DocumentService.createDocumentDataGsonBuilder().create();
        // Writing keeps only the id, so the name "ACME" is dropped.
        assertEquals("42", gson.toJson(new Client(42, "ACME")));
        Client fromNumber = gson.fromJson("42", Client.class);
        assertEquals(42, fromNumber.getId());
        assertNull(fromNumber.name);
        // A quoted id is read the same as a number.
        assertEquals(42, gson.fromJson("'42'", Client.class).getId());

        // A full object is also accepted, and its nested addresses and contacts are read with
        // their own country codes.
        Client full = gson.fromJson("{id:7, name:'N', type:2, gender:2, language:'it', country:'DE',"
                + " main_contact_id:3, addresses:[{id:1, street:'S', country:'AT', primary:true}],"
                + " contacts:[{id:3, name:'C', gender:1, primary:true}]}", Client.class);
        assertEquals(7, full.getId());
        // Here type 2 maps to PRIVATE_CLIENT, gender 2 to FEMALE and, for the contact, gender 1 to
        // MALE.
        assertEquals(Client.ClientType.PRIVATE_CLIENT, full.type);
        assertEquals(Gender.FEMALE, full.gender);
        assertEquals(Language.ITALIAN, full.language);
        assertEquals("DE", full.country.getCode());
        assertEquals("AT", full.addresses.get(0).country.getCode());
        assertTrue(full.addresses.get(0).primary);
        // contacts are appended behind the "no contact" placeholder
        assertSame(SIContact.mEmptyContact, full.contacts.get(0));
        assertEquals(3, full.contacts.get(1).getId());
        assertEquals(Gender.MALE, full.contacts.get(1).gender);

        // unknown client type falls back to the company client, unknown gender to null
        Client unknown = gson.fromJson("{type:9, gender:0}", Client.class);
        assertEquals(Client.ClientType.COMAPNY_CLIENT, unknown.type);
        assertNull(unknown.gender);
        // A JSON array is neither an id nor an object, so reading fails.
        assertThrows(JsonSyntaxException.class, () -> gson.fromJson("[42]", Client.class));
    }

    /**
     * Built by hand with ids 1 and 3, which match main_address_id and main_contact_id. Internal
     * fields are set so the tests can check that the bodies leave them out.
     */
    private static Client clientWithAddressAndContact() {
        Client client = new Client(7, "ACME");
        client.type = Client.ClientType.PRIVATE_CLIENT;
        client.gender = Gender.FEMALE;
        client.language = Language.ITALIAN;
        client.country = SICountryService.fromKey("DE");
        client.main_contact_id = 3;
        client.main_address_id = 1;
        client.cc = true;
        SIAddress address = new SIAddress();
        address.setId(1);
        address.street = "S";
        address.primary = true;
        address.country = SICountryService.fromKey("AT");
        client.addresses = new ArrayList<>(Arrays.asList(address));
        SIContact contact = SIContact.fromName("C", false);
        contact.setId(3);
        contact.gender = Gender.MALE;
        contact.primary = true;
        client.contacts = new ArrayList<>(Arrays.asList(contact));
        client.getContacts(); // puts the "no contact" placeholder in front
        return client;
    }

    @Test
    public void clientEditAndCreateBodiesSendKeysAndLeaveOutInternalFieldsAndThePlaceholderContact() {
        GsonBuilder edit = new GsonBuilder();
        ClientUtils.registerTypeAdaptersEditClient(edit);
        JsonObject sent = edit.create().toJsonTree(clientWithAddressAndContact()).getAsJsonObject();
        assertHas(sent, "{name:'ACME', type:2, gender:2, language:'it', country:'DE'}");
        // The edit body carries no client id or internal flags, even though the fixture sets them.
        assertLacks(sent, "id", "main_contact_id", "main_address_id", "cc", "isComplete");
        JsonArray contacts = sent.getAsJsonArray("contacts");
        // The fixture's list holds the placeholder plus one contact, yet only one contact is
        // written, because the placeholder is skipped.
        assertEquals(1, contacts.size());
        assertHas(contacts.get(0).getAsJsonObject(), "{name:'C', gender:1}");
        assertLacks(contacts.get(0).getAsJsonObject(), "primary");
        JsonObject address = sent.getAsJsonArray("addresses").get(0).getAsJsonObject();
        // In the edit body, an address keeps its id but not its primary flag.
        assertHas(address, "{id:1, street:'S', country:'AT'}");
        assertLacks(address, "primary");

        GsonBuilder create = new GsonBuilder();
        ClientUtils.registerTypeAdaptersCreateClient(create);
        JsonObject created = create.create().toJsonTree(clientWithAddressAndContact()).getAsJsonObject();
        // the create body also leaves out the edit-only ids
        assertLacks(created.getAsJsonArray("addresses").get(0).getAsJsonObject(), "id");
        assertLacks(created.getAsJsonArray("contacts").get(0).getAsJsonObject(), "id");
    }

    @Test
    public void clientGetResponseReadsIntAndStringKeys() {
        GsonBuilder builder = new GsonBuilder();
        ClientUtils.registerTypeAdaptersGetClient(builder);
        // The type arrives as the string '2' and still maps to PRIVATE_CLIENT. Gender 5 is unknown
        // and becomes null, while the contact's gender 2 reads as FEMALE.
        ResponseItem<Client> resp = builder.create().fromJson("{item:{id:7, type:'2', gender:5, language:'fr',"
                        + " country:'CH', contacts:[{id:3, gender:2, primary:true}],"
                        + " addresses:[{id:1, country:'AT'}]}}",
                new TypeToken<ResponseItem<Client>>() {}.getType());
        Client client = resp.item;
        assertEquals(7, client.getId());
        assertEquals(Client.ClientType.PRIVATE_CLIENT, client.type);
        assertNull(client.gender);
        assertEquals(Language.FRENCH, client.language);
        assertEquals("CH", client.country.getCode());
        assertEquals(Gender.FEMALE, client.contacts.get(0).gender);
        assertTrue(client.contacts.get(0).primary);
        assertEquals("AT", client.addresses.get(0).country.getCode());
    }
}
