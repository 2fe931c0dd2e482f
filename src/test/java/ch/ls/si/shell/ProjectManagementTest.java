/*
 * Drives the project management screens through the UI: projects, cost units, customer reporting,
 * efforts, expenses and form checks. Each test logs in through dashboard(), creates data through
 * the screens, then checks the visible texts and the records that stored() reads back for the same
 * account. The expanded flag is state shared by calls within one test, so entry() unfolds the
 * drawer group only on its first call. Waits go through awaitScreen or app.await with a 15-second
 * limit, polling a condition on the top fragment of the activity's fragment stack.
 */
package ch.ls.si.shell;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TabHost;

import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.core.tabs.TabHostFragment;
import ch.ls.host.AppDriver;
import ch.ls.host.ProjectEndpoints;
import ch.ls.si.controller.ClientsInvoicingStickyListFragment;
import ch.ls.si.controller.SINavigationActivity;
import ch.ls.si.view.cost_group.costunit.CostUnitPagerFragment;
import ch.ls.si.view.cost_group.panel.client.ClientEndlessTabHostFragment;
import ch.ls.si.view.no_swipe.CostUnitsTabHostFragment;
import ch.ls.si.view.no_swipe.ProjectsTabHostFragment;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The project management's jobs from the dashboard's tile and the drawer's Projects, Cost units
 * and Customers (reporting); a phone tall enough for a page of rows.
 */
@Config(qualifiers = "h900dp")
public class ProjectManagementTest extends AppTest {

    /**
     * The account that dashboard() logs in with and whose records stored() reads, so what the
     * screens save and what the assertions read belong to the same user.
     */
    private static final String USER = "full@example.ch";
    /**
     * JUnit 4 makes a new instance for each test method, so every test starts with the group
     * folded and its first entry() call unfolds it.
     */
    private boolean expanded;

    private static List<JsonObject> stored(String kind) {
        // Returns the records of one kind stored for USER, such as "projects", "costunits",
        // "assigns" or "expenses", and tests pick them by index.
        return ProjectEndpoints.stored(USER, kind);
    }

    private static String text(JsonObject o, String key) {
        // Gson's get returns null for an absent key, so a missing key fails here with a
        // NullPointerException instead of yielding a value.
        return o.get(key).getAsString();
    }

    /** The record's values of these keys, separated by blanks. */
    private static String values(JsonObject o, String... keys) {
        // Joins the values in key order: keys name and status on a record holding Internal and 2
        // give "Internal 2", so one assertEquals checks several fields at once.
        StringBuilder b = new StringBuilder();
        for (String key : keys)
            b.append(b.length() > 0 ? " " : "").append(text(o, key));
        return b.toString();
    }

    private AppDriver dashboard() {
        // Logs in as USER and taps OK, leaving the driver on the dashboard that every test starts
        // from.
        return login(USER, "Full-2024").tap("OK");
    }

    /** Opens an entry of the drawer's Project management group, which the first call unfolds. */
    private AppDriver entry(String name) {
        // The group's entry is tapped only while the flag is false, so the second and later calls
        // go straight to the named entry.
        if (!expanded)
            app.drawer("Project management");
        expanded = true;
        return app.drawer(name);
    }

    /** Creates a cost unit from the cost units list, back on the list. */
    private void costUnit(String name) {
        // Waits for the form title before typing so the name field exists when etNameValue is
        // typed into.
        app.tap("addFloatingActionButton").awaitText("New cost unit");
        app.type("etNameValue", name).tap("action_save");
        // Ends only once the cost units tab host is on top and lists the name, so the caller
        // continues from the list.
        awaitScreen(CostUnitsTabHostFragment.class).awaitText(name);
    }

    /** Opens the add form of the shown panel (efforts or expenses) from its menu button. */
    private AppDriver add(String title) {
        // The settings button first opens the panel's menu; the add button is only tapped after
        // it.
        return app.tap("floatingActionButtonSettings").tap("floatingActionButtonAdd").awaitText(title);
    }

