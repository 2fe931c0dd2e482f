/*
 * Tests the receivables screens with documents stored on the endpoints before login: the
 * dashboard's sums, the invoice and delivery note tabs, status changes and the preview. store()
 * builds a document's JSON from a few values, storedStatus() reads a status back after a change,
 * and currentTab() reads the title of the selected tab. Tests check the visible texts, the top
 * fragment of SINavigationActivity's stack, and the stored records.
 */
package ch.ls.si.shell;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import ch.ls.host.DocumentEndpoints;
import ch.ls.si.controller.SINavigationActivity;
import ch.ls.si.view.document.tab.host.InvoicesTabHostFragment;
import ch.ls.si.view.document.tab.host.ReceiptsTabHostFragment;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The receivables: the dashboard's overview, the document lists, status changes and previews. */
public class ReceivablesTest extends AppTest {

    private static final String FULL = "full@example.ch";

    /** Stores a document of two pages in the stand-in, in the shape that the app sends it. */
    private static int store(String email, String type, String number, String client, int status, String total) {
        // The total is split at its blank: "120.5 CHF" gives totalamount 120.5 and currency CHF,
        // so a total without a blank fails with an index out of bounds.
        return DocumentEndpoints.store(email, type, "{\"client_id\": 1, \"client_name\": \"" + client + "\", \"number\": \"" + number
                + "\", \"date\": \"2024-03-01\", \"currency\": \"" + total.split(" ")[1] + "\", \"totalamount\": " + total.split(" ")[0]
                + ", \"pages\": 2, \"status\": " + status + "}");
    }

    private int storedStatus(String type, int id) {
        // Reads the status stored for one document of the full account, for waits after a change.
        return DocumentEndpoints.stored(FULL, type, id).get("status").getAsInt();
    }

    private Object screen() {
        return ((SINavigationActivity) app.current()).getFragStack().topBackStack();
    }

    private String currentTab() {
        // Finds the activity's tab host by its platform id and returns the label of the selected
        // tab's title view.
        TabHost tabs = (TabHost) app.current().findViewById(android.R.id.tabhost);
        return ((TextView) tabs.getCurrentTabView().findViewById(android.R.id.title)).getText().toString();
    }

