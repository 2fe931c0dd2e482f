/*
 * Drives the app through its recurring-invoice screens and checks both what the screens show and
 * what the host endpoints stored. Test data goes in one of two ways. Either store() and
 * customerStored() put it straight into the endpoints before login, or the UI creates it after
 * newRecurringInvoice(). The saved result is then read back with stored("invoice", 1) and compared
 * field by field. edit() starts from the preview's buttons, so a list row must have been tapped
 * first. login, customer, pickCustomer, addPosition, stored, text, FULL and SHOWN are inherited.
 */
package ch.ls.si.shell;

import static org.junit.Assert.*;

import android.widget.TextView;

import ch.ls.host.AppDriver;
import ch.ls.host.ClientEndpoints;
import ch.ls.host.DocumentEndpoints;
import ch.ls.core.model.service.SignatureService;
import ch.ls.si.controller.SINavigationActivity;
import ch.ls.si.view.document.edit.document.recurring_invoice.EditRecurringInvoiceFragment;
import ch.ls.si.view.document.preview.RecurringInvoicePreviewFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;

/** The recurring invoices: their list by status, a new one with its frequency and runs, an edit, positions and texts. */
public class RecurringInvoicesTest extends DocumentTest {

    /** Stores a recurring invoice of client 1 in the shape that the app sends it (months: its frequency). */
    private static void store(String client, LocalDate first, int months, int status, String more) {
        // The JSON is built by string concatenation, so client and more go in raw. more must be
        // empty or begin with a comma followed by further members. The first run is stored as date
        // in LocalDate's ISO form, and client_id is always 1, matching customerStored().
        DocumentEndpoints.store(FULL, "invoice", "{\"recurring\": 1, \"client_id\": 1, \"client_name\": \"" + client + "\", \"number\": \"\", \"date\": \""
                + first + "\", \"currency\": \"CHF\", \"totalamount\": 100, \"recurring_frequency\": " + months + ", \"status\": " + status + more + "}");
    }

    private static void customerStored() {
        // Puts client 1 straight into the host's client list, so tests that store invoices
        // directly need no customer screen.
        ClientEndpoints.stored(FULL).add(JsonParser.parseString("{\"id\": 1, \"number\": \"1\", \"name\": \"Muster AG\"}").getAsJsonObject());
    }

    /** Opens the recurring invoices' list and a new recurring invoice from it, and waits for its defaults. */
    private AppDriver newRecurringInvoice() {
        app.drawer("Receivables").drawer("Recurring invoices").tap("addFloatingActionButton");
        // Polling ends only when the editor is on screen and its layout row reads Classic, which
        // the test takes as the sign that the defaults have loaded. It gives up after 15 seconds.
        return app.await("the defaults", 15000, () -> screen() instanceof EditRecurringInvoiceFragment && "Classic".contentEquals(((TextView) app.find("txtLayoutValue")).getText()));
    }

    /** Opens the editor from the preview and waits for the full invoice (invoice/get), after which it edits. */
    private AppDriver edit() {
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonEdit");
        // The cast requires the current activity to be the navigation activity that hosts the
        // preview.
        return app.await("the full invoice", 15000, () -> ((SINavigationActivity) app.current()).isFragmentInEditMode());
    }