    /** Deletes the panel's only row in its delete mode, after asking. */
    private void deleteRow(String empty) {
        // No row is picked before icDelete, so this fits a panel that holds one row; it waits for
        // the panel's empty text as proof of the deletion.
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonDeleteMultiple").tap("icDelete").tap("Yes").awaitText(empty);
    }

    private UIBaseFragment screen() {
        // The cast needs the current activity to be SINavigationActivity, otherwise it throws
        // ClassCastException.
        return ((SINavigationActivity) app.current()).getFragStack().topBackStack();
    }

    private AppDriver awaitScreen(Class<? extends UIBaseFragment> type) {
        // Polls up to 15000 ms until the top fragment is of the given type, naming the wait by the
        // class's simple name.
        return app.await(type.getSimpleName(), 15000, () -> type.isInstance(screen()));
    }

    private static String month(LocalDate date) {
        // Formats the month header as the month name and four-digit year, in English whatever the
        // device locale is.
        return date.toString("MMMM yyyy", Locale.ENGLISH);
    }

    @Test
    public void theLandingRowsOpenTheirScreens() throws ReflectiveOperationException {
        // Books a 4-hour effort on a customer and creates a cost unit, so the landing rows have
        // something to show before each row is opened.
        dashboard();
        customer("Muster AG");
        entry("Customers").tap("Muster AG").awaitText("No assignments in this month");
        add("New effort").type("etHoursValue", "4").tap("action_save").awaitText("4:00 h");
        entry("Cost units").awaitText("Nothing to show");
        costUnit("Intern");
        app.drawer("Dashboard").tap("btnProjectManagement").awaitText("0 Pending");
        app.tap("0 Pending");
        // TabHostFragment's tab host is a private field, so reflection reads it to check which tab
        // the pending row selects.
        Field tabHost = TabHostFragment.class.getDeclaredField("mTabHost");
        tabHost.setAccessible(true);
        awaitScreen(ProjectsTabHostFragment.class).awaitText("Nothing to show");
        // Tapping "0 Pending" must land on the projects tab host with tab index 1 selected.
        assertEquals(1, ((TabHost) tabHost.get(screen())).getCurrentTab());
        // the Open tab loads its list too before the screen is left
        app.tap("Open").awaitText("Nothing to show").back().tap("btnCustomers").awaitText("4.0 h").tap("Muster AG");
        awaitScreen(ClientEndlessTabHostFragment.class).awaitText("4:00 h");
        // Each back returns to the project management landing page before the next row is tried.
        app.back().tap("btnCustomers").tap("Show all Customers");
        awaitScreen(ClientsInvoicingStickyListFragment.class).awaitText("Muster AG");
        // The cost unit shows "0.0 h" because the only effort was booked on the customer.
        app.back().tap("btnCostUnit").awaitText("0.0 h").tap("Intern");
        awaitScreen(CostUnitPagerFragment.class).awaitText("No assignments in this month");
        app.back().tap("btnCostUnit").tap("Show all Cost units");
        awaitScreen(CostUnitsTabHostFragment.class).awaitText("Intern");
    }

    @Test
    public void createsProjectsForACustomerAndSearchesThem() {
        dashboard();
        customer("Muster AG");
        entry("Projects").awaitText("Nothing to show");
        // With a customer stored, the add form opens instead of refusing, and it already shows the
        // customer.
        app.tap("addFloatingActionButton").awaitText("Muster AG");
        app.tap("llClientWrapper").tap("Muster AG (1)").back();
        app.type("etNameValue", "Website").type("etHourlyRateValue", "120").type("etMaximalEffortValue", "40").tap("action_save");
        awaitScreen(ProjectsTabHostFragment.class).awaitText("Website");
        JsonObject p = stored("projects").get(0);
        // The stored project holds the typed name, rate and estimate together with client_id 1 and
        // status 1.
        assertEquals("Website 1 120 40 1", values(p, "name", "client_id", "costperhour", "estimate", "status"));
        assertTrue(app.texts().contains("Muster AG"));
        project("Shop");
        app.tap("action_search").type("search_src_text", "Web");
        // Waits until the other project leaves the list, then checks that the match stays.
        app.await("the search", 15000, () -> !app.texts().contains("Shop"));
        assertTrue(app.texts().contains("Website"));
    }

