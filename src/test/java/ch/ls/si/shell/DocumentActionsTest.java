/*
 * Tests a document's jobs through the app, starting from an invoice that DocumentTest's helpers
 * create: recording payments, sending by e-mail and by post, the PDF and its sharing, and the
 * workflow and payment options in the editor. preview builds the invoice and opens it, either
 * still a draft or after marking it sent from its list row, and send, payments and edit each start
 * from that preview. Outcomes are checked against the invoice's stored status (a draft reads 7,
 * the sent invoice 1) and against what PaymentEndpoints and SendEndpoints recorded.
 */
package ch.ls.si.shell;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;

import ch.ls.host.AppDriver;
import ch.ls.host.PaymentEndpoints;
import ch.ls.host.SendEndpoints;
import ch.ls.si.model.service.RecipientAccountService;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A document's jobs from its preview: payments, sending by e-mail and by post, the PDF; its workflow and payment options. */
public class DocumentActionsTest extends DocumentTest {

    /**
     * Creates invoice no. 1 through the app (DocumentTest.invoice: CHF 389.16 for Muster AG with the
     * contact Hans Muster), sends it by the status change of its list row unless it stays a draft,
     * and opens its preview from that tab.
     */
    private AppDriver preview(boolean sent) {
        invoice();
        if (sent) {
            // The row's status button asks for the new status; Open marks the invoice as sent.
            app.tap("txtBackButtonSecond").awaitText("Change status to").tap("Open");
            // The draft tab is empty once the stored status is 1, and the invoice is then under
            // Sent.
            app.await("the stored status", 15000, () -> status() == 1).awaitText("Nothing to show").tap("Sent");
        }
        return app.awaitText("Muster AG").tap("Muster AG").awaitText("Payments");
    }

    /** Opens the draft invoice's preview and sends it the given way. */
    private AppDriver send(String via) {
        // The settings button opens the floating menu that holds send.
        return preview(false).tap("floatingActionButtonSettings").tap("floatingActionButtonSend").tap(via);
    }

    private AppDriver payments() {
        // Payments are opened on the sent invoice, whose list starts empty.
        return preview(true).tap("floatingActionButtonSettings").tap("floatingActionButtonPayments").awaitText("Nothing to show");
    }

    /** Registers a payment of the amount from the payments list, leaving the other rows as they are. */
    private AppDriver pay(String amount, String... rows) {
        // The amount is typed on its own input screen, and back returns to the form.
        app.tap("addFloatingActionButton").tap("Amount").type("etInput", amount).back();
        for (String row : rows)
            app.tap(row.split(":")[0]).tap(row.split(":")[1]).back();
        return app.tap("action_save").awaitText("Payments");
    }

    private static int status() {
        return stored("invoice", 1).get("status").getAsInt();
    }

    @Test
    public void paymentsMakeTheInvoicePartiallyPaidThenPaidInItsListAndTheOverview() {
        String today = LocalDate.now().format(SHOWN);
        payments();
        pay("50", "Type:Payment", "Payment method:Cash").awaitText(today);
        // A payment of 50 out of 389.16 stores status 11, listed under Partially paid.
        assertEquals(11, status());
        JsonObject stored = PaymentEndpoints.stored(FULL).get(0);
        // The whole JSON is compared, so the key order and the default values count too.
        assertEquals("{\"note\":\"\",\"type\":1,\"keep_status\":0,\"channel\":1,\"date\":\"" + LocalDate.now() + "\",\"amount\":50,\"invoice_id\":1,\"id\":1}",
                stored.toString());
        app.back().back().tap("Partially paid").awaitText("Muster AG").tap("Muster AG").awaitText("Payments");
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonPayments").awaitText(today);
        // the rest paid: the invoice is paid, in its tab and in the overview
        pay("339.16");
        // 50 plus 339.16 makes 389.16, the full amount, so the status becomes 2.
        assertEquals(2, status());
        app.back().back().tap("Paid").awaitText("Muster AG").back().tap("btnInvoicingAndOffering").awaitText("1 Paid");
        // The overview counts the paid invoice and its total.
        assertTrue(app.texts().containsAll(Arrays.asList("0 Partially paid", "389.16 CHF")));
    }

    @Test
    public void aPaymentOpensFromItsRowAndItsDeleteOpensTheInvoiceAgain() {
        payments();
        // The payments list labels a row by its date.
        pay("389.16").tap(LocalDate.now().format(SHOWN)).awaitText("389.16");
        // With nothing chosen, the payment shows Cash discount and Bank transfer.
        assertTrue(app.texts().containsAll(Arrays.asList("Cash discount", "Bank transfer")));
        assertEquals(2, status());
        app.back().awaitText("Payments").tap("Delete").awaitText("Nothing to show");
        assertTrue(PaymentEndpoints.stored(FULL).isEmpty());
        // Deleting the only payment puts the status back to 1.
        assertEquals(1, status());
    }