    @Test
    public void listsTheRecurringInvoicesByStatusTwentyAPageAndATapOpensOne() {
        // Everything is stored before login, so the first list request already finds it. The
        // client row backs the invoices' client_id 1.
        customerStored();
        LocalDate today = LocalDate.now();
        // the stand-in pages them by first run, the latest first; the list shows them by their next run
        for (int day = 1; day <= 20; day++) store("Kunde " + day, today.minusDays(day), 1, 7, "");
        // Twenty monthly invoices with first runs 1 to 20 days back fill the first page. This
        // yearly one, 21 days back, is the oldest with status 7, so it arrives only with the
        // second page.
        store("Jahres AG", today.minusDays(21), 12, 7, "");
        // Status 99 instead of 7 keeps this one off the default tab; the test finds it later under
        // Inactive.
        store("Ruhend AG", today, 1, 99, "");
        // This invoice has no recurring flag, so it is an ordinary invoice. The recurring list
        // must leave it out, and the Invoices list must show it.
        DocumentEndpoints.store(FULL, "invoice", "{\"client_id\": 1, \"client_name\": \"Einmal AG\", \"number\": \"1\", \"date\": \"2030-03-01\", \"currency\": \"CHF\", \"totalamount\": 5}");
        // OK dismisses the dialog of the first start. Seeing the twentieth monthly row shows that
        // the first page has arrived in full.
        login(FULL, "Full-2024").tap("OK").drawer("Receivables").drawer("Recurring invoices").awaitText("Kunde 20");
        // the rows near the end ask for the second page
        assertTrue(app.texts().containsAll(Arrays.asList("Next: " + today.minusDays(20).plusMonths(1).format(SHOWN), "Monthly", "100.00 CHF")));
        // scroll() runs inside the poll, so the list is moved down again on each try until the
        // yearly row appears.
        app.await("the second page", 15000, () -> app.scroll("ptrListView").texts().contains("Jahres AG"));
        // The next run is the first run plus one period. The yearly one, first run 21 days ago,
        // expects today minus 21 days plus a year. The monthly one checked before, 20 days ago,
        // expects today minus 20 days plus a month.
        assertTrue(app.texts().containsAll(Arrays.asList("Next: " + today.minusDays(21).plusYears(1).format(SHOWN), "Yearly")));
        assertFalse(app.texts().contains("Einmal AG"));
        // Switching the tab asks for the other status, so the inactive invoice shows up only here.
        app.tap("Inactive").awaitText("Ruhend AG");
        assertFalse(app.texts().contains("Kunde 21"));
        app.tap("Ruhend AG").await("the preview", 15000, () -> screen() instanceof RecurringInvoicePreviewFragment);
        // A recurring invoice's preview offers a status change and an edit, but no Send action.
        assertTrue(app.texts().containsAll(Arrays.asList("Recurring invoice", "Change status", "Edit")));
        assertFalse(app.texts().contains("Send"));
        // the invoices' own list leaves the recurring ones out
        app.back().drawer("Invoices").awaitText("Einmal AG");
        assertFalse(app.texts().contains("Kunde 21"));
    }

    @Test
    public void createsOneWithItsFrequencyFirstAndLastRunAndTheListShowsIt() {
        customer();
        newRecurringInvoice();
        LocalDate tomorrow = LocalDate.now().plusDays(1), first = LocalDate.now().plusDays(7), last = first.plusYears(1);
        // The first run of a new recurring invoice defaults to tomorrow.
        assertEquals(tomorrow.format(SHOWN), ((TextView) app.find("txtContentValue")).getText().toString());
        app.tap("action_save").awaitText("Please select a customer.");
        // The service period typed here is stored as period, as checked below.
        pickCustomer().back().tap("llContentWrapper").type("etServiceDeliveryValue", "Hosting 2027");
        // Before any choice, the frequency reads Monthly and the currency CHF.
        assertTrue(app.texts().containsAll(Arrays.asList("Monthly", tomorrow.format(SHOWN), "CHF")));
        app.tap("llFrequencyWrapper").tap("Quarterly").back();
        // The pickers take ISO dates from LocalDate.toString. The first run is set a week ahead
        // and the last run a year after it.
        app.tap("llFirstExecutionWrapper").pick("datePicker", first.toString()).back();
        app.tap("llLastExecutionWrapper").pick("datePicker", last.toString()).back();
        app.tap("llDiscountWrapper").type("etInput", "10").back();
        // All three signatures must be loaded before the pager is used. The swipe to 2 selects
        // Company stamp, which is stored below as signature_id 2.
        app.await("the signatures", 15000, () -> SignatureService.getSignatures().size() == 3).tap("llSignatureWrapper").swipe("viewPager", 2).back();
        assertTrue(app.texts().containsAll(Arrays.asList("Quarterly", first.format(SHOWN), last.format(SHOWN), "10.00 In percent", "Company stamp")));
        app.back();
        // The first run still lies ahead of today, so the list's next run is the first run itself.
        addPosition("Hosting", "1", "100").tap("action_save").awaitText("Next: " + first.format(SHOWN));
        // This is the same total as the edit test's position gives: 100 less a 10 percent
        // discount, with VAT added.
        assertTrue(app.texts().containsAll(Arrays.asList("Muster AG", "Quarterly", "97.29 CHF")));
        JsonObject invoice = stored("invoice", 1);
        assertEquals(1, invoice.get("recurring").getAsInt());
        // Quarterly is stored as 3, the frequency in months; Monthly is 1 and Yearly 12.
        assertEquals(3, invoice.get("recurring_frequency").getAsInt());
        // The first run goes to date and the last run to due.
        assertEquals(first.toString(), text(invoice, "date"));
        assertEquals(last.toString(), text(invoice, "due"));
        assertEquals("Hosting 2027", text(invoice, "period"));
        assertEquals(1, invoice.get("layout_id").getAsInt());
        assertEquals(2, invoice.get("signature_id").getAsInt());
        assertEquals(7, invoice.get("status").getAsInt());
    }

