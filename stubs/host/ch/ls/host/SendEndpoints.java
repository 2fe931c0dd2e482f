/*
 * Endpoints of the stand-in for the product's REST API (see ApiServer) for what a document's
 * preview sends: the e-mail defaults and the mail itself (kept as sent mail with the document),
 * the post defaults with their price and the letter itself (kept as sent post), and the PDF (a
 * small real PDF made with iText, holding the number, party, lines and total). Each handler names
 * the app class that sends the call and the one that reads its answer.
 */
package ch.ls.host;

import ch.ls.host.ApiServer.ApiError;
import ch.ls.host.ApiServer.Call;

import static ch.ls.host.ApiServer.intOf;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

public final class SendEndpoints {

    /** The document types and their titles on a mail and a PDF. */
    private static final String[][] TYPES = {{"invoice", "Invoice"}, {"offer", "Offer"},
            {"confirmation", "Order confirmation"}, {"receipt", "Delivery note"}};
    /** DynamicSpeed ids and names, and the price of a letter at each speed (black and white, simplex). */
    private static final String[] SPEEDS = {"A-Post", "B-Post"};
    private static final double[] SPEED_PRICES = {2.10, 1.90};
    /** What colour (Color.COLOR) and printing on both sides (Duplex.DUPLEX) add to a letter. */
    private static final double COLOR_PRICE = 0.50, DUPLEX_PRICE = -0.20;
    /** The credit for letters that each account starts with. */
    private static final double CREDIT = 50;

    private SendEndpoints() {
    }

    static void register() {
        for (final String[] type : TYPES) {
            ApiServer.on(type[0] + "/emaildefaults", true, c -> emailDefaults(c, type));
            ApiServer.on(type[0] + "/postdefaults", true, c -> postDefaults(c, type[0]));
            ApiServer.onFile(type[0] + "/pdf", "application/pdf", c -> pdf(document(c, type[0]), type[1]));
        }
        ApiServer.on("invoice/email", true, SendEndpoints::email);
        ApiServer.on("invoice/post", true, SendEndpoints::post);
    }

    /** The mails and letters that the account sent, as the stand-in keeps them. */
    public static List<JsonObject> sent(String email) {
        return ApiServer.store.byEmail(email).sent;
    }

    /**
     * EmailConfigService.requestDefault (GET id), read as ResponseDefaultEmail through
     * EmailDocumentTextDeserializer: texts {subject, text, signature}.
     */
    private static JsonObject emailDefaults(Call c, String[] type) throws ApiError {
        JsonObject doc = document(c, type[0]);
        JsonObject texts = new JsonObject();
        texts.addProperty("subject", type[1] + " " + ApiServer.text(doc, "number"));
        texts.addProperty("text", String.format(Locale.US, "Dear %s, please find attached our %s %s of %s %.2f.",
                ApiServer.text(doc, "client_name"), type[1].toLowerCase(Locale.US), ApiServer.text(doc, "number"),
                ApiServer.text(doc, "currency"), doc.get("totalamount").getAsDouble()));
        texts.addProperty("signature", "Kind regards, " + c.account.name);
        JsonObject o = new JsonObject();
        o.add("texts", texts);
        return o;
    }

    /**
     * SendViaEmailOverviewFragment through EmailServiceRetrofit (POST id, body SendViaEmailPayload:
     * subject, body, copy, recipients [{email}], status, afterstatus), read as ResponseBoolean. A
     * mail without a recipient is refused; a sent one gets the document's after-status. The app
     * sends every type's mail here; the id finds the document of any type.
     */
    private static JsonObject email(Call c) throws ApiError {
        JsonObject doc = document(c, null);
        JsonObject mail = c.json();
        JsonArray recipients = mail.has("recipients") ? mail.getAsJsonArray("recipients") : new JsonArray();
        if (recipients.size() == 0) throw new ApiError(400, 400, "Please enter a recipient.");
        for (JsonElement r : recipients) {
            if (!r.isJsonObject() || ApiServer.text(r.getAsJsonObject(), "email").trim().isEmpty()) {
                throw new ApiError(400, 400, "A recipient has no e-mail address.");
            }
        }
        keep(c, doc, "email", mail);
        if (mail.has("afterstatus") && mail.get("afterstatus").getAsInt() > 0) doc.add("status", mail.get("afterstatus"));
        return new JsonObject();
    }

