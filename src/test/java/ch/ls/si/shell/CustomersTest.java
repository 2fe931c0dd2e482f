/*
 * Covers the customer screens reached from the dashboard's tile, its "+" and the drawer: creating
 * a customer, the list with its headers, paging and search, the summary and its hand-offs, editing
 * and deleting, and contacts and addresses. The helpers run in order: dashboard logs in,
 * newCustomer opens the form, create saves the customer with one address in Zurich, and summary
 * opens it from the list. Results are checked against ClientEndpoints' stored JSON, the errors on
 * form fields and the intents the app hands on. saveSummary reads the list's static holder by
 * reflection, so it can tell when the list has been replaced after a save.
 */
package ch.ls.si.shell;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.TextView;

import ch.ls.core.api.ResponseInfo;
import ch.ls.host.AppDriver;
import ch.ls.host.ClientEndpoints;
import ch.ls.si.model.Client;
import ch.ls.si.model.SIAddress;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.model.service.client.ClientServiceCallback;
import ch.ls.si.view.client.list.ClientsListStickyHeaderFragment;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The customers' jobs from the dashboard's tile and "+" and the drawer; a phone tall enough for a page of them. */
@Config(qualifiers = "h900dp")
public class CustomersTest extends AppTest {

    /**
     * The user every test logs in as; stored reads this user's customers.
     */
    private static final String USER = "full@example.ch";

    private AppDriver dashboard() {
        return login(USER, "Full-2024").tap("OK");
    }

    private static List<JsonObject> stored() {
        return ClientEndpoints.stored(USER);
    }

    private static String text(JsonObject o, String key) {
        // Gson's get returns null for a missing key, so a missing key fails here with a
        // NullPointerException.
        return o.get(key).getAsString();
    }

    private String error(String field) {
        CharSequence error = ((EditText) app.find(field)).getError();
        // Gives null when the field has no error, so a test can compare it directly.
        return error == null ? null : error.toString();
    }

    /** Opens the new customer's form from the dashboard's "+" and waits for its number. */
    private AppDriver newCustomer() {
        // The number field fills only after the next number arrives.
        return app.tap("btnAddCustomers").await("the next number", 15000, () -> ((TextView) app.find("etNumberValue")).length() > 0);
    }

    /** Names the new customer, gives it an address in Zurich and saves it, back on the dashboard. */
    private AppDriver create(String name) {
        // The addresses screen opens from the customer form, and its floating button adds a new
        // address.
        app.type("etNameValue", name).tap("llAddressesWrapper").tap("floatingActionButtonAdd");
        // Saves the address, then back returns to the customer form.
        app.type("etStreetValue", "Bahnhofstrasse").type("etCodeValue", "8001").type("etCityValue", "Zurich").tap("action_save").back();
        // The dashboard shows "Customers", which is the sign the customer has been saved.
        return app.tap("action_save").awaitText("Customers");
    }

    /** Opens the customer's summary from the list, which the dashboard's tile or a saved summary shows. */
    private AppDriver summary(String name) {
        // The dashboard shows "Customers" without the list, so the tile is tapped; after a saved
        // summary the list is already up and holds the name.
        if (app.texts().contains("Customers") && !app.texts().contains(name))
            app.tap("btnCustomers");
        return app.awaitText(name).tap(name).awaitText("Documents");
    }

    /** The rows of the customers' list; a save has the list read them anew. */
    private static Object rows() throws ReflectiveOperationException {
        // mWrapper is read with a null receiver, so it is a static field; its "list" field holds
        // the rows.
        Field wrapper = ClientsListStickyHeaderFragment.class.getDeclaredField("mWrapper");
        wrapper.setAccessible(true);
        Object w = wrapper.get(null);
        Field list = w.getClass().getDeclaredField("list");
        list.setAccessible(true);
        return list.get(w);
    }

    /** Saves the customer on its summary once a change puts it in edit mode; the list shows it anew. */
    private AppDriver saveSummary(int contacts, int addresses) throws ReflectiveOperationException {
        // The list object from before the save; identity, not contents, is compared afterwards.
        Object before = rows();
        app.awaitText("Save").tap("action_save");
        // The wait needs both counts in storage and a list object other than the old one; for
        // example, after adding a contact, saveSummary(1, 1) waits for one contact and the single
        // address that create gave.
        return app.await("the saved customer", 15000, () -> stored().get(0).getAsJsonArray("contacts").size() == contacts
                && stored().get(0).getAsJsonArray("addresses").size() == addresses && rows() != null && rows() != before).awaitText("Search");
    }

    @Test
    public void createsACustomerWithTheNextNumber() {
        dashboard();
        // The first customer of the user gets number 1.
        assertEquals("1", ((TextView) newCustomer().find("etNumberValue")).getText().toString());
        create("Muster AG");
        JsonObject customer = stored().get(0);
        assertEquals("1", text(customer, "number"));
        assertEquals("Muster AG", text(customer, "name"));
        JsonObject address = customer.getAsJsonArray("addresses").get(0).getAsJsonObject();
        // No country was picked, so the address is stored with CH.
        assertEquals("Bahnhofstrasse 8001 Zurich CH", text(address, "street") + " " + text(address, "code") + " "
                + text(address, "city") + " " + text(address, "country"));
        app.tap("btnCustomers").awaitText("Muster AG").tap("addFloatingActionButton");
        // With one customer saved, the next form proposes 2.
        app.await("the next number", 15000, () -> "2".contentEquals(((TextView) app.find("etNumberValue")).getText()));
    }

