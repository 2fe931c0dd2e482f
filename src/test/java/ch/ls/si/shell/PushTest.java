/*
 * Tests push notifications: each test logs in, sends a push with a JSON payload through the
 * driver, and checks which fragment tops SINavigationActivity's stack or which account is current.
 * invoice() stores a one-page invoice for the full account before login and returns the id that
 * the payloads name. awaitDashboard covers the pushes that end on the dashboard after the app
 * restarts at its splash.
 */
package ch.ls.si.shell;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ls.host.ClientEndpoints;
import ch.ls.host.DocumentEndpoints;
import ch.ls.si.controller.SINavigationActivity;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.view.client.summary.ClientSummaryFragment;
import ch.ls.si.view.document.preview.NonrecurringInvoicePreviewFragment;
import ch.ls.si.view.landing_page.DashboardFragment;

import org.junit.Test;

/** Push notifications: the app is left, a push is tapped, and the app opens what it names. */
public class PushTest extends AppTest {

    private static final String FULL = "full@example.ch";

    private static int invoice() {
        // Stores a one-page invoice and returns its id, so a push can name exactly that document.
        return DocumentEndpoints.store(FULL, "invoice", "{\"client_id\": 1, \"client_name\": \"Muster AG\", \"number\": \"1001\", "
                + "\"date\": \"2024-03-01\", \"currency\": \"CHF\", \"totalamount\": 120.5, \"pages\": 1, \"status\": 1}");
    }

    private Object screen() {
        // Returns Object because callers only test it with instanceof.
        return ((SINavigationActivity) app.current()).getFragStack().topBackStack();
    }

    /** Waits for the app, restarted at its splash, to show the dashboard again. */
    private void awaitDashboard() {
        // Waits for the activity first, so the cast in screen() holds while the dashboard is
        // awaited.
        app.awaitActivity(SINavigationActivity.class).await("the dashboard", 15000, () -> screen() instanceof DashboardFragment);
    }

    @Test
    public void aDocumentsPushOpensItsPreview() {
        int id = invoice();
        login(FULL, "Full-2024").tap("OK").push("Invoice 1001 was paid", "{\"event_id\": 2, \"type\": \"invoice\", \"id\": " + id + "}");
        app.awaitActivity(SINavigationActivity.class).awaitText("Invoice");
        assertTrue(screen() instanceof NonrecurringInvoicePreviewFragment);
        // the stand-in serves the page of that document only
        final ViewPager pages = (ViewPager) app.find("vpViewPager");
        // Waits for the pager to hold one page whose image has loaded.
        app.await("the page", 15000, () -> pages.getChildCount() == 1 && ((ImageView) pages.getChildAt(0)).getDrawable() != null);
        // a second push while the app runs opens its document too, and nothing comes after it
        app.push("Invoice 1001 was paid", "{\"event_id\": 2, \"type\": \"invoice\", \"id\": " + id + "}").awaitActivity(SINavigationActivity.class).awaitText("Invoice").settle(1000);
        assertTrue(screen() instanceof NonrecurringInvoicePreviewFragment);
    }

    @Test
    public void aCustomersPushOpensItsSummary() {
        login(FULL, "Full-2024").tap("OK");
        // Waits for the form to fill its number field before typing the name.
        app.tap("btnAddCustomers").await("the next number", 15000, () -> ((TextView) app.find("etNumberValue")).length() > 0);
        app.type("etNameValue", "Muster AG").tap("llAddressesWrapper").tap("floatingActionButtonAdd");
        // Saves the address and returns to the customer form, which is then saved itself.
        app.type("etStreetValue", "Bahnhofstrasse").type("etCodeValue", "8001").type("etCityValue", "Zurich").tap("action_save").back();
        app.tap("action_save").awaitText("Customers");
        // The customer's id comes from the stored record, so the push names the customer just
        // created.
        int id = ClientEndpoints.stored(FULL).get(0).get("id").getAsInt();
        // This payload holds only event_id and id, with no type.
        app.push("Reminder for Muster AG", "{\"event_id\": 6, \"id\": " + id + "}").awaitActivity(SINavigationActivity.class);
        app.awaitText("Documents");
        assertTrue(screen() instanceof ClientSummaryFragment);
        assertEquals("Muster AG", ((TextView) app.find("txtCompanyName")).getText().toString());
    }

    @Test
    public void aPushForAnotherStoredAccountSwitchesToItAtTheSplash() {
        int id = invoice();
        // The full account is logged in and left, so it stays stored when the second account logs
        // in.
        login(FULL, "Full-2024").close();
        login("limited@example.ch", "Limited-2024").tap("OK");
        // The payload's user_id is the full account's, which the assertions below expect as
        // current.
        app.push("Invoice 1001 was paid", "{\"user_id\": 101, \"event_id\": 2, \"type\": \"invoice\", \"id\": " + id + "}");
        app.awaitText("Your account has been switched to Fabienne Full.").tap("OK");
        // the handler keeps the account alone, so no preview opens
        awaitDashboard();
        // The current profile is now the account the push named, and it has a token.
        assertEquals(101, UserProfileManager.getInstance().getCurrent().getId());
        assertTrue(UserProfileManager.getInstance().getCurrent().hasToken());
    }

    @Test
    public void aPushForAnAccountNotStoredOrAnUnknownEventOpensTheDashboard() {
        int id = invoice();
        // No stored account has user_id 999, so the app asks to log in again instead of opening
        // the document.
        login(FULL, "Full-2024").tap("OK").push("Hello", "{\"user_id\": 999, \"event_id\": 2, \"type\": \"invoice\", \"id\": " + id + "}");
        app.awaitText("You are logged in with a different user. Please log in again.").tap("OK");
        awaitDashboard();
        // The account logged in before the push stays current.
        assertEquals(101, UserProfileManager.getInstance().getCurrent().getId());
        // event 3 is none of the push events
        app.push("Hello", "{\"event_id\": 3, \"type\": \"invoice\", \"id\": " + id + "}");
        awaitDashboard();
        // No dialog with an OK button appears for the unknown event.
        assertFalse(app.texts().contains("OK"));
    }
}
