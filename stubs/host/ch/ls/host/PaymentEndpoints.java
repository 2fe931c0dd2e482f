/*
 * Endpoints of the stand-in for the product's REST API (see ApiServer) for the payments of an
 * invoice. A payment is stored as PaymentService writes it (note, type, keep_status, channel,
 * date, amount, invoice_id); one that lets the status change (keep_status 0) makes its invoice
 * partially paid or, once its payments reach the total, paid. Also the bank accounts and ESR
 * settings that the editor's payment options offer (seeded per account in stubs/accounts.json).
 */
package ch.ls.host;

import ch.ls.host.ApiServer.ApiError;
import ch.ls.host.ApiServer.Call;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class PaymentEndpoints {

    /** NonrecurringInvoice.Status ids. */
    private static final int OPEN = 1, PAID = 2, PARTIALLY_PAID = 11;
    /** KeepStatus.AUTOMATICALLY_CHANGE_STATUS. */
    private static final int CHANGE_STATUS = 0;

    private PaymentEndpoints() {
    }

    static void register() {
        ApiServer.on("payment/list", true, PaymentEndpoints::list);
        ApiServer.on("payment/add", true, PaymentEndpoints::add);
        ApiServer.on("payment/delete", true, PaymentEndpoints::delete);
        // RecipientAccountService.requestRecipientsAccounts and ESRService.requestPayslips (GET),
        // read as ResponseList of RecipientAccount (id, number, title) and of ESR (id, name)
        ApiServer.on("account/list", true, c -> ApiServer.page(c, c.account.bank_accounts));
        ApiServer.on("esr/list", true, c -> ApiServer.page(c, c.account.esrs));
    }

    /** The payments stored for the account, as the stand-in keeps them. */
    public static List<JsonObject> stored(String email) {
        return ApiServer.store.byEmail(email).payments;
    }

    /** PaymentService.startRequestPayments (GET filter/invoice_id:N), read as ResponseList of Payment. */
    private static JsonObject list(Call c) {
        String filter = String.valueOf(c.param("filter"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : c.account.payments) {
            if (filter.equals("invoice_id:" + ApiServer.text(p, "invoice_id"))) found.add(p);
        }
        return ApiServer.page(c, found);
    }

    /** PaymentService.startRequestCreatePayment (POST the payment with invoice_id), read as ResponseId. */
    private static JsonObject add(Call c) throws ApiError {
        JsonObject payment = c.json();
        JsonObject invoice = invoice(c.account, ApiServer.text(payment, "invoice_id"));
        if (ApiServer.text(payment, "date").isEmpty() || !payment.has("amount")) {
            throw new ApiError(400, 400, "date and amount are required.");
        }
        JsonObject id = ApiServer.addWithId(c.account.payments, payment);
        if (payment.get("keep_status").getAsInt() == CHANGE_STATUS) changeStatus(c.account, invoice);
        return id;
    }

    /** PaymentService.startRequestRemovePayment (POST id), read as APIResponse; a paid invoice's status follows. */
    private static JsonObject delete(Call c) throws ApiError {
        JsonObject payment = ApiServer.byId(c, c.account.payments, "payment");
        c.account.payments.remove(payment);
        JsonObject invoice = invoice(c.account, ApiServer.text(payment, "invoice_id"));
        int status = invoice.get("status").getAsInt();
        if (status == PAID || status == PARTIALLY_PAID) changeStatus(c.account, invoice);
        return new JsonObject();
    }

    /** Paid once the payments reach the total, partially paid with some, else open. */
    private static void changeStatus(Store.Account a, JsonObject invoice) {
        double paid = 0;
        for (JsonObject p : a.payments) {
            if (ApiServer.text(p, "invoice_id").equals(ApiServer.text(invoice, "id"))) paid += p.get("amount").getAsDouble();
        }
        invoice.addProperty("status", paid >= invoice.get("totalamount").getAsDouble() - 0.005 ? PAID : paid > 0 ? PARTIALLY_PAID : OPEN);
    }

    private static JsonObject invoice(Store.Account a, String id) throws ApiError {
        for (JsonObject doc : a.documents("invoice")) {
            if (ApiServer.text(doc, "id").equals(id)) return doc;
        }
        throw new ApiError(404, DocumentEndpoints.UNKNOWN_DOCUMENT, "There is no invoice with the id " + id + ".");
    }
}
