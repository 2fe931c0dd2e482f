/*
 * Drives the document editor through the app's screens and checks both what it shows and the JSON
 * that the endpoints store for the account. Every test first calls customer() or invoice() from
 * DocumentTest, which log in and create the customer Muster AG. newInvoice() or create() then
 * opens a document and waits until its defaults are in, pickCustomer() and addPosition() fill it,
 * and save() or stored() read back what was sent. The checks compare stored keys such as
 * client_id, due or layout_options with what the screens were given, so they follow the app's
 * field names.
 */
package ch.ls.si.shell;

import static org.junit.Assert.*;

import android.widget.TextView;

import ch.ls.core.model.service.SignatureService;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The document editor: new documents from a list and the dashboard, their customer, content, layout and texts. */
public class DocumentEditorTest extends DocumentTest {

    @Test
    public void createsAnInvoiceWithTheDefaultsAndTheListAndOverviewShowItsTotal() {
        // customer() finishes on the customers' list after saving, so the new invoice is opened
        // through the drawer by newInvoice().
        customer();
        newInvoice();
        // A fresh invoice has no customer yet, the Classic layout, today's date in the dd.MM.yyyy
        // form of SHOWN, and the title for a new invoice.
        assertTrue(app.texts().containsAll(Arrays.asList("Select a customer", "Classic", LocalDate.now().format(SHOWN), "New invoice")));
        // The first document of the account is numbered 1.
        assertEquals("1", editor().getDocument().getNumber());
        // Saving without a customer is refused with a message, and the editor stays open for
        // pickCustomer() to go on.
        app.tap("action_save").awaitText("Please select a customer.");
        pickCustomer().back();
        addPosition("Consulting", "3", "120");
        // The positions row shows how many positions the document has, not their sum.
        assertEquals("1", ((TextView) app.find("txtPositionsValue")).getText().toString());
        // 3 × 120 = 360 is shown as 389.16 CHF, which is 360 × 1.081, so the list's total is 1.081
        // times the net.
        app.tap("action_save").awaitText("389.16 CHF");
        assertTrue(app.texts().containsAll(Arrays.asList("Muster AG", "No. 1 | " + LocalDate.now().format(SHOWN))));
        // Invoice ids start at 1 for the account, so the saved invoice is read back as id 1.
        JsonObject invoice = stored("invoice", 1);
        assertEquals(1, invoice.get("client_id").getAsInt());
        assertEquals("Consulting", text(invoice.getAsJsonArray("positions").get(0).getAsJsonObject(), "name"));
        assertEquals(7, invoice.get("status").getAsInt());

        // the next one gets the next number; the overview counts the draft with its total
        create("addFloatingActionButton");
        // Opening another new invoice before saving it already assigns number 2.
        assertEquals("2", editor().getDocument().getNumber());
        // Going back from the unsaved second invoice asks to discard it, and "Yes" drops it, so
        // the dashboard's overview counts only the saved draft.
        app.back().tap("Yes").drawer("Dashboard").tap("btnInvoicingAndOffering").awaitText("1 Draft");
        assertTrue(app.texts().contains("389.16 CHF"));
    }

    @Test
    public void createsInvoicesOffersOrderConfirmationsAndDeliveryNotesFromTheDashboard() {
        // Stays on the dashboard's invoicing overview, whose buttons open each document type, so
        // every round starts from the same screen.
        customer().tap("btnInvoicingAndOffering");
        // Each row holds the button that opens the type, the type's key for stored(), and the
        // list's title.
        String[][] types = {{"floatingActionButtonInvoice", "invoice", "Invoices"}, {"floatingActionButtonOffer", "offer", "Offers"},
                {"floatingActionButtonOrderConfirmation", "confirmation", "Order confirmations"}, {"floatingActionButtonDeliveryNotes", "receipt", "Delivery notes"}};
        for (String[] type : types) {
            create(type[0]);
            pickCustomer().back();
            if (type[1].equals("offer"))
                app.tap("llAcceptOnlineWrapper").tap("Activated").back();
            // 2 × 50 = 100 is stored as 108.10, again 1.081 times the net.
            addPosition("Chair", "2", "50").tap("action_save").awaitText("0 Sent");
            // the types take their ids from one sequence
            assertEquals(108.1, stored(type[1], Arrays.asList(types).indexOf(type) + 1).get("totalamount").getAsDouble(), 0.001);
        }
        // the overview, open all along, shows the invoice's amount
        assertTrue(app.texts().contains("108.10 CHF"));
        // The offer has id 2, as the loop's index + 1 gives.
        assertEquals(1, stored("offer", 2).get("acceptonline").getAsInt());
        // Delivery notes are reached through the drawer's Receivables group, and their Draft tab
        // shows the saved note with its total.
        app.drawer("Receivables").drawer("Delivery notes").tap("Draft").awaitText("108.10 CHF");
        assertTrue(app.texts().contains("Muster AG"));
    }