    /**
     * PostConfigService.startRequestDefault (GET id) and updatePrices (the same with speed, color
     * and duplex), read as ResponseDefaultPost: speeds [{id, name}], speed, color, duplex, cost of
     * the letter at those options, credit, currency, date (the day it is handed to the post).
     */
    private static JsonObject postDefaults(Call c, String type) throws ApiError {
        JsonObject doc = document(c, type);
        int speed = Math.max(1, Math.min(SPEEDS.length, c.intParam("speed", 1)));
        int color = c.intParam("color", 0), duplex = c.intParam("duplex", 0);
        JsonArray speeds = new JsonArray();
        for (int i = 0; i < SPEEDS.length; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("id", i + 1);
            s.addProperty("name", SPEEDS[i]);
            speeds.add(s);
        }
        JsonObject o = new JsonObject();
        o.add("speeds", speeds);
        o.addProperty("speed", speed);
        o.addProperty("color", color);
        o.addProperty("duplex", duplex);
        o.addProperty("cost", price(speed, color, duplex, pages(doc)));
        o.addProperty("credit", CREDIT - spent(c.account));
        o.addProperty("currency", "CHF");
        o.addProperty("date", LocalDate.now().plusDays(1).toString());
        return o;
    }

    /**
     * SendViaPostOverviewFragment through PostServiceRetrofit (POST id, body SendViaPostPayload:
     * speed, color, duplex), read as ResponseId. The letter is kept with its price; the credit
     * must cover it. As with the mail, the id finds the document of any type.
     */
    private static JsonObject post(Call c) throws ApiError {
        JsonObject doc = document(c, null);
        JsonObject letter = c.json();
        int speed = letter.has("speed") ? letter.get("speed").getAsInt() : -1;
        if (speed < 1 || speed > SPEEDS.length) throw new ApiError(400, 400, "Please choose a speed.");
        double cost = price(speed, intOf(letter, "color"), intOf(letter, "duplex"), pages(doc));
        if (cost > CREDIT - spent(c.account)) throw new ApiError(400, 400, "The credit does not cover the letter.");
        letter.addProperty("cost", cost);
        return keep(c, doc, "post", letter);
    }

    /** Keeps what was sent with the document's type, id and number and the day; answers its id. */
    private static JsonObject keep(Call c, JsonObject doc, String via, JsonObject what) {
        what.addProperty("via", via);
        what.addProperty("document", ApiServer.text(doc, "id"));
        what.addProperty("number", ApiServer.text(doc, "number"));
        what.addProperty("date", LocalDate.now().toString());
        return ApiServer.addWithId(c.account.sent, what);
    }

    private static double price(int speed, int color, int duplex, int pages) {
        double sheet = SPEED_PRICES[speed - 1] + (color == 1 ? COLOR_PRICE : 0) + (duplex == 1 && pages > 1 ? DUPLEX_PRICE : 0);
        return Math.round((sheet + 0.3 * (pages - 1)) * 100) / 100.0;
    }

    private static int pages(JsonObject doc) {
        return Math.max(1, intOf(doc, "pages"));
    }

    private static double spent(Store.Account a) {
        double spent = 0;
        for (JsonObject s : a.sent) if (s.has("cost")) spent += s.get("cost").getAsDouble();
        return spent;
    }

    /**
     * SIDocumentPDFFragment (GET id): the document's number, party, lines (name, quantity, price)
     * and total.
     */
    private static byte[] pdf(JsonObject doc, String title) {
        String currency = ApiServer.text(doc, "currency");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document pdf = new Document();
        try {
            PdfWriter.getInstance(pdf, out);
            pdf.open();
            pdf.add(new Paragraph(title + " no. " + ApiServer.text(doc, "number")));
            pdf.add(new Paragraph("Customer: " + ApiServer.text(doc, "client_name")));
            if (doc.has("positions")) {
                for (JsonElement e : doc.getAsJsonArray("positions")) {
                    JsonObject line = e.getAsJsonObject();
                    pdf.add(new Paragraph(String.format(Locale.US, "%s: %s x %s %.2f", ApiServer.text(line, "name"),
                            ApiServer.text(line, "amount"), currency, line.get("cost").getAsDouble())));
                }
            }
            pdf.add(new Paragraph(String.format(Locale.US, "Total: %s %.2f", currency, doc.get("totalamount").getAsDouble())));
            pdf.close();
        } catch (DocumentException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The document of the type (null: of any type, as the types share one id sequence) with the call's id. */
    private static JsonObject document(Call c, String type) throws ApiError {
        for (JsonObject doc : type == null ? c.account.allDocuments() : c.account.documents(type)) {
            if (ApiServer.text(doc, "id").equals(c.param("id"))) return doc;
        }
        throw new ApiError(404, DocumentEndpoints.UNKNOWN_DOCUMENT, "The document does not exist.");
    }
}