    @Test
    public void theOverviewSumsEachTypeByStatusAndCurrencyAndARowOpensThatTab() {
        // Two invoices with status 1 make "2 Sent", in different currencies, next to one draft
        // invoice and one draft delivery note.
        store(FULL, "invoice", "1001", "Muster AG", 1, "120.5 CHF");
        store(FULL, "invoice", "1002", "Euro SA", 1, "50 EUR");
        store(FULL, "invoice", "1003", "Entwurf AG", 7, "80 CHF");
        store(FULL, "receipt", "4001", "Liefer AG", 7, "30 CHF");
        login(FULL, "Full-2024").tap("OK").tap("btnInvoicingAndOffering").awaitText("2 Sent");
        // Sums are kept by currency: only the CHF total of the sent invoices shows until EUR is
        // chosen.
        assertTrue(app.texts().containsAll(Arrays.asList("120.50 CHF", "0 Paid", "1 Draft", "80.00 CHF")));
        app.tap("EUR").awaitText("50.00 EUR");
        assertFalse(app.texts().contains("120.50 CHF"));

        // The row opens the invoices tab host on its Sent tab, which lists both sent invoices and
        // not the draft.
        app.tap("2 Sent").awaitText("Euro SA").awaitText("Muster AG");
        assertTrue(screen() instanceof InvoicesTabHostFragment);
        assertEquals("Sent", currentTab());
        assertFalse(app.texts().contains("Entwurf AG"));

        // a delivery note's tabs are its model's statuses, another path to the tab
        app.back().tap("btnDeliveryNotes").awaitText("30.00 CHF").tap("1 Draft").awaitText("Liefer AG");
        // The Draft row of the delivery notes opens their own tab host on its Draft tab.
        assertTrue(screen() instanceof ReceiptsTabHostFragment);
        assertEquals("Draft", currentTab());
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void aTabListsItsStatusPageByPageAndTheSearchFiltersThem() {
        store(FULL, "invoice", "1001", "Muster AG", 7, "10 CHF");
        // Eleven more drafts make twelve, more than one page of ten.
        for (int i = 2; i <= 12; i++) store(FULL, "invoice", String.valueOf(1000 + i), "Beispiel GmbH", 7, i + " CHF");
        store(FULL, "invoice", "1013", "Offen AG", 1, "13 CHF");
        store(FULL, "invoice", "1014", "Mahn AG", 4, "14 CHF");
        login(FULL, "Full-2024").tap("OK").drawer("Receivables").drawer("Invoices");
        // ten a page: the rows shown at once ask for the second page
        app.awaitText("No. 1012 | 01.03.2024").awaitText("No. 1001 | 01.03.2024");
        assertEquals("Draft", currentTab());
        assertFalse(app.texts().contains("Offen AG"));

        app.tap("Paid").awaitText("Nothing to show");
        app.tap("Sent").awaitText("Offen AG");
        // The Sent tab shows its invoice and not the empty text.
        assertFalse(app.texts().contains("No invoices to show"));
        // one tab for every reminder level
        app.tap("Reminder").awaitText("Mahn AG");
        app.tap("Draft").awaitText("No. 1001 | 01.03.2024").tap("action_search").type("search_src_text", "Muster");
        // Waits until a non-matching draft leaves the list, then checks only the searched customer
        // remains.
        app.await("the search", 15000, () -> !app.texts().contains("No. 1002 | 01.03.2024"));
        assertTrue(app.texts().contains("Muster AG"));
        assertFalse(app.texts().contains("Beispiel GmbH"));
    }

    @Test
    public void aStatusChangeFromTheListOrThePreviewMovesTheDocument() {
        int id = store(FULL, "invoice", "1001", "Muster AG", 1, "120.5 CHF");
        login(FULL, "Full-2024").tap("OK").drawer("Receivables").drawer("Invoices").tap("Sent").awaitText("Muster AG");
        // The row's button opens the status dialog without opening the preview.
        app.tap("txtBackButtonSecond").awaitText("Change status to").tap("Paid");
        // Paid stores status 2 and empties the Sent tab.
        app.await("the stored status", 15000, () -> storedStatus("invoice", id) == 2).awaitText("Nothing to show");
        app.tap("Paid").awaitText("Muster AG");
        assertEquals("Paid", ((TextView) app.find("txtRightSubtitle")).getText().toString());

        app.tap("Muster AG").tap("floatingActionButtonSettings").tap("floatingActionButtonChangeStatus");
        app.awaitText("Change status to").tap("First reminder");
        // First reminder stores status 3; the wait also needs the dialog to be gone.
        app.await("the stored status", 15000, () -> storedStatus("invoice", id) == 3 && !app.texts().contains("Change status to"));
        app.back().back().tap("btnInvoicingAndOffering").awaitText("1 Reminder");
        // The dashboard now counts the invoice under Reminder, with no sent or paid invoices left.
        assertTrue(app.texts().containsAll(Arrays.asList("0 Sent", "0 Paid", "120.50 CHF")));
    }

    @Test
    public void thePreviewShowsThePagesAndTheMenuThePermissionsAllow() {
        // Documents of the limited account, whose permissions decide the preview's menu.
        store("limited@example.ch", "invoice", "1001", "Muster AG", 7, "120.5 CHF");
        store("limited@example.ch", "receipt", "4001", "Liefer AG", 1, "30 CHF");
        login("limited@example.ch", "Limited-2024").tap("OK").drawer("Receivables").drawer("Invoices").awaitText("Muster AG").tap("Muster AG");
        final ViewPager pages = (ViewPager) app.find("vpViewPager");
        // Both pages of the two-page invoice must be in the pager with their images loaded.
        app.await("both pages", 15000, () -> pages.getChildCount() == 2
                && ((ImageView) pages.getChildAt(0)).getDrawable() != null && ((ImageView) pages.getChildAt(1)).getDrawable() != null);
        // With two pages the page indicator is visible.
        assertEquals(View.VISIBLE, app.find("pageIndicator").getVisibility());
        assertTrue(app.texts().containsAll(Arrays.asList("No 1001", "Change status", "Send", "PDF", "Duplicate", "Edit", "Payments")));

        // delivery notes: the account may view and add them, but neither edit nor manage
        app.back().drawer("Delivery notes").awaitText("Liefer AG").tap("Liefer AG").awaitText("No 4001");
        // The delivery note's preview offers PDF, Duplicate and Edit, but not the status change,
        // sending or payments.
        assertTrue(app.texts().containsAll(Arrays.asList("PDF", "Duplicate", "Edit")));
        assertFalse(app.texts().contains("Change status"));
        assertFalse(app.texts().contains("Send"));
        assertFalse(app.texts().contains("Payments"));
    }
}