    @Test
    public void picksTheCustomerItsAddressContactAndTheLanguage() {
        customer();
        newInvoice();
        pickCustomer();
        // Picking the customer fills in its first address, no contact and English as the defaults.
        assertTrue(app.texts().containsAll(Arrays.asList("Muster AG", "Bahnhofstrasse, 8001 Zurich", "No contact", "English")));
        // Muster AG's second address is the Luzern one, so it is stored as client_address_id 2.
        app.tap("llAddressWrapper").tap("Seestrasse, 6000 Luzern").back();
        app.tap("llContactWrapper").tap("Hans Muster").back();
        app.tap("llLanguageWrapper").tap("German").back();
        assertTrue(app.texts().containsAll(Arrays.asList("Seestrasse, 6000 Luzern", "Hans", "German")));
        app.back();
        // save() taps save and waits until the invoice is stored and the editor has closed.
        JsonObject invoice = save("invoice", 1);
        assertEquals(2, invoice.get("client_address_id").getAsInt());
        assertEquals(1, invoice.get("client_contact_id").getAsInt());
        // The German choice is stored as the language code "de".
        assertEquals("de", text(invoice, "language"));
    }

    @Test
    public void theDatePickerOpensOnAnInvoiceDatedYearsAgo() {
        // invoice() leaves invoice no. 1 saved and the invoices' list on screen.
        invoice();
        // an invoice of years ago, as an account that has long used the app holds
        LocalDate old = LocalDate.now().minusYears(7);
        // The date is written into the JSON that stored() returns, in ISO form, before the invoice
        // is opened from the list.
        stored("invoice", 1).addProperty("date", old.toString());
        // The invoice opens on its preview, which shows its payments; the editor is reached
        // through the settings button.
        app.tap("Muster AG").awaitText("Payments").tap("floatingActionButtonSettings").tap("floatingActionButtonEdit");
        // Opening and closing the date picker must leave the old date as it was.
        app.tap("llContentWrapper").tap("llDateWrapper").back();
        assertEquals(old.format(SHOWN), ((TextView) app.find("txtDateValue")).getText().toString());
    }

    @Test
    public void setsTheContentAndRefusesADueDateBeforeTheDocumentDate() {
        customer();
        newInvoice();
        pickCustomer().back().tap("llContentWrapper");
        LocalDate today = LocalDate.now();
        // The picker is given the day before today while the document is dated today.
        app.tap("llDueWrapper").pick("datePicker", today.minusDays(1).toString()).back();
        assertEquals("The due date can't be before the document date.", ShadowToast.getTextOfLatestToast());
        // After the refusal the due date stays at its default, 30 days after the document date.
        assertEquals(today.plusDays(30).format(SHOWN), ((TextView) app.find("txtDueValue")).getText().toString());
        // once the document date is earlier, the same due date is taken
        app.tap("llDateWrapper").pick("datePicker", today.minusDays(7).toString()).back();
        app.tap("llDueWrapper").pick("datePicker", today.minusDays(1).toString()).back();
        app.tap("llCurrencyWrapper").tap("EUR").back();
        // The discount is typed as 10 and shown as "10.00 In percent".
        app.tap("llDiscountWrapper").type("etInput", "10").back();
        app.tap("llVatWrapper").tap("All prices including VAT").back();
        // the first tap loads the signatures, the second one after them shows them
        app.tap("llSignatureWrapper").awaitText("Please wait until the signatures have been downloaded.");
        // SignatureService is polled for its list of three signatures; then the second tap opens
        // them and the pager is swiped to the entry at index 2.
        app.await("the signatures", 15000, () -> SignatureService.getSignatures().size() == 3).tap("llSignatureWrapper").swipe("viewPager", 2).back();
        // The article number field holds the document's number, as the list then shows "No.
        // 2026-001".
        app.type("etArticleNumberValue", "2026-001").type("etPeriodValue", "Project Alpha");
        assertTrue(app.texts().containsAll(Arrays.asList(today.minusDays(1).format(SHOWN), "EUR", "10.00 In percent", "All prices including VAT", "Company stamp")));
        // The list shows the typed number and the document date, a week back, not today.
        app.back().tap("action_save").awaitText("No. 2026-001 | " + today.minusDays(7).format(SHOWN));
        JsonObject invoice = stored("invoice", 1);
        assertEquals(today.minusDays(1).toString(), text(invoice, "due"));
        assertEquals("EUR", text(invoice, "currency"));
        assertEquals(10, invoice.get("discount").getAsInt());
        assertEquals(1, invoice.get("vat_included").getAsInt());
        // The signature reached by the swipe is stored with id 2.
        assertEquals(2, invoice.get("signature_id").getAsInt());
        assertEquals("Project Alpha", text(invoice, "period"));
    }