    @Test
    public void editsAProjectFromItsPanelAndListsItByItsStatus() {
        dashboard();
        customer("Muster AG");
        entry("Projects");
        project("Website");
        app.tap("Website").awaitText("Efforts");
        // The options form shows the saved rate with two decimals, 120 as "120.00".
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonOptions").awaitText("120.00");
        app.type("etNameValue", "Webshop").type("etHourlyRateValue", "130").tap("llStatusWrapper").tap("Closed").back();
        app.awaitText("Closed").tap("action_save");
        // Waits until the record is saved and the activity has left edit mode, because neither
        // changes at the moment of the tap.
        app.await("the saved project", 15000, () -> "Webshop".equals(text(stored("projects").get(0), "name"))
                && !((SINavigationActivity) app.current()).isFragmentInEditMode());
        JsonObject p = stored("projects").get(0);
        // Picking Closed stores status 3 along with the new rate.
        assertEquals("130 3", values(p, "costperhour", "status"));
        // the panel takes the saved values: its title, and its settings opened again
        app.awaitText("Webshop").tap("floatingActionButtonSettings").tap("floatingActionButtonOptions").awaitText("130.00");
        assertTrue(app.texts().containsAll(Arrays.asList("Webshop", "Closed")));
        // Two backs return to the project list, whose first tab is now empty while the Closed tab
        // lists the project.
        app.back().back().awaitText("Nothing to show").tap("Closed").awaitText("Webshop");
    }

    @Test
    public void aPullRefreshesATabLoadedBeforeAnEdit() {
        dashboard();
        entry("Cost units").awaitText("Nothing to show");
        costUnit("Intern");
        app.tap("addFloatingActionButton").awaitText("New cost unit");
        app.type("etNameValue", "Office Admin").tap("llTypeWrapper").tap("Unproductive").back();
        app.awaitText("Unproductive").tap("action_save");
        app.await("the stored cost unit", 15000, () -> stored("costunits").size() == 2);
        // Loads the Unproductive tab now, before the edit.
        app.tap("Unproductive").awaitText("Office Admin");
        app.tap("Productive").tap("Intern").awaitText("No assignments in this month");
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonOptions").awaitText("Intern");
        app.tap("llTypeWrapper").tap("Unproductive").back();
        app.awaitText("Unproductive").tap("action_save");
        // Picking Unproductive stores status "2" on the first cost unit.
        app.await("the edited cost unit", 15000, () -> "2".equals(text(stored("costunits").get(0), "status")));
        // The tab still shows only Office Admin here, since it was loaded before the edit.
        app.back().tap("Unproductive").awaitText("Office Admin");
        // The pull on ptrListView reloads the tab, which now lists Intern as well.
        app.pull("ptrListView").awaitText("Intern");
    }

    @Test
    public void aCostUnitMovedToAnotherStatusLeavesItsTabForTheOther() {
        dashboard();
        entry("Cost units").awaitText("Nothing to show");
        costUnit("Intern");
        app.tap("Unproductive").awaitText("Nothing to show");
        app.tap("Productive").tap("Intern").awaitText("No assignments in this month");
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonOptions").awaitText("Intern");
        app.tap("llTypeWrapper").tap("Unproductive").back();
        app.awaitText("Unproductive").tap("action_save");
        app.await("the edited cost unit", 15000, () -> "2".equals(text(stored("costunits").get(0), "status")));
        app.back().awaitText("Nothing to show").tap("Unproductive").awaitText("Intern");
    }

