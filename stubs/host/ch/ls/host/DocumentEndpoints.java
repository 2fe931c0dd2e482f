/*
 * Endpoints of the stand-in for the product's REST API (see ApiServer) for the receivables:
 * invoices, offers, order confirmations and delivery notes (the types invoice, offer,
 * confirmation and receipt). A document is stored as the app's DocumentService writes it (its
 * Gson with the serializers: client_id as the client's id, currency as its code, dates as text),
 * with the server's id and status beside. Each handler names the app class that sends the call
 * and the one that reads its answer. The editor's calls: the defaults of a new document, add and
 * edit (the server sums the total from the positions and names the client), the layouts and
 * signatures that stubs/accounts.json seeds, and their preview images.
 */
package ch.ls.host;

import ch.ls.host.ApiServer.ApiError;
import ch.ls.host.ApiServer.Call;

import static ch.ls.host.ApiServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public final class DocumentEndpoints {

    static final int UNKNOWN_DOCUMENT = 404;
    static final int UNKNOWN_STATUS = 400;
    /** The document types and the status ids of each (the app's Status enums). */
    private static final String[] TYPES = {"invoice", "offer", "confirmation", "receipt"};
    private static final int[][] STATUSES = {{1, 2, 3, 4, 5, 6, 7, 11, 12, 99}, {1, 7, 8, 9, 10}, {1, 7, 10}, {1, 7, 10}};
    /** A document's status before any status change: draft. */
    static final int DRAFT = 7;
    static final int MISSING_FIELD = 400;
    private static final int PAYMENT_TERM_DAYS = 30;
    /** DisplayType ids of the positions without a price, DiscountType's value id. */
    private static final int TEXTPOSITION = 2, PAGEBREAK = 3, HEADER = 4, SUBTOTAL = 5, VALUE = 1;

    private DocumentEndpoints() {
    }

    static void register() {
        for (int i = 0; i < TYPES.length; i++) {
            final String type = TYPES[i];
            final int[] statuses = STATUSES[i];
            ApiServer.on(type + "/list", true, c -> list(c, type));
            ApiServer.on(type + "/get", true, c -> get(c, type));
            ApiServer.on(type + "/status", true, c -> status(c, type, statuses));
            ApiServer.on(type + "/preview", true, c -> preview(c, type));
            ApiServer.on("defaults/" + type, true, c -> defaults(c, type));
            ApiServer.on(type + "/add", true, c -> add(c, type));
            ApiServer.on(type + "/edit", true, c -> edit(c, type));
        }
        ApiServer.on("layout/list", true, c -> all(c.account.layouts));
        ApiServer.on("signature/list", true, c -> all(c.account.signatures));
        // LayoutPagerFragment's and SignaturesPagerFragment's pages (id, size): plain white pages
        ApiServer.onFile("layout/preview", "image/png", c -> whitePage(c, find(c.account.layouts, c)));
        ApiServer.onFile("signature/preview", "image/png", c -> whitePage(c, find(c.account.signatures, c)));
    }

    /**
     * Stores a document of the account as add stores what the app sends, with the next id of all
     * types (invoice/email and invoice/post find any type's document by it); one without status is
     * a draft. The receivables' tests store their documents here.
     */
    public static int store(String email, String type, String json) {
        JsonObject doc = JsonParser.parseString(json).getAsJsonObject();
        List<JsonObject> docs = ApiServer.store.byEmail(email).documents(type);
        int id = ApiServer.nextId(ApiServer.store.byEmail(email).allDocuments());
        doc.addProperty("id", id);
        if (!doc.has("status")) doc.addProperty("status", DRAFT);
        docs.add(doc);
        return id;
    }

    /** The stored document of the account, as the stand-in keeps it. */
    public static JsonObject stored(String email, String type, int id) {
        for (JsonObject d : ApiServer.store.byEmail(email).documents(type)) {
            if (d.get("id").getAsInt() == id) return d;
        }
        return null;
    }

    /**
     * DocumentService.doStartRequest (GET list/limit/10/page/N/sort/number/sorttype/desc/filter/
     * status:1,2[;key:value]), read as ResponseList of the type: items, page, pages, count.
     * RecurringInvoiceService asks with recurring/1 for the recurring invoices (those added with
     * recurring 1); without it the list holds the others.
     */
    private static JsonObject list(Call c, String type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject doc : c.account.documents(type)) {
            boolean recurring = number(doc, "recurring") == 1;
            if (recurring == "1".equals(c.param("recurring")) && matches(doc, String.valueOf(c.param("filter")))) found.add(doc);
        }
        String sort = c.param("sort") == null ? "number" : c.param("sort");
        int order = "desc".equals(c.param("sorttype")) ? -1 : 1;
        found.sort((x, y) -> order * ApiServer.compare(x, y, sort));
        return ApiServer.paged(c, found, 10);
    }

    /** "status:1,2;client_id:5": the status is one of the listed, each other key equals its value. */
    private static boolean matches(JsonObject doc, String filter) {
        for (String part : filter.split(";")) {
            String[] kv = part.split(":", 2);
            if (kv.length < 2) continue;
            if (kv[0].equals("status")) {
                if (!Arrays.asList(kv[1].split(",")).contains(text(doc, "status"))) return false;
            } else if (!kv[1].equals(text(doc, kv[0]))) {
                return false;
            }
        }
        return true;
    }

    /** DocumentService.startRequestFullDocument (GET id), read as ResponseItem of the type. */
    private static JsonObject get(Call c, String type) throws ApiError {
        JsonObject o = new JsonObject();
        o.add("item", document(c, type));
        return o;
    }

    /** StatusChangeHandler (POST id, body {"status": id}), read as APIResponse. */
    private static JsonObject status(Call c, String type, int[] statuses) throws ApiError {
        JsonObject doc = document(c, type);
        JsonElement status = c.json().get("status");
        if (status == null || !status.isJsonPrimitive() || Arrays.stream(statuses).noneMatch(s -> String.valueOf(s).equals(status.getAsString()))) {
            throw new ApiError(400, UNKNOWN_STATUS, "A " + type + " has no such status.");
        }
        doc.addProperty("status", status.getAsInt());
        return new JsonObject();
    }

    /**
     * DocumentPreviewFragment's page links (id, size, page), loaded by the app's image loader
     * through AuthImageDownloader: a plain white page of the given width, in A4 proportions.
     */
    private static JsonObject preview(Call c, String type) throws ApiError {
        JsonObject doc = document(c, type);
        int pages = Math.max(1, doc.has("pages") ? doc.get("pages").getAsInt() : 1);
        int page = c.intParam("page", 1);
        if (page < 1 || page > pages) throw new ApiError(404, UNKNOWN_DOCUMENT, "The document has no page " + page + ".");
        c.png = whitePage(c, doc);
        return new JsonObject();
    }

    /** A plain white page of the given width ("size"), in A4 proportions, for the record found. */
    private static byte[] whitePage(Call c, JsonObject record) {
        int width = Math.max(1, Math.min(2480, c.intParam("size", 1240)));
        BufferedImage image = new BufferedImage(width, width * 297 / 210, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    /**
     * DocumentService.startRequestDefaultDocument (GET), read as ResponseDefaultDocument (an
     * invoice's as ResponseDefaultInvoice): the next number (the highest + 1), today and the due
     * date after the payment term, the currency, layout, VAT handling, texts and payment settings
     * of the latest document of the type (else the account's country's currency and first layout;
     * the standard texts, "default", are always there), the language asked for and the country's
     * VAT for new positions.
     */
    private static JsonObject defaults(Call c, String type) {
        List<JsonObject> docs = c.account.documents(type);
        JsonObject latest = docs.isEmpty() ? new JsonObject() : docs.get(docs.size() - 1);
        long highest = 0;
        for (JsonObject doc : docs) {
            try {
                highest = Math.max(highest, Long.parseLong(text(doc, "number").trim()));
            } catch (NumberFormatException ignored) {
                // a number that is no number takes no part
            }
        }
        LocalDate today = LocalDate.now();
        JsonObject o = new JsonObject();
        o.addProperty("next_number", String.valueOf(highest + 1));
        o.addProperty("date", today.toString());
        o.addProperty("due", today.plusDays(PAYMENT_TERM_DAYS).toString());
        o.addProperty("currency", latest.has("currency") ? text(latest, "currency") : "CH".equals(c.account.country) ? "CHF" : "EUR");
        if (latest.has("layout_id")) o.add("layout_id", latest.get("layout_id"));
        else if (!c.account.layouts.isEmpty()) o.add("layout_id", c.account.layouts.get(0).get("id"));
        o.addProperty("vat_included", latest.has("vat_included") ? latest.get("vat_included").getAsInt() : 0);
        JsonObject texts = latest.has("texts") ? latest.getAsJsonObject("texts").deepCopy() : new JsonObject();
        if (!texts.has("default")) texts.add("default", new JsonObject());
        o.add("texts", texts);
        for (String key : new String[]{"esr_id", "esr_singlepage", "dd", "lsvplus", "postfinance", "paypal"}) {
            o.addProperty(key, latest.has(key) ? latest.get(key).getAsInt() : 0);
        }
        o.addProperty("language", c.param("language") == null ? "de" : c.param("language"));
        JsonObject position = new JsonObject();
        position.addProperty("vat", CatalogEndpoints.VAT.getOrDefault(c.account.country, 0.0));
        o.add("position", position);
        return o;
    }

    /**
     * DocumentService.startRequestCreateDocument posts the document as the service's Gson writes
     * it (client_id as the client's id, currency as its code, dates as text, positions); it is
     * stored with the next id, as a draft unless it names its status; the answer's id is read as
     * ResponseId.
     */
    private static JsonObject add(Call c, String type) throws ApiError {
        JsonObject doc = summed(c, c.json());
        JsonObject o = new JsonObject();
        o.addProperty("id", store(c.account.email, type, doc.toString()));
        return o;
    }

    /** DocumentService.startRequestUpdateDocument posts the whole document (id in the path); it replaces it. */
    private static JsonObject edit(Call c, String type) throws ApiError {
        JsonObject stored = document(c, type);
        JsonObject doc = summed(c, c.json());
        doc.add("id", stored.get("id"));
        if (!doc.has("status")) doc.add("status", stored.get("status"));
        List<JsonObject> docs = c.account.documents(type);
        docs.set(docs.indexOf(stored), doc);
        return new JsonObject();
    }

    /**
     * Refuses a document without number (a recurring invoice has none until it runs), date or a
     * known client, and fills in what the server
     * computes: the client's name, the pages (one more for each page break) and the total. A
     * priced position's line is its amount times its price less its discount (percent or value);
     * the document's discount takes its share from each line, and prices without VAT get their
     * VAT added.
     */
    private static JsonObject summed(Call c, JsonObject doc) throws ApiError {
        for (String key : new String[]{"number", "date"}) {
            if (text(doc, key).trim().isEmpty() && !(key.equals("number") && number(doc, "recurring") == 1)) throw new ApiError(400, MISSING_FIELD, "The document's " + key + " is missing.");
        }
        JsonObject client = null;
        for (JsonObject cl : c.account.clients) if (text(cl, "id").equals(text(doc, "client_id"))) client = cl;
        if (client == null) throw new ApiError(400, MISSING_FIELD, "Please select a customer.");
        doc.add("client_name", client.get("name"));
        double net = 0, gross = 0;
        int pages = 1;
        JsonArray positions = doc.has("positions") ? doc.getAsJsonArray("positions") : new JsonArray();
        for (JsonElement e : positions) {
            JsonObject p = e.getAsJsonObject();
            int display = (int) number(p, "displaytype");
            if (display == PAGEBREAK) pages++;
            if (display == TEXTPOSITION || display == PAGEBREAK || display == HEADER || display == SUBTOTAL) continue;
            double line = number(p, "amount") * number(p, "cost");
            line = number(p, "discount_type") == VALUE ? line - number(p, "discount") : line * (1 - number(p, "discount") / 100);
            net += line;
            gross += line * (1 + number(p, "vat") / 100);
        }
        double discounted = number(doc, "discount_type") == VALUE ? net - number(doc, "discount") : net * (1 - number(doc, "discount") / 100);
        double share = net == 0 ? 0 : discounted / net;
        double total = number(doc, "vat_included") == 1 ? discounted : gross * share;
        doc.addProperty("totalamount", Math.round(total * 100) / 100.0);
        doc.addProperty("pages", pages);
        return doc;
    }

    /**
     * LayoutService and SignatureService (GET, no parameters), read as ResponseList of Layout or
     * Signature: all records on one page (the countries' list answers the same way).
     */
    static JsonObject all(List<JsonObject> records) {
        JsonArray items = new JsonArray();
        for (JsonObject r : records) items.add(r);
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("page", 1);
        o.addProperty("pages", 1);
        o.addProperty("count", records.size());
        return o;
    }

    private static JsonObject find(List<JsonObject> records, Call c) throws ApiError {
        for (JsonObject r : records) {
            if (text(r, "id").equals(c.param("id"))) return r;
        }
        throw new ApiError(404, UNKNOWN_DOCUMENT, "There is no such record.");
    }

    private static double number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static JsonObject document(Call c, String type) throws ApiError {
        for (JsonObject doc : c.account.documents(type)) {
            if (text(doc, "id").equals(c.param("id"))) return doc;
        }
        throw new ApiError(404, UNKNOWN_DOCUMENT, "The document does not exist.");
    }
}