    @Test
    public void aDeletedPaymentListsThePaidInvoiceUnderPartiallyPaid() {
        payments();
        pay("50");
        pay("339.16").back().back().tap("Paid").awaitText("Muster AG").tap("Muster AG").awaitText("Payments");
        // Either payment deleted leaves one, so the status goes back to 11.
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonPayments").tap("Delete").await("the stored status", 15000, () -> status() == 11);
        app.back().back().awaitText("Nothing to show").tap("Partially paid").awaitText("Muster AG");
    }

    @Test
    public void thePaymentFormRefusesAWrongAmountAndCanKeepTheStatus() {
        // The amount screen refuses "12x" and stays open.
        payments().tap("addFloatingActionButton").tap("Amount").type("etInput", "12x").back().awaitText("Wrong format");
        // Keep status is below the fold, so the list is scrolled first.
        app.type("etInput", "20").back().scroll("listView").tap("Keep status").tap("Don't automatically change status").back();
        // the form shows today's date too, so the list is known by the stored payment
        app.tap("action_save").await("the saved payment", 15000, () -> PaymentEndpoints.stored(FULL).size() == 1).awaitText(LocalDate.now().format(SHOWN));
        assertEquals(1, PaymentEndpoints.stored(FULL).get(0).get("keep_status").getAsInt());
        // The status stays 1 although 20 was paid.
        assertEquals(1, status());
        // leaving the form asks first
        app.tap("addFloatingActionButton").back().awaitText("Are you sure you want to discard your changes?").tap("Yes");
        app.awaitText("Payments");
        // The discarded form stored no second payment.
        assertEquals(1, PaymentEndpoints.stored(FULL).size());
    }

    @Test
    public void anEMailGoesToTheChosenRecipientWithTheDefaultTextsAndTheInvoiceIsSent() {
        // The texts screen shows the default subject.
        send("Via e-mail").awaitText("Recipients").tap("Texts").awaitText("Invoice 1");
        assertTrue(app.texts().containsAll(Arrays.asList("Dear Muster AG, please find attached our invoice 1 of CHF 389.16.",
                "Kind regards, Fabienne Full")));
        // The count of chosen recipients shows as 1.
        app.back().tap("Recipients").tap("Hans").back().awaitText("1");
        app.tap("action_save").awaitText("No 1");
        JsonObject mail = SendEndpoints.sent(FULL).get(0);
        assertEquals("[{\"email\":\"hans@muster.ch\"}]", mail.get("recipients").toString());
        assertEquals("Invoice 1", mail.get("subject").getAsString());
        // The stored body joins the text blocks with a blank line.
        assertEquals("Dear Muster AG, please find attached our invoice 1 of CHF 389.16.\n\nKind regards, Fabienne Full", mail.get("body").getAsString());
        assertEquals("email", mail.get("via").getAsString());
        // Sending by e-mail moves the draft to status 1.
        assertEquals(1, status());
    }

    @Test
    public void anOffersEMailLandsOnTheOfferNotOnTheInvoice() {
        // The invoice exists first, so the offer becomes document 2.
        invoice().drawer("Dashboard").tap("btnInvoicingAndOffering");
        create("floatingActionButtonOffer");
        pickCustomer().back();
        addPosition("Chair", "2", "50").tap("action_save").awaitText("0 Sent");
        app.drawer("Offers").tap("Draft").awaitText("Muster AG").tap("Muster AG").tap("floatingActionButtonSettings").tap("floatingActionButtonSend");
        app.tap("Via e-mail").awaitText("Recipients").tap("Recipients").tap("Hans").back().awaitText("1");
        app.tap("action_save").awaitText("No 1");
        assertEquals("2 1", SendEndpoints.sent(FULL).get(0).get("document").getAsString() + " " + stored("offer", 2).get("status"));
        // The invoice keeps its draft status.
        assertEquals(7, status());
    }