    @Test
    public void theProjectPanelShowsEffortsAndExpensesByMonth() {
        dashboard();
        customer("Muster AG");
        // customer 1's effort this month stays off the project's (id 2: one sequence for both)
        entry("Customers").tap("Muster AG").awaitText("No assignments in this month");
        add("New effort").type("etHoursValue", "4").tap("action_save").awaitText("4:00 h");
        entry("Projects");
        project("Website");
        app.tap("Website").awaitText("No assignments in this month");
        // The left arrow moves the panel back one month, and its header must show that month.
        LocalDate before = LocalDate.now().minusMonths(1);
        app.tap("ivArrowLeft").awaitText(month(before)).awaitText("No assignments in this month");
        add("New effort").type("etHoursValue", "2").tap("action_save").awaitText("2:00 h");
        // Index 1 is the project's effort, after the customer's effort at index 0.
        JsonObject effort = stored("assigns").get(1);
        // Compares the year and month prefix of the stored date, then the type and type_id stored
        // for the project.
        assertEquals(before.toString("yyyy-MM") + " 1 2", text(effort, "date").substring(0, 7) + " " + values(effort, "type", "type_id"));
        // Back in this month the panel is empty, since the effort was booked one month earlier.
        app.tap("ivArrowRight").awaitText(month(LocalDate.now())).awaitText("No assignments in this month");
        app.tap("Expenses").awaitText("No expenses in this month");
        // Reopening the project starts again at this month, so the effort only shows after another
        // step left.
        app.back().tap("Website").awaitText("No assignments in this month").tap("ivArrowLeft").awaitText("2:00 h");
    }

    @Test
    public void createsAndEditsCostUnitsByStatus() {
        dashboard();
        entry("Cost units").awaitText("Nothing to show");
        app.tap("addFloatingActionButton").awaitText("New cost unit");
        app.type("etNameValue", "Internal").tap("llTypeWrapper").tap("Unproductive").back();
        app.awaitText("Unproductive").tap("action_save");
        app.await("the stored cost unit", 15000, () -> stored("costunits").size() == 1);
        // Picking Unproductive in the type field stores status 2.
        assertEquals("Internal 2", values(stored("costunits").get(0), "name", "status"));
        app.tap("Unproductive").awaitText("Internal").tap("Internal").awaitText("No assignments in this month");
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonOptions").awaitText("Internal");
        app.type("etNameValue", "Intern").tap("action_save");
        app.await("the edited cost unit", 15000, () -> "Intern".equals(text(stored("costunits").get(0), "name")));
        app.back().awaitText("Intern");
    }

    @Test
    public void createsEditsAndDeletesEffortsOnACostUnit() {
        dashboard();
        entry("Cost units");
        costUnit("Intern");
        app.tap("Intern").awaitText("No assignments in this month");
        add("New effort").tap("llActivityWrapper").awaitText("Development").tap("Development").back();
        // 1.25 hours shows as "1:15 h": the quarter hour becomes 15 minutes.
        app.type("etHoursValue", "1.25").type("etCommentValue", "Planning").tap("action_save").awaitText("1:15 h");
        JsonObject effort = stored("assigns").get(0);
        // Checks the hours, the cost unit as type 2 with type_id 1, the chosen activity and the
        // logged-in employee in one string.
        assertEquals("1.25 2 1 2 Development Fabienne Full", values(effort, "hours", "type", "type_id", "activity_id", "activity", "employee"));
        // The row is labelled by its activity; tapping it opens the edit form, which shows the
        // comment.
        app.tap("Development").awaitText("Planning");
        app.type("etHoursValue", "3").tap("action_save").awaitText("3:00 h");
        // Editing updates the same record at index 0 rather than adding a second one.
        assertEquals(3, stored("assigns").get(0).get("hours").getAsInt());
        deleteRow("No assignments in this month");
        assertTrue(stored("assigns").isEmpty());
    }