    @Test
    public void editsOneAndKeepsWhatWasNotChanged() {
        customerStored();
        // The invoice is stored with a last run, a discount, a layout and one position. That way
        // the test can check that an edit touching only the first run keeps all of these.
        store("Muster AG", LocalDate.of(2030, 1, 15), 3, 7, ", \"due\": \"2031-01-15\", \"discount\": 10, \"layout_id\": 1, \"positions\": [{\"type\": 1, \"name\": \"Hosting\", \"amount\": 1, \"cost\": 100, \"vat\": 8.1, \"unit\": 2}]");
        login(FULL, "Full-2024").tap("OK").drawer("Receivables").drawer("Recurring invoices").tap("Muster AG");
        edit().tap("llContentWrapper");
        // The loaded values reach the editor: frequency 3 shows as Quarterly, due shows as the
        // last run in day.month.year form, and the discount shows with two decimals.
        assertTrue(app.texts().containsAll(Arrays.asList("Quarterly", "15.01.2031", "10.00 In percent")));
        // Only the first run changes. The two backs close the picker and the content screen.
        app.tap("llFirstExecutionWrapper").pick("datePicker", "2030-02-01").back().back();
        // Saving reaches the host asynchronously, so the stored date is polled before the editor
        // is left.
        app.tap("action_save").await("the saved invoice", 15000, () -> "2030-02-01".equals(text(stored("invoice", 1), "date")));
        // The new first run lies ahead of today, so the list's next run equals it.
        app.back().awaitText("Next: 01.02.2030");
        // 97.29 is 100 less the 10 percent discount, giving 90, plus 8.1 percent VAT: 90 × 1.081 =
        // 97.29.
        assertTrue(app.texts().containsAll(Arrays.asList("Quarterly", "97.29 CHF")));
        JsonObject invoice = stored("invoice", 1);
        // The frequency, discount and last run must all survive a save that changed only the first
        // run.
        assertEquals(3, invoice.get("recurring_frequency").getAsInt());
        assertEquals(10, invoice.get("discount").getAsInt());
        assertEquals("2031-01-15", text(invoice, "due"));
    }

    @Test
    public void keepsItsPositionsTextsAndRemindersFromSavingToTheNextEdit() {
        customer();
        newRecurringInvoice();
        pickCustomer().back();
        // Adds a service position, then a text position through the Product menu. The heading
        // order checked later rests on this order.
        addPosition("Hosting", "1", "100").tap("llPositionsWrapper").tap("floatingActionButtonSettings").tap("floatingActionButtonAdd").tap("Product").tap("Text position");
        // The text position's description. Saving returns to the positions list, and back returns
        // to the editor.
        app.tap("Description").type("etInput", "Billed every month").back().tap("action_save").back();
        // The standard texts get a title and conditions.
        app.tap("llTextsWrapper").tap("Standard").type("etTitle", "Hosting").type("etConditions", "10 days net").back();
        // The second reminder's texts are switched on by their checkbox before its conditions are
        // typed.
        app.tap("Second reminder").tap("checkbox").type("etConditions", "Pay at once").back().back();
        // the editor shows the customer too, so the list is known by the stored invoice
        app.tap("action_save").await("the saved invoice", 15000, () -> stored("invoice", 1) != null).awaitText("Muster AG");
        JsonObject invoice = stored("invoice", 1);
        // The second stored position, the text one, must keep displaytype 2.
        assertEquals(2, invoice.getAsJsonArray("positions").get(1).getAsJsonObject().get("displaytype").getAsInt());
        // The conditions typed under the second reminder are expected under the texts key "4".
        assertEquals("Pay at once", text(invoice.getAsJsonObject("texts").getAsJsonObject("4"), "conditions"));

        // read back into the editor: the text position stays one, each text stays with its reminder
        app.tap("Muster AG");
        // Reopening the saved invoice: once edit mode is on, its layout must still read Classic.
        assertEquals("Classic", ((TextView) edit().find("txtLayoutValue")).getText().toString());
        app.tap("llPositionsWrapper");
        // The positions list groups by type. The service sits under Services and the text position
        // under Products, and these are the first four texts in this order.
        assertEquals(Arrays.asList("Services", "Hosting", "Products", "Billed every month"), app.texts().subList(0, 4));
        app.back().tap("llTextsWrapper").tap("Standard");
        assertTrue(app.texts().containsAll(Arrays.asList("Hosting", "10 days net")));
        app.back().tap("Second reminder");
        assertTrue(app.texts().contains("Pay at once"));
        // A save with no change returns to the preview.
        app.back().back().tap("action_save").await("the saved edit", 15000, () -> screen() instanceof RecurringInvoicePreviewFragment);
        // The texts object must come back identical, so reading it into the editor and saving
        // again neither loses nor moves a text.
        assertEquals(invoice.get("texts"), stored("invoice", 1).get("texts"));
    }
}
