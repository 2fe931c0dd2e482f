/*
 * Tests the editor's positions and the edits made from a document's preview, through the screens
 * and the stored JSON. The first test builds its own catalog before opening the invoice; the
 * others start from customer() and pickCustomer() or from invoice() of DocumentTest. Each position
 * is added from the positions screen through the settings button, the add button and a kind chosen
 * from a menu. The checks read the stored positions, their count and the totals, where the total
 * is 1.081 times the net of the priced positions.
 */
package ch.ls.si.shell;

import static org.junit.Assert.*;

import android.widget.TextView;

import ch.ls.host.CatalogEndpoints;
import ch.ls.si.view.no_swipe.CatalogsTabHostFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;

/** The document editor's positions, and a document edited and duplicated from its preview. */
public class DocumentPositionsTest extends DocumentTest {

    @Test
    public void addsPositionsFromTheCatalogAndEmptyOnesWithTheirChecksAndTheTotalFollows() {
        // Two services are created in the catalog first, so that the position picker has items to
        // choose from.
        customer().tap("btnServices");
        for (String name : new String[]{"Design", "Hosting"}) {
            // The article number field is filled by the app with the next number; typing before it
            // arrives would race with it.
            app.tap("floatingActionButtonService").await("the next number", 15000, () -> ((TextView) app.find("etArticleNumberValue")).length() > 0);
            app.type("etNameValue", name).type("etCostunitValue", "100").tap("Save");
            // Waits both for the return to the catalog list and for the item to be stored under
            // the account, so that the next round opens a fresh form.
            app.await("the saved item", 15000, () -> screen() instanceof CatalogsTabHostFragment
                    && CatalogEndpoints.stored(FULL).stream().anyMatch(item -> name.equals(text(item, "name"))));
        }
        newInvoice();
        pickCustomer().back().tap("llPositionsWrapper").tap("floatingActionButtonSettings").tap("floatingActionButtonAdd");
        // The add menu first asks for the kind, then offers product or service.
        assertEquals(Arrays.asList("Product or service", "Product", "Service"), app.texts().subList(0, 3));
        app.tap("Service").tap("From catalog");
        // Both catalog items are selected and added at once; the positions list then shows them.
        app.awaitText("Hosting").tap("Design").tap("Hosting").tap("action_add").awaitText("Hosting");
        // an item from the catalog comes without a quantity
        app.tap("Hosting").type("etAmountValue", "2").awaitText("Save").tap("action_save");
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonAdd").tap("Service").tap("Empty position");
        // Clearing the name and moving the focus away shows the name's error at once.
        app.type("etNameValue", "").focus("etAmountValue");
        assertEquals("The name must not be empty.", String.valueOf(((TextView) app.find("etNameValue")).getError()));
        // "two" and "5o" are not numbers, so the amount and the price get errors.
        app.type("etNameValue", "Support").type("etAmountValue", "two").type("etCostValue", "5o");
        // The fields are kept before saving, because after saving the screen returns to the list
        // and their errors are read from these views.
        TextView amount = (TextView) app.find("etAmountValue"), price = (TextView) app.find("etCostValue");
        app.tap("action_save").awaitText("Support");
        assertEquals("Wrong format of amount.", String.valueOf(amount.getError()));
        assertEquals("Wrong format of cost.", String.valueOf(price.getError()));
        app.back();
        // Design, Hosting and Support make three positions.
        assertEquals("3", ((TextView) app.find("txtPositionsValue")).getText().toString());
        JsonArray positions = save("invoice", 1).getAsJsonArray("positions");
        // the wrong numbers left the support's amount and price as they were: 1 and 0
        assertEquals(1, positions.get(2).getAsJsonObject().get("amount").getAsInt());
        assertEquals(0, positions.get(2).getAsJsonObject().get("cost").getAsInt());
        // 216.20 = 2 × 100 × 1.081, so only Hosting adds to the total; Design without a quantity
        // and Support at price 0 add nothing.
        app.awaitText("216.20 CHF");
    }

