package ch.ls.si.shell;

import static org.junit.Assert.*;

import ch.ls.host.AppDriver;
import ch.ls.host.DocumentEndpoints;
import ch.ls.host.PaymentEndpoints;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A document's jobs from its preview: payments, sending by e-mail and by post, the PDF; its workflow and payment options. */
public class DocumentActionsTest extends AppTest {

    private static final String FULL = "full@example.ch";

    /** Stores a sent invoice in the stand-in, in the shape that the app sends it. */
    private static int invoice(String number, String total) {
        return DocumentEndpoints.store(FULL, "invoice", "{\"client_id\": 1, \"client_name\": \"Muster AG\", \"number\": \"" + number
                + "\", \"date\": \"2024-03-01\", \"currency\": \"CHF\", \"totalamount\": " + total + ", \"status\": 1}");
    }

    /** Logs in and opens the sent invoice's preview. */
    private AppDriver preview() {
        return login(FULL, "Full-2024").tap("OK").drawer("Receivables").drawer("Invoices").tap("Sent").awaitText("Muster AG")
                .tap("Muster AG").awaitText("Payments");
    }

    private AppDriver payments() {
        return preview().tap("floatingActionButtonSettings").tap("floatingActionButtonPayments").awaitText("Nothing to show");
    }

    /** Registers a payment of the amount from the payments list, leaving the other rows as they are. */
    private AppDriver pay(String amount, String... rows) {
        app.tap("addFloatingActionButton").tap("Amount").type("etInput", amount).back();
        for (String row : rows)
            app.tap(row.split(":")[0]).tap(row.split(":")[1]).back();
        return app.tap("action_save").awaitText("Payments");
    }

    private int status(int id) {
        return DocumentEndpoints.stored(FULL, "invoice", id).get("status").getAsInt();
    }

    @Test
    public void paymentsMakeTheInvoicePartiallyPaidThenPaidInItsListAndTheOverview() {
        int id = invoice("1001", "120.5");
        payments();
        pay("50", "Type:Payment", "Payment method:Cash").awaitText("01.03.2024");
        assertEquals(11, status(id));
        JsonObject stored = PaymentEndpoints.stored(FULL).get(0);
        assertEquals("{\"note\":\"\",\"type\":1,\"keep_status\":0,\"channel\":1,\"date\":\"2024-03-01\",\"amount\":50,\"invoice_id\":1,\"id\":1}",
                stored.toString());
        app.back().back().tap("Partially paid").awaitText("Muster AG").tap("Muster AG").awaitText("Payments");
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonPayments").awaitText("01.03.2024");
        // the rest paid: the invoice is paid, in its tab and in the overview
        pay("70.50");
        assertEquals(2, status(id));
        app.back().back().tap("Paid").awaitText("Muster AG").back().tap("btnInvoicingAndOffering").awaitText("1 Paid");
        assertTrue(app.texts().containsAll(Arrays.asList("0 Partially paid", "120.50 CHF")));
    }

    @Test
    public void aPaymentOpensFromItsRowAndItsDeleteOpensTheInvoiceAgain() {
        int id = invoice("1001", "120.5");
        payments();
        pay("120.50").tap("01.03.2024").awaitText("120.50");
        assertTrue(app.texts().containsAll(Arrays.asList("Cash discount", "Bank transfer")));
        assertEquals(2, status(id));
        app.back().awaitText("Payments").tap("Delete").awaitText("Nothing to show");
        assertTrue(PaymentEndpoints.stored(FULL).isEmpty());
        assertEquals(1, status(id));
    }

    @Test
    public void thePaymentFormRefusesAWrongAmountAndCanKeepTheStatus() {
        int id = invoice("1001", "120.5");
        payments().tap("addFloatingActionButton").tap("Amount").type("etInput", "12x").back().awaitText("Wrong format");
        app.type("etInput", "20").back().scroll("listView").tap("Keep status").tap("Don't automatically change status").back();
        app.tap("action_save").awaitText("01.03.2024");
        assertEquals(1, PaymentEndpoints.stored(FULL).get(0).get("keep_status").getAsInt());
        assertEquals(1, status(id));
        // leaving the form asks first
        app.tap("addFloatingActionButton").back().awaitText("Are you sure you want to discard your changes?").tap("Yes");
        app.awaitText("Payments");
        assertEquals(1, PaymentEndpoints.stored(FULL).size());
    }
}
