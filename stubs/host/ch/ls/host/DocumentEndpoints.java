/*
 * Endpoints of the stand-in for the product's REST API (see ApiServer) for the receivables:
 * invoices, offers, order confirmations and delivery notes (the types invoice, offer,
 * confirmation and receipt). A document is stored as the app's DocumentService writes it (its
 * Gson with the serializers: client_id as the client's id, currency as its code, dates as text),
 * with the server's id and status beside. Each handler names the app class that sends the call
 * and the one that reads its answer.
 */
package ch.ls.host;

import ch.ls.host.ApiServer.ApiError;
import ch.ls.host.ApiServer.Call;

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
        }
    }

    /**
     * Stores a document of the account as add stores what the app sends, with the next id; one
     * without status is a draft. Until the app creates documents, the tests store theirs here.
     */
    public static int store(String email, String type, String json) {
        JsonObject doc = JsonParser.parseString(json).getAsJsonObject();
        List<JsonObject> docs = ApiServer.store.byEmail(email).documents(type);
        int id = 0;
        for (JsonObject d : docs) id = Math.max(id, d.get("id").getAsInt());
        doc.addProperty("id", id + 1);
        if (!doc.has("status")) doc.addProperty("status", DRAFT);
        docs.add(doc);
        return id + 1;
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
     */
    private static JsonObject list(Call c, String type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject doc : c.account.documents(type)) {
            if (matches(doc, String.valueOf(c.param("filter")))) found.add(doc);
        }
        String sort = c.param("sort") == null ? "number" : c.param("sort");
        int order = "desc".equals(c.param("sorttype")) ? -1 : 1;
        found.sort((x, y) -> order * text(x, sort).compareTo(text(y, sort)));
        int limit = Math.max(1, c.intParam("limit", 10));
        int page = Math.max(1, c.intParam("page", 1));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) items.add(found.get(i));
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("page", page);
        o.addProperty("pages", (found.size() + limit - 1) / limit);
        o.addProperty("count", found.size());
        return o;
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
        c.png = png.toByteArray();
        return new JsonObject();
    }

    private static JsonObject document(Call c, String type) throws ApiError {
        for (JsonObject doc : c.account.documents(type)) {
            if (text(doc, "id").equals(c.param("id"))) return doc;
        }
        throw new ApiError(404, UNKNOWN_DOCUMENT, "The document does not exist.");
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