    @Test
    public void createsEditsAndDeletesExpensesOnAProject() {
        dashboard();
        customer("Muster AG");
        entry("Projects");
        project("Website");
        app.tap("Website").tap("Expenses").awaitText("No expenses in this month");
        // The form starts with the unit Piece, which is changed to Flat rate.
        add("New expense").awaitText("Piece").tap("llUnitWrapper").tap("Flat rate").back();
        app.tap("llCostTypeWrapper").tap("All prices including VAT").back();
        app.type("etArticleNumberValue", "A-1").type("etNameValue", "Hosting").type("etAmountValue", "2").type("etCostValue", "12.50");
        // The cost typed as 12.50 is shown as "Price: 12.50".
        app.type("etVatInPercentValue", "7.7").tap("action_save").awaitText("Price: 12.50");
        JsonObject expense = stored("expenses").get(0);
        // Flat rate is stored as unit 4 and the VAT choice as vat_included 1; type 1 with type_id
        // 2 matches the project's effort in the month test.
        assertEquals("A-1 Hosting 2 12.5 7.7 4 1 1 2", values(expense, "number", "name", "amount", "cost", "vat", "unit", "vat_included", "type", "type_id"));
        app.tap("Hosting").awaitText("Flat rate");
        // The list shows the edited amount with two decimals, 3 as "Amount: 3.00".
        app.type("etAmountValue", "3").tap("action_save").awaitText("Amount: 3.00");
        assertEquals(3, stored("expenses").get(0).get("amount").getAsInt());
        deleteRow("No expenses in this month");
        assertTrue(stored("expenses").isEmpty());
    }

    @Test
    public void aCustomersReportingShowsItsExpensesAndEfforts() {
        dashboard();
        customer("Muster AG");
        entry("Customers").awaitText("Muster AG").tap("Muster AG").awaitText("No assignments in this month");
        app.tap("Expenses").awaitText("No expenses in this month");
        add("New expense").type("etNameValue", "Travel").type("etAmountValue", "1").type("etCostValue", "80").tap("action_save");
        app.awaitText("Price: 80.00");
        // An expense on a customer is stored with type 4 and type_id 1.
        assertEquals("4 1", values(stored("expenses").get(0), "type", "type_id"));
        app.tap("Efforts").awaitText("No assignments in this month");
        // Reopening the customer and its Expenses tab shows the expense again.
        app.back().tap("Muster AG").awaitText("No assignments in this month").tap("Expenses").awaitText("Price: 80.00");
    }

    @Test
    public void theFormsRefuseWhatTheyCheck() {
        dashboard();
        entry("Projects").awaitText("Nothing to show");
        // Without any customer the add button shows this message instead of the form, and OK
        // leaves the list on top.
        app.tap("addFloatingActionButton").awaitText("A project must have at least one customer.").tap("OK");
        awaitScreen(ProjectsTabHostFragment.class);
        app.drawer("Dashboard");
        customer("Muster AG");
        entry("Projects").tap("addFloatingActionButton").awaitText("Muster AG");
        // "12x" is not a number, so saving shows a toast and stores no project.
        app.type("etNameValue", "Website").type("etHourlyRateValue", "12x").tap("action_save");
        assertEquals("Some values have a wrong format.", ShadowToast.getTextOfLatestToast());
        assertTrue(stored("projects").isEmpty());
        // Leaving the unsaved form asks first, and Yes leaves without saving.
        app.back().tap("Yes");
        entry("Customers").tap("Muster AG").awaitText("No assignments in this month");
        add("New effort").type("etHoursValue", "2,5h").tap("action_save");
        // The hours "2,5h" set an error on the field itself; getError returns a CharSequence,
        // hence String.valueOf.
        assertEquals("Wrong format of hours.", String.valueOf(((EditText) app.find("etHoursValue")).getError()));
        // Switching the type to Cost unit brings up this message, and the type then shows "None
        // selected".
        app.tap("llTypeWrapper").tap("Cost unit").awaitText("A cost must be assigned to a project, cost unit or customer.").tap("OK");
        app.awaitText("None selected").tap("action_save");
        // Saving with nothing selected is refused with a toast.
        assertEquals("You must select a project, cost unit or customer first.", ShadowToast.getTextOfLatestToast());
        // Neither refused save stored an effort.
        assertTrue(stored("assigns").isEmpty());
    }
}
