/*
 * Drives the catalog screens end to end: each test logs in through open, makes items with create
 * or newItem, then checks what the list, summary and editor show against the JSON that
 * CatalogEndpoints keeps for the user. All helpers share the app driver from AppTest, and each one
 * ends on a known screen so the next step can start there: create ends back on the tab host, and
 * screen reads the top of the activity's fragment stack to tell which screen is up. The stored
 * list is in creation order, so index 0 is the first item made.
 */
package ch.ls.si.shell;

import static org.junit.Assert.*;

import android.widget.TextView;

import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.host.AppDriver;
import ch.ls.host.CatalogEndpoints;
import ch.ls.si.controller.SINavigationActivity;
import ch.ls.si.model.service.UnitTypeService;
import ch.ls.si.view.catalog.summary.CatalogSummaryFragment;
import ch.ls.si.view.document.edit.document.EditDocumentFragment;
import ch.ls.si.view.no_swipe.CatalogsTabHostFragment;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CatalogTest extends AppTest {

    /**
     * The floating buttons for a new product or a new service; the button tapped sets the stored
     * type, as the product saved in createsAnItemWithTheNextNumber comes back with type 2.
     */
    private static final String PRODUCT = "floatingActionButtonProduct";
    private static final String SERVICE = "floatingActionButtonService";

    /** Logs in and opens the catalog from the dashboard's tile or the drawer. */
    private void open(String tile) {
        login("full@example.ch", "Full-2024").tap("OK");
        // A null tile takes the drawer path, Receivables then Catalog, so the same tests cover
        // both ways in.
        if (tile != null)
            app.tap(tile);
        else
            app.drawer("Receivables").drawer("Catalog");
    }

    /** Opens the new-item screen of this button and waits for its defaults. */
    private void newItem(String button) {
        // The article number field is empty until the defaults arrive, so a non-empty length is
        // the sign to go on; the wait gives up after 15 seconds.
        app.tap(button).await("the defaults", 15000, () -> ((TextView) app.find("etArticleNumberValue")).length() > 0);
    }

    /** Creates an item through the app and waits for the list. */
    private void create(String button, String name) {
        newItem(button);
        app.type("etNameValue", name).tap("Save");
        // Being back on the tab host is the sign that the save has finished.
        awaitScreen(CatalogsTabHostFragment.class);
    }

    private AppDriver awaitScreen(Class<? extends UIBaseFragment> type) {
        // Polls until the top fragment is of this type; the simple name only labels the wait.
        return app.await(type.getSimpleName(), 15000, () -> type.isInstance(screen()));
    }

    private UIBaseFragment screen() {
        // The cast fails if the current activity is not SINavigationActivity.
        return ((SINavigationActivity) app.current()).getFragStack().topBackStack();
    }

    /** The rows of the shown list, less its header. */
    private int rows() {
        // The count includes the header row, so a first page of ten items gives a count of 11 and
        // this returns 10.
        return ((PullToRefreshListView) app.find("ptrListView")).getRefreshableView().getCount() - 1;
    }

    private static List<JsonObject> stored() {
        return CatalogEndpoints.stored("full@example.ch");
    }

    @Test
    public void listsEachTypeInItsTabPagedSearchedAndOpensTheSummary() {
        open("btnServices");
        // Eleven services are one more than a page; the list is newest first, so Service 11 to
        // Service 2 fill page one and Service 1 is left for page two.
        for (int i = 1; i <= 11; i++)
            create(SERVICE, "Service " + i);
        create(PRODUCT, "Chair");
        app.awaitText("Service 9");
        // The product stays off the services tab.
        assertFalse(app.texts().contains("Chair"));
        // the second page comes when the first one is scrolled to its end
        assertEquals(10, rows());
        app.scroll("ptrListView").scroll("ptrListView").awaitText("Service 1");
        app.tap("Search").type("search_src_text", "Service 1");
        // "Service 1" also matches Service 10 and 11, so the wait is for Service 2 to go, which
        // shows the filter has run.
        app.await("the search", 15000, () -> !app.texts().contains("Service 2")).awaitText("Service 10");
        app.tap("Service 10");
        assertTrue(screen() instanceof CatalogSummaryFragment);
        app.back().tap("Products").awaitText("Chair");
    }

    @Test
    public void createsAnItemWithTheNextNumber() {
        open("btnProducts");
        create(PRODUCT, "Chair");
        newItem(PRODUCT);
        // One product exists, so the next article number is 2.
        assertEquals("2", ((TextView) app.find("etArticleNumberValue")).getText().toString());
        // Back closes the unit picker; Flat rate is stored as unit 4.
        app.tap("llUnitWrapper").tap("Flat rate").back();
        app.type("etNameValue", "Table").type("etCostunitValue", "120").tap("Save");
        awaitScreen(CatalogsTabHostFragment.class).awaitText("Table");
        assertTrue(app.texts().contains("120.00"));
        JsonObject table = stored().get(1);
        assertEquals("Table", table.get("name").getAsString());
        assertEquals(2, table.get("type").getAsInt());
        assertEquals(4, table.get("unit").getAsInt());
        // No VAT was typed, so 8.1 is the default that the new form filled in.
        assertEquals(8.1, table.get("vat").getAsDouble(), 0.001);
    }

    @Test
    public void editsAnItem() throws Exception {
        open(null);
        create(PRODUCT, "Chair");
        // The name field is focused before typing into it.
        app.awaitText("Chair").tap("Chair").tap("Edit").focus("etNameValue");
        // the editor that created it is closed and let go
        assertOnlyOpenScreens(UnitTypeService.class, "mCallback");
        app.type("etNameValue", "Armchair").type("etVatInPercentValue", "2.6").tap("Save");
        awaitScreen(CatalogSummaryFragment.class).awaitText("Armchair");
        assertTrue(app.texts().contains("2.6"));
        app.back().awaitText("Armchair");
        // The list row is renamed, not added.
        assertFalse(app.texts().contains("Chair"));
        assertEquals("Armchair", stored().get(0).get("name").getAsString());
        assertEquals(2.6, stored().get(0).get("vat").getAsDouble(), 0.001);
    }

    @Test
    public void theSummaryShowsADescriptionAddedByAnEdit() {
        open(null);
        create(PRODUCT, "Chair");
        // The description is typed on its own input screen; back returns to the editor with it.
        app.awaitText("Chair").tap("Chair").tap("Edit").tap("llDescriptionWrapper").type("etInput", "Oak with armrests").back();
        app.tap("Save");
        awaitScreen(CatalogSummaryFragment.class).awaitText("Oak with armrests");
    }

    @Test
    public void theSummaryShowsTheUnitAndDeletesAfterAsking() {
        open(null);
        create(PRODUCT, "Chair");
        // Piece is the unit a new product gets when none is picked.
        app.awaitText("Chair").tap("Chair").awaitText("Piece");
        app.tap("Delete").awaitText("Are you sure you want to delete this catalog item?");
        app.tap("Yes");
        // The list comes back before the row is gone, so the test waits for the name to disappear.
        awaitScreen(CatalogsTabHostFragment.class).await("the list without it", 15000, () -> !app.texts().contains("Chair"));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void createsAnInvoiceFromTheItem() {
        open("btnServices");
        create(SERVICE, "Consulting");
        app.awaitText("Consulting").tap("Consulting").tap("floatingActionButtonInvoice");
        EditDocumentFragment editor = (EditDocumentFragment) screen();
        // The new invoice's first position takes the item's name.
        assertEquals("Consulting", editor.getDocument().getPositions().get(0).getName());
    }

    @Test
    public void refusesAnEmptyNameAndTellsOfAWrongVatFormat() {
        open(null);
        newItem(PRODUCT);
        app.tap("Save");
        // The error is set on the name field itself, and nothing is stored.
        assertEquals("This field must not be empty.", String.valueOf(((TextView) app.find("etNameValue")).getError()));
        assertTrue(stored().isEmpty());
        app.type("etNameValue", "Chair").type("etVatInPercentValue", "8 %").tap("Save");
        // "8 %" is not a number, so a toast tells of the format.
        assertEquals("Wrong format of VAT in percent.", ShadowToast.getTextOfLatestToast());
        // the item is saved with the VAT it had
        awaitScreen(CatalogsTabHostFragment.class).awaitText("Chair");
        assertEquals(1, stored().size());
        assertEquals(8.1, stored().get(0).get("vat").getAsDouble(), 0.001);
    }

    @Test
    public void keepsThePriceOnAWrongFormatAndSavesAZeroVatUnchanged() {
        open(null);
        newItem(PRODUCT);
        app.type("etNameValue", "Chair").type("etCostunitValue", "120").type("etVatInPercentValue", "0").tap("Save");
        awaitScreen(CatalogsTabHostFragment.class).awaitText("Chair").tap("Chair").tap("Edit");
        // The price gets a bad value while the VAT stays at the 0 saved before.
        app.type("etCostunitValue", "12.5x").tap("Save");
        assertEquals("Wrong format of cost per unit.", ShadowToast.getTextOfLatestToast());
        // A VAT of 0 raises no format toast when the form is saved again.
        assertFalse(ShadowToast.showedToast("Wrong format of VAT in percent."));
        awaitScreen(CatalogSummaryFragment.class).awaitText("120.00");
        // The price stays at the 120 it had before the bad input.
        assertEquals(120, stored().get(0).get("cost_per_unit").getAsDouble(), 0.001);
    }
}