    @Test
    public void addsTextPositionsPageBreaksHeadersAndSubtotalsReordersAndDeletesThem() {
        customer();
        newInvoice();
        pickCustomer().back();
        // The text position is added under Product, with its description typed in a separate
        // input.
        addPosition("Consulting", "3", "120").tap("llPositionsWrapper").tap("floatingActionButtonSettings").tap("floatingActionButtonAdd").tap("Product").tap("Text position");
        app.tap("Description").type("etInput", "Delivered in spring").back().tap("action_save");
        // A page break, a header and a subtotal are added under Service, each appended in turn.
        for (String kind : new String[]{"Page break", "New header", "Subtotal"})
            app.tap("floatingActionButtonSettings").tap("floatingActionButtonAdd").tap("Service").tap(kind);
        // The list groups the positions under Services and Products headings.
        assertEquals(Arrays.asList("Services", "Consulting", "Page break", "POSITIONS", "SUBTOTAL", "Products", "Delivered in spring"), app.texts().subList(0, 7));
        // in reorder mode a row is dragged by its handle and deleted by its button
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonEdit").drag("icDrag", "Consulting", "SUBTOTAL");
        // The first delete button removes the page break, which the list then no longer shows.
        app.tap("icDelete").tap("Yes").tap("floatingActionButtonSettings");
        assertEquals(Arrays.asList("Services", "POSITIONS", "SUBTOTAL", "Consulting", "Products"), app.texts().subList(0, 5));
        app.back();
        JsonObject invoice = save("invoice", 1);
        StringBuilder kinds = new StringBuilder();
        for (JsonElement p : invoice.getAsJsonArray("positions"))
            kinds.append(p.getAsJsonObject().get("displaytype").getAsInt());
        // The loop appends each stored position's displaytype, so four digits mean four positions
        // are left after the delete.
        assertEquals("4502", kinds.toString());
        // With no page break left, the document has one page.
        assertEquals(1, invoice.get("pages").getAsInt());
        // Only Consulting is priced: 3 × 120 × 1.081 = 389.16.
        assertEquals(389.16, invoice.get("totalamount").getAsDouble(), 0.001);
    }

    @Test
    public void editsAnInvoiceFromThePreview() {
        invoice().tap("Muster AG").tap("floatingActionButtonSettings").tap("floatingActionButtonEdit");
        // The fields are changed only once the invoice has fully loaded in the editor.
        app.await("the invoice", 15000, () -> editor().getDocument().isComplete()).tap("llContentWrapper").type("etArticleNumberValue", "1001").back();
        app.tap("llPositionsWrapper").tap("Consulting").type("etAmountValue", "4").awaitText("Save").tap("action_save").back();
        // The preview shows the new number in its own form, without the period.
        app.tap("action_save").awaitText("No 1001");
        // With 4 hours the list's total becomes 4 × 120 × 1.081 = 518.88.
        app.back().awaitText("518.88 CHF");
        assertTrue(app.texts().contains("No. 1001 | " + LocalDate.now().format(SHOWN)));
        assertEquals(4, stored("invoice", 1).getAsJsonArray("positions").get(0).getAsJsonObject().get("amount").getAsInt());
    }

    @Test
    public void duplicatesAnInvoiceFromThePreviewWithANewNumber() {
        // Duplicate starts from the saved invoice no. 1.
        invoice().tap("Muster AG").tap("floatingActionButtonSettings").tap("floatingActionButtonDuplicate");
        // the editor shows the copy once the new number has come
        app.await("the new number", 15000, () -> editor().getDocument().getNumber().equals("2")).awaitText("Muster AG").awaitText("New invoice");
        // The copy is stored under the next id, 2.
        save("invoice", 2);
        app.back().awaitText("No. 2 | " + LocalDate.now().format(SHOWN));
        JsonArray positions = stored("invoice", 2).getAsJsonArray("positions");
        // The copy's positions equal the original's, element for element.
        assertEquals(stored("invoice", 1).getAsJsonArray("positions"), positions);
        assertEquals(389.16, stored("invoice", 2).get("totalamount").getAsDouble(), 0.001);
    }
}