    @Test
    public void picksTheLayoutAndItsOptions() {
        customer();
        newInvoice();
        // In the layout picker the pager is swiped from Classic to its second page, which
        // txtLayoutValue then names Modern.
        pickCustomer().back().tap("llLayoutWrapper").tap("Classic").swipe("vpViewPager", 1).back();
        // Both options start switched on, so tapping them turns the VAT and unit columns off.
        app.tap("Show VAT").tap("Show unit").back();
        assertEquals("Modern", ((TextView) app.find("txtLayoutValue")).getText().toString());
        // The layout reached by the swipe is stored as layout_id 2.
        assertEquals(2, save("invoice", 1).get("layout_id").getAsInt());
        // the options are kept inverted: a set bit is a column not shown (VAT 4, unit 32)
        assertEquals(36, stored("invoice", 1).get("layout_options").getAsInt());
    }

    @Test
    public void editsTheTextsTheirVariantsAndTheFreeTexts() {
        customer();
        newInvoice();
        // Standard holds the default texts, which are stored under the "default" key.
        pickCustomer().back().tap("llTextsWrapper").tap("Standard");
        app.type("etTitle", "Website").type("etIntro", "Thank you for your order.").type("etConditions", "30 days net").back();
        // a variant uses the default texts until its box is cleared
        app.tap("First reminder");
        // Until its checkbox is ticked, a variant shows no title field of its own.
        assertFalse(app.texts().contains("Title"));
        // Ticking the checkbox gives the variant its own texts, stored under the key "3" beside
        // "default".
        app.tap("checkbox").type("etTitle", "First reminder").type("etConditions", "Payable at once").back().back();
        app.tap("llFreetetWrapper").tap("floatingActionButtonSettings").tap("floatingActionButtonAdd");
        // A free text gets its text and its x and y position; saving returns to the list of free
        // texts.
        app.type("etFreeText", "Paid in cash").type("etX", "20").type("etY", "250").tap("action_save").awaitText("Paid in cash").back();
        // The free texts' row shows their count.
        assertEquals("1", ((TextView) app.find("txtFreetetValue")).getText().toString());
        JsonObject texts = save("invoice", 1).getAsJsonObject("texts");
        assertEquals("Website", text(texts.getAsJsonObject("default"), "title"));
        assertEquals("30 days net", text(texts.getAsJsonObject("default"), "conditions"));
        assertEquals("Payable at once", text(texts.getAsJsonObject("3"), "conditions"));
        // Only the edited variant is stored next to the default texts, so there are two entries.
        assertEquals(2, texts.size());
        JsonObject free = stored("invoice", 1).getAsJsonArray("freetexts").get(0).getAsJsonObject();
        assertEquals("Paid in cash", text(free, "text"));
        // The y typed as 250 is stored as a number.
        assertEquals(250, free.get("y").getAsInt());
    }

    @Test
    public void aFreeTextWithAWrongFontSizeStaysOpenToBeCorrected() {
        customer();
        newInvoice();
        pickCustomer().back().tap("llFreetetWrapper").tap("floatingActionButtonSettings").tap("floatingActionButtonAdd");
        // A size of 10.5 is refused and the free text's screen stays open, so the size field can
        // be typed again.
        app.type("etFreeText", "Paid in cash").type("etSize", "10.5").tap("action_save");
        app.type("etSize", "10").tap("action_save").awaitText("Paid in cash").back();
        // Only the whole size typed afterwards is stored as font_size.
        assertEquals(10, save("invoice", 1).getAsJsonArray("freetexts").get(0).getAsJsonObject().get("font_size").getAsInt());
    }
}