    @Test
    public void theListsHeaderShowsTheInitialAsTheSectionHasIt() {
        dashboard();
        newCustomer();
        create("Muster AG");
        newCustomer();
        // The two names start with M and m; both sit under one section.
        create("meier ag").tap("btnCustomers").awaitText("meier ag").awaitText("Muster AG");
        assertTrue(app.texts().contains("M"));
        // The header shows the capital, not the lowercase initial.
        assertFalse(app.texts().contains("m"));
    }

    @Test
    public void aPullReadsTheListAnew() {
        dashboard();
        newCustomer();
        create("Muster AG").tap("btnCustomers").awaitText("Muster AG");
        // renamed elsewhere (another phone), so only a pull shows it
        stored().get(0).addProperty("name", "Muster GmbH");
        app.pull("list").awaitText("Muster GmbH");
    }

    @Test
    public void theFormsRefuseWhatTheyCheck() {
        dashboard();
        // Saving with an empty number, an empty name and no address shows all three complaints at
        // once.
        newCustomer().type("etNumberValue", "").type("etNameValue", "").tap("action_save");
        app.awaitText("A customer must have at least one address.");
        assertEquals("This field must not be empty.", error("etNumberValue"));
        assertEquals("This field must not be empty.", error("etNameValue"));
        app.tap("llAddressesWrapper").tap("floatingActionButtonAdd").tap("action_save");
        // Saving an empty address shows the street error.
        assertEquals("The name must not be blank.", error("etStreetValue"));
        // Leaving the unsaved address asks first; Yes discards it, and back returns to the
        // customer form.
        app.back().tap("Yes").back().tap("llContactsWrapper").tap("floatingActionButtonAdd");
        app.type("etNameValue", "Hans").type("etSurnameValue", "Muster").type("etEmailValue", "hans-at-muster.ch").tap("action_save");
        assertEquals("Not a valid e-mail address.", error("etEmailValue"));
        // A bad e-mail keeps the contact form open, and nothing reaches storage.
        assertTrue(app.texts().contains("New contact"));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void theListPagesAsItScrollsSearchesAndOpensTheSummary() {
        dashboard();
        final int[] created = {0};
        // The service runs with no screen; each created client raises the counter, and the other
        // callbacks do nothing.
        ClientService service = ClientService.createForDelegate(new ClientServiceCallback() {
            @Override public void onClientCreated(Client client) { created[0]++; }
            @Override public boolean isNullContext() { return true; }
            @Override public void onCancelled() { }
            @Override public void onError(ResponseInfo info, String message) { }
        }, null);
        // Waiting after each request makes the creations go one at a time: for i = 12 the count to
        // wait for is 1, and for i = 1 it is 12.
        for (int i = 12; i >= 1; i--) {
            // Zero-padding makes "Kunde 01" sort before "Kunde 12" as text.
            Client client = new Client(0, String.format("Kunde %02d", i));
            client.setNumber(String.valueOf(i));
            client.addAddress(new SIAddress());
            service.startRequestCreateClient(client);
            final int count = 13 - i;
            app.await("customer " + i, 15000, () -> created[0] == count);
        }
        // the menu is built anew once the drawer has closed
        app.drawer("Customers").await("the drawer to close", 15000, () -> !((DrawerLayout) app.find("drawer_layout")).isDrawerOpen(GravityCompat.START));
        app.settle(200).awaitText("Kunde 12");
        List<String> texts = app.texts();
        // Kunde 01 was created last but comes first, so the list is in name order.
        assertEquals("Kunde 01", texts.get(0));
        // All twelve are on one page, which the h900dp screen makes room for.
        assertEquals(12, texts.stream().filter(t -> t.startsWith("Kunde")).count());
        app.tap("action_search").type("search_src_text", "12");
        // Both the name and the number of Kunde 12 contain "12", so the wait is for Kunde 01 to
        // drop out.
        app.await("the search", 15000, () -> !app.texts().contains("Kunde 01"));
        app.tap("Kunde 12").awaitText("Documents");
        assertEquals("Kunde 12", ((TextView) app.find("txtCompanyName")).getText().toString());
    }

    @Test
    public void theSummaryShowsTheReceivablesAndHandsOnToThePhone() {
        dashboard();
        // E-mail, website and phone are filled in on the new form before create names and saves
        // it.
        newCustomer().type("etEmailValue", "info@muster.ch").type("etWebsiteValue", "muster.ch").type("etPhoneValue", "0441112233");
        create("Muster AG");
        summary("Muster AG").awaitText("0 Draft");
        assertTrue(app.texts().containsAll(Arrays.asList("Invoices", "0 Sent", "0 Paid", "0 Draft")));
        // Each tap on the company details opens a menu; handedOn records the intents the app hands
        // on, in order.
        app.tap("wrapperCompanyDetails").tap("Send e-mail to info@muster.ch");
        // The mail is wrapped in a chooser, so the actual intent is its EXTRA_INTENT.
        Intent mail = app.handedOn.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"info@muster.ch"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        app.tap("wrapperCompanyDetails").tap("Open muster.ch");
        assertEquals("http://muster.ch", app.handedOn.get(1).getDataString());
        app.tap("wrapperCompanyDetails").tap("Call 0441112233");
        assertEquals(Intent.ACTION_DIAL, app.handedOn.get(2).getAction());
        assertEquals("tel:0441112233", app.handedOn.get(2).getDataString());
        // the address shows its country without the country picker opened
        app.tap("btnAddresses").awaitText("Bahnhofstrasse, 8001 Zurich, Switzerland").tap("imageView");
        // The map query is the shown address, URL-encoded.
        assertEquals("geo:0,0?q=Bahnhofstrasse%2C+8001+Zurich%2C+Switzerland", app.handedOn.get(3).getDataString());
    }

    @Test
    public void editsACustomer() {
        dashboard();
        newCustomer();
        create("Muster AG");
        summary("Muster AG").tap("action_edit").type("etNameValue", "Muster GmbH").awaitText("Save").tap("action_save");
        // The summary shows the new name once the save has gone through.
        app.await("the summary", 15000, () -> "Muster GmbH".contentEquals(((TextView) app.find("txtCompanyName")).getText()));
        assertEquals("Muster GmbH", text(stored().get(0), "name"));
        app.back().awaitText("Muster GmbH");
        assertFalse(app.texts().contains("Muster AG"));
    }

    @Test
    public void deletesACustomerAfterAsking() {
        dashboard();
        newCustomer();
        create("Muster AG");
        // No keeps the customer.
        summary("Muster AG").tap("action_delete").tap("No");
        assertEquals(1, stored().size());
        // With the only customer gone, the list shows its empty text.
        app.tap("action_delete").awaitText("Are you sure you want to delete this contact?").tap("Yes").awaitText("Nothing to show");
        assertTrue(stored().isEmpty());
    }

    @Test
    public void addsEditsAndRemovesContacts() throws ReflectiveOperationException {
        dashboard();
        newCustomer();
        create("Muster AG");
        summary("Muster AG").tap("action_add_contact");
        app.type("etNameValue", "Hans").type("etSurnameValue", "Muster").type("etEmailValue", "hans@muster.ch").tap("action_save");
        saveSummary(1, 1);
        assertEquals("hans@muster.ch", text(stored().get(0).getAsJsonArray("contacts").get(0).getAsJsonObject(), "email"));
        // The contact is edited from the summary's contacts list.
        summary("Muster AG").tap("btnContacts").tap("Hans Muster").type("etSurnameValue", "Meier").awaitText("Save").tap("action_save");
        saveSummary(1, 1);
        assertEquals("Meier", text(stored().get(0).getAsJsonArray("contacts").get(0).getAsJsonObject(), "surname"));
        summary("Muster AG").tap("action_edit").tap("llContactsWrapper").tap("floatingActionButtonSettings").tap("floatingActionButtonEdit");
        // Here the contact is removed from the edit form, and the customer is saved there.
        app.tap("icDelete").tap("Yes").awaitText("No contacts").back().tap("action_save");
        app.await("the saved customer", 15000, () -> stored().get(0).getAsJsonArray("contacts").size() == 0);
    }

    @Test
    public void addsEditsAndRemovesAddresses() throws ReflectiveOperationException {
        dashboard();
        newCustomer();
        create("Muster AG");
        summary("Muster AG").tap("action_add_address").type("etStreetValue", "Seeweg").tap("llCountryWrapper");
        // Waiting for Liechtenstein makes sure the country list has loaded before Austria is
        // tapped.
        app.awaitText("Liechtenstein").tap("Austria").back().tap("action_save");
        // No contacts, and the new address next to the original one.
        saveSummary(0, 2);
        // The country is stored as its code.
        assertEquals("AT", text(stored().get(0).getAsJsonArray("addresses").get(1).getAsJsonObject(), "country"));
        summary("Muster AG").tap("action_edit").tap("llAddressesWrapper").tap("Seeweg");
        app.type("etCityValue", "Vienna").awaitText("Save").tap("action_save").back().tap("action_save");
        // The city edit is saved twice: once on the address, then on the customer.
        app.await("the saved city", 15000, () -> "Vienna".equals(text(stored().get(0).getAsJsonArray("addresses").get(1).getAsJsonObject(), "city")));
        app.tap("btnAddresses").tap("Seeweg Vienna, Austria").tap("action_delete");
        app.await("the saved customer", 15000, () -> stored().get(0).getAsJsonArray("addresses").size() == 1);
        // The address that is left is the one create made.
        assertEquals("Bahnhofstrasse", text(stored().get(0).getAsJsonArray("addresses").get(0).getAsJsonObject(), "street"));
    }
}
