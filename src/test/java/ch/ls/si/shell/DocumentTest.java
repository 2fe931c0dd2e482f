package ch.ls.si.shell;

import android.widget.TextView;

import ch.ls.host.AppDriver;
import ch.ls.host.DocumentEndpoints;
import ch.ls.si.controller.SINavigationActivity;
import ch.ls.si.view.document.edit.document.EditDocumentFragment;

import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;

import org.robolectric.annotation.Config;

/** Logs in, creates a customer and works the document editor's screens, for the editor's tests. */
@Config(qualifiers = "h1000dp")
public abstract class DocumentTest extends AppTest {

    static final String FULL = "full@example.ch";
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /** Logs in and creates the customer Muster AG (addresses in Zurich and Luzern, contact Hans Muster) on the dashboard. */
    AppDriver customer() {
        login(FULL, "Full-2024").tap("OK").tap("btnAddCustomers").await("the next number", 15000, () -> ((TextView) app.find("etNumberValue")).length() > 0);
        app.type("etNameValue", "Muster AG").tap("llAddressesWrapper").tap("floatingActionButtonAdd");
        app.type("etStreetValue", "Bahnhofstrasse").type("etCodeValue", "8001").type("etCityValue", "Zurich").tap("action_save");
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonAdd");
        app.type("etStreetValue", "Seestrasse").type("etCodeValue", "6000").type("etCityValue", "Luzern").tap("action_save").back();
        app.tap("llContactsWrapper").tap("floatingActionButtonAdd");
        app.type("etNameValue", "Hans").type("etSurnameValue", "Muster").type("etEmailValue", "hans@muster.ch").tap("action_save").back();
        return app.tap("action_save").awaitText("Customers");
    }

    /** Opens a new invoice from the invoices' list and waits for its defaults. */
    AppDriver newInvoice() {
        app.drawer("Receivables").drawer("Invoices");
        return create("addFloatingActionButton");
    }

    /** Taps the button that opens a new document and waits for its defaults and its layout's name. */
    AppDriver create(String button) {
        return app.tap(button).await("the defaults", 15000, () -> screen() instanceof EditDocumentFragment && editor().getDocument().isComplete()
                && "Classic".contentEquals(((TextView) app.find("txtLayoutValue")).getText()));
    }

    /** Picks Muster AG as the document's customer (a tap before the customers are in only asks to wait). */
    AppDriver pickCustomer() {
        app.tap("llCustomerWrapper").await("the customers", 15000, () -> app.tap("llNameWrapper").texts().contains("Muster AG (1)"));
        return app.tap("Muster AG (1)").back();
    }

    /** Adds an empty service position from the editor's positions and goes back to the editor. */
    AppDriver addPosition(String name, String amount, String price) {
        app.tap("llPositionsWrapper").tap("floatingActionButtonSettings").tap("floatingActionButtonAdd").tap("Service").tap("Empty position");
        return app.type("etNameValue", name).type("etAmountValue", amount).type("etCostValue", price).tap("action_save").back();
    }

    /** Creates invoice no. 1 for Muster AG with 3 hours of consulting at 120 and waits for the list. */
    AppDriver invoice() {
        customer();
        newInvoice();
        pickCustomer().back();
        addPosition("Consulting", "3", "120").tap("action_save");
        return app.awaitText("389.16 CHF");
    }

    Object screen() {
        return ((SINavigationActivity) app.current()).getFragStack().topBackStack();
    }

    EditDocumentFragment editor() {
        return (EditDocumentFragment) screen();
    }

    /** Saves the document and waits until the stand-in has it and the editor has closed. */
    JsonObject save(String type, int id) {
        app.tap("action_save").await("the saved " + type, 15000, () -> stored(type, id) != null && !(screen() instanceof EditDocumentFragment));
        return stored(type, id);
    }

    static JsonObject stored(String type, int id) {
        return DocumentEndpoints.stored(FULL, type, id);
    }

    static String text(JsonObject o, String key) {
        return o.get(key).getAsString();
    }
}
