/*
 * Stand-in for the product's REST API (the maker's server can't be had), written from the app's
 * callers: VolleyRequestHandler / SIRequestBuilder, RequestHandler and the Retrofit services. It
 * listens with HTTPS on 127.0.0.1:443 for the host "localhost" and keeps its state in memory
 * (Store), seeded from stubs/accounts.json. A path is "/" + endpoint + "/key/value" pairs, with
 * token, override (the salt) and language among the pairs; the endpoint is the longest registered
 * prefix. Answers are JSON objects with error, errorcode and errormessage; an error comes with a
 * non-2xx status; a file endpoint (a preview image, a PDF) answers with the file. It also stands
 * in for the app store (store/version, plain text) and for the Parse server that the Parse SDK
 * saves its installation to (parse/).
 */
package ch.ls.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {

    /** The error the app reads as ResponseInfo.NO_TOKEN_SPECIFIED (toast and logout). */
    static final int NO_TOKEN_SPECIFIED = 99401;

    /** One endpoint: gets the parsed call and returns the payload of its success answer. */
    interface Handler {
        JsonObject handle(Call call) throws ApiError;
    }

    /** An endpoint that answers with a file (a preview image, a PDF) instead of JSON. */
    interface FileHandler {
        byte[] handle(Call call) throws ApiError;
    }

    /** A request as an endpoint sees it: path parameters, body (also as bytes) and the token's account. */
    static final class Call {
        final Map<String, String> params;
        final String body;
        final byte[] bytes;
        final Store.Account account;
        /** Set by an endpoint whose answer is a PNG image (a preview page) instead of JSON. */
        byte[] png;

        Call(Map<String, String> params, byte[] bytes, Store.Account account) {
            this.params = params;
            this.body = new String(bytes, StandardCharsets.UTF_8);
            this.bytes = bytes;
            this.account = account;
        }

        String param(String key) {
            return params.get(key);
        }

        int intParam(String key, int fallback) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The body as a JSON object; an empty body gives an empty object. */
        JsonObject json() throws ApiError {
            if (body.trim().isEmpty()) return new JsonObject();
            try {
                return JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(400, 400, "The request body is not a JSON object.");
            }
        }
    }

    /** An answer with error set, sent with a non-2xx status. */
    static final class ApiError extends Exception {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static final Map<String, Handler> ENDPOINTS = new HashMap<>();
    private static final Set<String> WITHOUT_TOKEN = new HashSet<>();
    private static final Map<String, FileHandler> FILES = new HashMap<>();
    private static final Map<String, String> FILE_TYPES = new HashMap<>();

    static {
        Endpoints.register();
    }

    private static HttpsServer server;
    static Store store;
    private static volatile String publishedVersion;
    private static final Map<String, JsonObject> parseObjects = new HashMap<>();

    private ApiServer() {
    }

    static void on(String endpoint, boolean needsToken, Handler handler) {
        ENDPOINTS.put(endpoint, handler);
        if (!needsToken) WITHOUT_TOKEN.add(endpoint);
    }

    /** A file endpoint; it needs a token, and its answer is sent with the given content type. */
    static void onFile(String endpoint, String type, FileHandler handler) {
        FILES.put(endpoint, handler);
        FILE_TYPES.put(endpoint, type);
    }

    /** Starts the server with fresh state from the seed; does nothing while it runs. */
    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (server != null) return;
        store = Store.load(Paths.get("stubs/accounts.json"));
        parseObjects.clear();
        publishedVersion = manifestVersion();

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/localhost.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ApiServer::serve);
        server.createContext("/store/version", ex -> send(ex, 200, "text/plain", publishedVersion));
        server.createContext("/parse/", ApiServer::serveParse);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The version the app store publishes; starts as the app's own VERSION_NAME. */
    public static void setPublishedVersion(String version) {
        publishedVersion = version;
    }

    private static String manifestVersion() throws IOException {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"VERSION_NAME\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
        return m.find() ? m.group(1) : "1.0.0";
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            List<String> segments = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) segments.add(URLDecoder.decode(s, "UTF-8"));
            }
            int n = segments.size();
            while (n > 0 && !ENDPOINTS.containsKey(String.join("/", segments.subList(0, n)))
                    && !FILES.containsKey(String.join("/", segments.subList(0, n)))) n--;
            if (n == 0) throw new ApiError(404, 404, "Unknown endpoint " + ex.getRequestURI().getPath());
            String endpoint = String.join("/", segments.subList(0, n));
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = n; i < segments.size(); i += 2) {
                params.put(segments.get(i), i + 1 < segments.size() ? segments.get(i + 1) : "");
            }

            String token = params.get("token");
            Store.Account account = token == null ? null : store.byToken(token);
            if (account == null && (token != null || !WITHOUT_TOKEN.contains(endpoint))) {
                throw new ApiError(401, NO_TOKEN_SPECIFIED, "No valid token specified, please log in again.");
            }

            Call call = new Call(params, readBytes(ex), account);
            if (FILES.containsKey(endpoint)) {
                send(ex, 200, FILE_TYPES.get(endpoint), FILES.get(endpoint).handle(call));
                return;
            }
            JsonObject answer = ENDPOINTS.get(endpoint).handle(call);
            if (call.png != null) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, call.png.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(call.png);
                }
                return;
            }
            if (!answer.has("error")) answer.addProperty("error", false);
            if (!answer.has("errorcode")) answer.addProperty("errorcode", 0);
            if (!answer.has("errormessage")) answer.addProperty("errormessage", "");
            send(ex, 200, "application/json", answer.toString());
        } catch (ApiError e) {
            sendError(ex, e.status, e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendError(ex, 500, -1, e.toString());
        }
    }

    private static void sendError(HttpExchange ex, int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error", true);
        error.addProperty("errorcode", code);
        error.addProperty("errormessage", message);
        send(ex, status, "application/json", error.toString());
    }

    /**
     * The Parse SDK's object saves: POST classes/Name creates (201, objectId and createdAt), PUT
     * classes/Name/id updates (updatedAt). Anything else gets Parse's "object not found" error.
     */
    private static void serveParse(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/parse/".length()).split("/");
        String now = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.now());
        JsonElement body;
        try {
            body = JsonParser.parseString(readBody(ex));
        } catch (RuntimeException e) {
            body = null;
        }
        JsonObject answer = new JsonObject();
        if (body != null && body.isJsonObject() && path[0].equals("classes") && path.length == 2 && ex.getRequestMethod().equals("POST")) {
            String id = Long.toString(System.nanoTime(), 36);
            JsonObject object = body.getAsJsonObject();
            object.addProperty("objectId", id);
            object.addProperty("createdAt", now);
            parseObjects.put(path[1] + "/" + id, object);
            answer.addProperty("objectId", id);
            answer.addProperty("createdAt", now);
            send(ex, 201, "application/json", answer.toString());
        } else if (body != null && body.isJsonObject() && path[0].equals("classes") && path.length == 3
                && ex.getRequestMethod().equals("PUT") && parseObjects.containsKey(path[1] + "/" + path[2])) {
            JsonObject object = parseObjects.get(path[1] + "/" + path[2]);
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) object.add(e.getKey(), e.getValue());
            object.addProperty("updatedAt", now);
            answer.addProperty("updatedAt", now);
            send(ex, 200, "application/json", answer.toString());
        } else {
            answer.addProperty("code", 101);
            answer.addProperty("error", "Object not found.");
            send(ex, 404, "application/json", answer.toString());
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        return new String(readBytes(ex), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            for (int r; (r = in.read(buffer)) > 0; ) out.write(buffer, 0, r);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The records sorted as the call's sort and sorttype say and paged by its limit and page, as
     * the app reads a ResponseList: items, count, page and pages.
     */
    static JsonObject page(Call c, List<JsonObject> records) {
        List<JsonObject> items = new ArrayList<>(records);
        String sort = c.param("sort");
        if (sort != null) {
            Comparator<JsonObject> order = (x, y) -> compare(x, y, sort);
            items.sort("desc".equals(c.param("sorttype")) ? order.reversed() : order);
        }
        return paged(c, items, items.size());
    }

    /**
     * The items, in the order given, paged by the call's limit (defaultLimit without one) and page,
     * as the app reads a ResponseList: items, count, page and pages.
     */
    static JsonObject paged(Call c, List<JsonObject> items, int defaultLimit) {
        int limit = Math.max(1, c.intParam("limit", defaultLimit));
        int page = Math.max(1, c.intParam("page", 1));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(items.size(), page * limit); i++) rows.add(items.get(i));
        JsonObject o = new JsonObject();
        o.add("items", rows);
        o.addProperty("count", items.size());
        o.addProperty("page", page);
        o.addProperty("pages", (items.size() + limit - 1) / limit);
        return o;
    }

    /** The next id of these records: the highest + 1, or 1. */
    static int nextId(List<JsonObject> records) {
        int id = 1;
        for (JsonObject other : records) id = Math.max(id, other.get("id").getAsInt() + 1);
        return id;
    }

    /** Stores the record with the next id (the highest + 1) and answers that id, read as ResponseId. */
    static JsonObject addWithId(List<JsonObject> records, JsonObject record) {
        return addWithId(records, record, nextId(records));
    }

    /** Stores the record with this id and answers it, read as ResponseId. */
    static JsonObject addWithId(List<JsonObject> records, JsonObject record, int id) {
        record.addProperty("id", id);
        records.add(record);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    /** Changes the record as the changes say; its id stays. */
    static void change(JsonObject record, JsonObject changes) {
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            if (!e.getKey().equals("id")) record.add(e.getKey(), e.getValue());
        }
    }

    /** The record with the call's id; an unknown id is refused. */
    static JsonObject byId(Call c, List<JsonObject> records, String what) throws ApiError {
        for (JsonObject record : records) {
            if (String.valueOf(record.get("id")).equals(c.param("id"))) return record;
        }
        throw new ApiError(404, 404, "There is no " + what + " with the id " + c.param("id") + ".");
    }

    /** Orders two records by the key's value: whole numbers as numbers and before other values, which go as text, ignoring case. */
    static int compare(JsonObject x, JsonObject y, String key) {
        String a = text(x, key), b = text(y, key);
        boolean na = a.matches("-?\\d{1,18}"), nb = b.matches("-?\\d{1,18}");
        if (na && nb) return Long.compare(Long.parseLong(a), Long.parseLong(b));
        return na != nb ? (na ? -1 : 1) : a.compareToIgnoreCase(b);
    }

    /** The value as text; a missing one is empty. */
    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The value as a whole number; a missing one is 0. */
    static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
