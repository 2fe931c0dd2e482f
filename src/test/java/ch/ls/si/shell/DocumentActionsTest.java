package ch.ls.si.shell;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;

import ch.ls.host.AppDriver;
import ch.ls.host.ClientEndpoints;
import ch.ls.host.DocumentEndpoints;
import ch.ls.host.PaymentEndpoints;
import ch.ls.host.SendEndpoints;
import ch.ls.si.model.service.RecipientAccountService;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A document's jobs from its preview: payments, sending by e-mail and by post, the PDF; its workflow and payment options. */
public class DocumentActionsTest extends AppTest {

    private static final String FULL = "full@example.ch";

    /**
     * Stores invoice 1001 of CHF 120.50 with the given status in the stand-in, in the shape that the
     * app sends it, for a customer with a contact.
     */
    private static int invoice(int status) {
        ClientEndpoints.stored(FULL).add(JsonParser.parseString("{\"id\": 1, \"number\": \"1\", \"name\": \"Muster AG\", \"contacts\": "
                + "[{\"id\": 1, \"name\": \"Hans\", \"surname\": \"Meier\", \"email\": \"hans@muster.ch\"}]}").getAsJsonObject());
        return DocumentEndpoints.store(FULL, "invoice", "{\"client_id\": 1, \"client_name\": \"Muster AG\", \"number\": \"1001\", "
                + "\"date\": \"2024-03-01\", \"currency\": \"CHF\", \"totalamount\": 120.5, \"status\": " + status
                + ", \"positions\": [{\"name\": \"Consulting\", \"amount\": 1, \"cost\": 120.5}]}");
    }

    /** Logs in and opens the invoice's preview from its tab. */
    private AppDriver preview(String tab) {
        return login(FULL, "Full-2024").tap("OK").drawer("Receivables").drawer("Invoices").tap(tab).awaitText("Muster AG")
                .tap("Muster AG").awaitText("Payments");
    }

    /** Opens the draft invoice's preview and sends it the given way. */
    private AppDriver send(String via) {
        return preview("Draft").tap("floatingActionButtonSettings").tap("floatingActionButtonSend").tap(via);
    }

    private AppDriver payments() {
        return preview("Sent").tap("floatingActionButtonSettings").tap("floatingActionButtonPayments").awaitText("Nothing to show");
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
        int id = invoice(1);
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
        int id = invoice(1);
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
        int id = invoice(1);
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

    @Test
    public void anEMailGoesToTheChosenRecipientWithTheDefaultTextsAndTheInvoiceIsSent() {
        int id = invoice(7);
        send("Via e-mail").awaitText("Recipients").tap("Texts").awaitText("Invoice 1001");
        assertTrue(app.texts().containsAll(Arrays.asList("Dear Muster AG, please find attached our invoice 1001 of CHF 120.50.",
                "Kind regards, Fabienne Full")));
        app.back().tap("Recipients").tap("Hans").back().awaitText("1");
        app.tap("action_save").awaitText("No 1001");
        JsonObject mail = SendEndpoints.sent(FULL).get(0);
        assertEquals("[{\"email\":\"hans@muster.ch\"}]", mail.get("recipients").toString());
        assertEquals("Invoice 1001", mail.get("subject").getAsString());
        assertEquals("Dear Muster AG, please find attached our invoice 1001 of CHF 120.50.\n\nKind regards, Fabienne Full", mail.get("body").getAsString());
        assertEquals("email", mail.get("via").getAsString());
        assertEquals(1, status(id));
    }

    @Test
    public void anEMailWithoutRecipientIsRefusedAndTheScreenStays() {
        int id = invoice(7);
        send("Via e-mail").awaitText("Recipients").tap("action_save").awaitText("Something went wrong. Please try again.");
        assertTrue(app.texts().contains("Send a copy to me"));
        assertTrue(SendEndpoints.sent(FULL).isEmpty());
        assertEquals(7, status(id));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void aLetterIsRepricedByItsOptionsAndSentByPost() {
        int id = invoice(7);
        send("Via post").awaitText("2.10 CHF");
        assertTrue(app.texts().containsAll(Arrays.asList("A-Post", "Black and white", "Single-sided", "50.00 CHF")));
        app.tap("Print type").tap("Color").back().awaitText("2.60 CHF").tap("Speed").tap("B-Post").back().awaitText("2.40 CHF");
        app.tap("action_save").awaitText("No 1001");
        JsonObject letter = SendEndpoints.sent(FULL).get(0);
        letter.remove("date");
        assertEquals("{\"speed\":2,\"color\":1,\"duplex\":0,\"cost\":2.4,\"via\":\"post\",\"document\":\"1\",\"number\":\"1001\",\"id\":1}",
                letter.toString());
        assertEquals(7, status(id));
    }

    @Test
    public void thePdfIsShownWithItsPagesAndSharedThroughTheFileProvider() throws Exception {
        invoice(1);
        preview("Sent").tap("floatingActionButtonSettings").tap("floatingActionButtonPdf");
        PDFView view = (PDFView) app.find("pdfView");
        app.await("the PDF", 15000, () -> view.getPageCount() > 0);
        assertEquals(1, view.getPageCount());
        File file = new File(app.current().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "pdf.pdf");
        assertEquals(Arrays.asList("Invoice no. 1001", "Customer: Muster AG", "Consulting: 1 x CHF 120.50", "Total: CHF 120.50"),
                Arrays.asList(PdfTextExtractor.getTextFromPage(new PdfReader(file.getPath()), 1).split("\n")));
        app.tap("floatingActionButtonPdf");
        Intent share = app.handedOn.get(app.handedOn.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertEquals("content://ch.dorroria.file_provider/external_files/Pictures/pdf.pdf", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /** Opens the sent invoice's editor from its preview. */
    private AppDriver edit() {
        return preview("Sent").tap("floatingActionButtonSettings").tap("floatingActionButtonEdit").awaitText("Workflow");
    }

    @Test
    public void aWorkflowStepIsSetInTheEditor() {
        invoice(1);
        edit().tap("Workflow").tap("Second reminder").tap("switchIsActiveValue").type("etDaysAfterDueValue", "14");
        app.tap("llActionWrapper").tap("Via e-mail").back().tap("llActionTypeWrapper").tap("hans@muster.ch").back();
        assertTrue(app.texts().containsAll(Arrays.asList("14", "Via e-mail", "hans@muster.ch")));
        // the editor keeps the step: it shows again when the workflow opens anew
        app.back().back().awaitText("Customer").tap("Workflow").tap("Second reminder").awaitText("hans@muster.ch");
        assertTrue(app.texts().containsAll(Arrays.asList("14", "Via e-mail")));
    }

    @Test
    public void thePaymentOptionsOfferTheAccountsAndPaymentSlips() {
        invoice(1);
        edit().tap("Payment").await("the accounts", 15000, RecipientAccountService::isInSync);
        app.tap("Account").tap("UBS current account").back().tap("PayPal").tap("Generate and print").back();
        app.tap("Payment slips").tap("QR bill UBS").back().awaitText("QR bill UBS");
        assertTrue(app.texts().containsAll(Arrays.asList("UBS current account", "Generate and print")));
        app.scroll("listView").tap("Direct debit").tap("Yes").back().awaitText("Yes");
        // the editor keeps them: they show again when the payment options open anew
        app.back().awaitText("Customer").tap("Payment").awaitText("UBS current account").awaitText("QR bill UBS");
        assertTrue(app.texts().contains("Generate and print"));
    }
}
