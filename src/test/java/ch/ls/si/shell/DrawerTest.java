/*
 * Checks the navigation drawer: its groups and entries, the grey entries of an account that lacks
 * rights or a subscription feature, and the question asked before leaving an unsaved new customer.
 * Each test logs in, opens a group through the drawer and reads the screen on top of the
 * activity's fragment stack. entries() reads the titles of the drawer rows, so the class's taller
 * screen keeps every row present.
 */
package ch.ls.si.shell;

import static org.junit.Assert.*;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.si.controller.SINavigationActivity;
import ch.ls.si.view.client.edit.CreateClientFragment;
import ch.ls.si.view.document.tab.host.InvoicesTabHostFragment;
import ch.ls.si.view.landing_page.DashboardFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A phone tall enough for the drawer's groups and the entries of one group. */
@Config(qualifiers = "h900dp")
public class DrawerTest extends AppTest {

    @Test
    public void showsTheGroupsAndOpensAnEntry() {
        // Opening Receivables expands it, so its entries stand between it and Payables in the
        // list.
        login("full@example.ch", "Full-2024").tap("OK").drawer("Receivables");
        assertEquals(Arrays.asList("Dashboard", "Receivables", "Invoices", "Recurring invoices", "Offers",
                "Order confirmations", "Delivery notes", "Catalog", "Payables", "Project management", "Customers"), entries());
        // The drawer also shows the logged-in account's e-mail address.
        assertTrue(app.texts().contains("full@example.ch"));
        app.drawer("Invoices");
        assertTrue(screen() instanceof InvoicesTabHostFragment);
    }

    @Test
    public void entriesTheAccountLacksAreGreyAndSayWhy() {
        login("limited@example.ch", "Limited-2024").tap("OK").drawer("Receivables");
        // The grey is read from the app's resources, so the test follows its colour value.
        int grey = ContextCompat.getColor(app.current(), R.color.grey_400);
        assertNotEquals(grey, ((TextView) app.find("Invoices")).getCurrentTextColor());
        assertEquals(grey, ((TextView) app.find("Offers")).getCurrentTextColor());
        // A grey entry still opens, but only shows a permission message to confirm.
        app.drawer("Offers").awaitText("You don't have permission for that.").tap("OK");
        app.drawer("Project management").drawer("Projects");
        app.awaitText("This function is not available with your subscription package.");
        // A feature outside the subscription leaves the dashboard on top.
        assertTrue(screen() instanceof DashboardFragment);
    }

    @Test
    public void leavingAnUnsavedNewCustomerAsksFirst() {
        // The new customer's form is left unsaved by choosing Invoices from the drawer.
        login("full@example.ch", "Full-2024").tap("OK").tap("btnAddCustomers").drawer("Receivables").drawer("Invoices");
        // "No" keeps the form open.
        app.awaitText("Are you sure you want to discard your changes?").tap("No");
        assertTrue(screen() instanceof CreateClientFragment);
        // Choosing Invoices again and "Yes" discards the form and opens the list.
        app.drawer("Invoices").tap("Yes");
        assertTrue(screen() instanceof InvoicesTabHostFragment);
    }

    private UIBaseFragment screen() {
        return ((SINavigationActivity) app.current()).getFragStack().topBackStack();
    }

    /** The titles of the drawer's rows on screen, top to bottom. */
    private List<String> entries() {
        List<String> titles = new ArrayList<>();
        ViewGroup list = (ViewGroup) app.find("navigation_drawer");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row shows its title in txtTopLeft or, lacking that view, in txtLeftTitle;
            // whichever is found first is read.
            TextView title = row.findViewById(R.id.txtTopLeft) != null ? row.findViewById(R.id.txtTopLeft) : row.findViewById(R.id.txtLeftTitle);
            titles.add(title.getText().toString());
        }
        return titles;
    }
}