    @Test
    public void anEMailWithoutRecipientIsRefusedAndTheScreenStays() {
        // Saving with no recipient shows an error and leaves the send screen open.
        send("Via e-mail").awaitText("Recipients").tap("action_save").awaitText("Something went wrong. Please try again.");
        assertTrue(app.texts().contains("Send a copy to me"));
        assertTrue(SendEndpoints.sent(FULL).isEmpty());
        // Nothing was sent, and the invoice is still a draft.
        assertEquals(7, status());
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void aLetterIsRepricedByItsOptionsAndSentByPost() {
        // A-Post, black and white and single-sided cost 2.10 CHF.
        send("Via post").awaitText("2.10 CHF");
        assertTrue(app.texts().containsAll(Arrays.asList("A-Post", "Black and white", "Single-sided", "50.00 CHF")));
        // Color raises the price to 2.60, and B-Post then brings it down to 2.40.
        app.tap("Print type").tap("Color").back().awaitText("2.60 CHF").tap("Speed").tap("B-Post").back().awaitText("2.40 CHF");
        app.tap("action_save").awaitText("No 1");
        JsonObject letter = SendEndpoints.sent(FULL).get(0);
        // The date changes from run to run, so it is dropped before comparing.
        letter.remove("date");
        assertEquals("{\"speed\":2,\"color\":1,\"duplex\":0,\"cost\":2.4,\"via\":\"post\",\"document\":\"1\",\"number\":\"1\",\"id\":1}",
                letter.toString());
        // Sending by post leaves the draft status unchanged.
        assertEquals(7, status());
        // a second letter's screen shows its options as the first did
        app.tap("floatingActionButtonSettings").tap("floatingActionButtonSend").tap("Via post").awaitText("2.10 CHF");
    }

    @Test
    public void thePdfIsShownWithItsPagesAndSharedThroughTheFileProvider() throws Exception {
        preview(true).tap("floatingActionButtonSettings").tap("floatingActionButtonPdf");
        PDFView view = (PDFView) app.find("pdfView");
        // The view loads the file before it has any pages.
        app.await("the PDF", 15000, () -> view.getPageCount() > 0);
        assertEquals(1, view.getPageCount());
        // The app writes the PDF to pdf.pdf in the external Pictures folder.
        File file = new File(app.current().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "pdf.pdf");
        // 3 x 120.00 is 360.00, and with 8.1 % VAT that gives 389.16.
        assertEquals(Arrays.asList("Invoice no. 1", "Customer: Muster AG", "Consulting: 3 x CHF 120.00", "Total: CHF 389.16"),
                Arrays.asList(PdfTextExtractor.getTextFromPage(new PdfReader(file.getPath()), 1).split("\n")));
        app.tap("floatingActionButtonPdf");
        // The latest intent handed on is the share chooser; the file travels in its EXTRA_INTENT.
        Intent share = app.handedOn.get(app.handedOn.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertEquals("content://ch.dorroria.file_provider/external_files/Pictures/pdf.pdf", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /** Opens the sent invoice's editor from its preview. */
    private AppDriver edit() {
        return preview(true).tap("floatingActionButtonSettings").tap("floatingActionButtonEdit").awaitText("Workflow");
    }

    @Test
    public void aWorkflowStepIsSetInTheEditor() {
        // Second reminder is switched on and set to 14 days after the due date.
        edit().tap("Workflow").tap("Second reminder").tap("switchIsActiveValue").type("etDaysAfterDueValue", "14");
        app.tap("llActionWrapper").tap("Via e-mail").back().tap("llActionTypeWrapper").tap("hans@muster.ch").back();
        assertTrue(app.texts().containsAll(Arrays.asList("14", "Via e-mail", "hans@muster.ch")));
        app.back().back().tap("action_save").awaitText("No 1");
        // The stored step keeps active as the string "1" and days as a number.
        assertEquals("{\"4\":{\"active\":\"1\",\"days\":14,\"action\":2,\"options\":{\"client_email\":\"hans@muster.ch\"}}}",
                stored("invoice", 1).get("process").toString());
    }

    @Test
    public void thePaymentOptionsOfferTheAccountsAndPaymentSlips() {
        // The account choices only fill once the accounts are in sync.
        edit().tap("Payment").await("the accounts", 15000, RecipientAccountService::isInSync);
        app.tap("Account").tap("UBS current account").back().tap("PayPal").tap("Generate and print").back();
        app.tap("Payment slips").tap("QR bill UBS").back().awaitText("QR bill UBS");
        assertTrue(app.texts().containsAll(Arrays.asList("UBS current account", "Generate and print")));
        // Direct debit is below the fold, so the list is scrolled first.
        app.scroll("listView").tap("Direct debit").tap("Yes").back().awaitText("Yes");
        app.back().tap("action_save").awaitText("No 1");
        JsonObject invoice = stored("invoice", 1);
        assertEquals(Arrays.asList(2, 2, 1, 1), Arrays.asList(invoice.get("account_id").getAsInt(), invoice.get("esr_id").getAsInt(),
                invoice.get("paypal").getAsInt(), invoice.get("dd").getAsInt()));
    }
}
