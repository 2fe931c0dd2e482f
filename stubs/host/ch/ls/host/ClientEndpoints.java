/*
 * Endpoints of the stand-in for the product's REST API (see ApiServer): the customers (clients),
 * their defaults and the countries. Each is written from the app class that sends it and the one
 * that reads its answer (named at each handler); they work on Store.Account.clients.
 */
package ch.ls.host;

import ch.ls.host.ApiServer.ApiError;
import ch.ls.host.ApiServer.Call;

import static ch.ls.host.ApiServer.intOf;
import static ch.ls.host.ApiServer.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ClientEndpoints {

    static final int MISSING_FIELD = 400;
    /** Client.ClientType.COMAPNY_CLIENT and Gender.MALE, the app's own defaults. */
    private static final int DEFAULT_TYPE = 1;
    private static final int DEFAULT_GENDER = 1;
    /** Language's keys. */
    private static final String[] LANGUAGES = {"de", "en", "fr", "it"};

    private ClientEndpoints() {
    }

    /** The customers the stand-in stores for this account, as the tests read them. */
    public static List<JsonObject> stored(String email) {
        return ApiServer.store.byEmail(email).clients;
    }

    static void register() {
        ApiServer.on("client/list", true, ClientEndpoints::list);
        ApiServer.on("client/get", true, ClientEndpoints::get);
        ApiServer.on("client/add", true, ClientEndpoints::add);
        ApiServer.on("client/edit", true, ClientEndpoints::edit);
        ApiServer.on("client/delete", true, ClientEndpoints::delete);
        ApiServer.on("defaults/client", true, ClientEndpoints::defaults);
        ApiServer.on("country/list", true, ClientEndpoints::countries);
    }

    /**
     * ClientService.doStartRequest (limit, page, sort, sorttype) and startRequestClientsList (sort
     * only: all of them), read as ResponseList of Client: items, page, pages, count.
     */
    private static JsonObject list(Call c) {
        List<JsonObject> clients = new ArrayList<>(c.account.clients);
        String sort = c.param("sort") == null ? "name" : c.param("sort");
        Comparator<JsonObject> order = Comparator.comparing(o -> text(o, sort), String.CASE_INSENSITIVE_ORDER);
        clients.sort("desc".equals(c.param("sorttype")) ? order.reversed() : order);
        return ApiServer.paged(c, clients, clients.size());
    }

    /** ClientService.startRequestFullClient (id), read as ResponseItem of Client. */
    private static JsonObject get(Call c) throws ApiError {
        JsonObject o = new JsonObject();
        o.add("item", find(c));
        return o;
    }

    /**
     * ClientService.startRequestCreateClient posts the client as ClientUtils' create adapters
     * write it (no ids); it is stored with an id from the sequence that it shares with the
     * projects and cost units, and its addresses and contacts get theirs.
     */
    private static JsonObject add(Call c) throws ApiError {
        JsonObject client = checked(c.json());
        int id = c.account.nextParentId();
        client.addProperty("id", id);
        c.account.clients.add(client);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    /** ClientService.startRequestSaveClient posts the whole client (id in the path); it replaces it. */
    private static JsonObject edit(Call c) throws ApiError {
        JsonObject stored = find(c);
        JsonObject client = checked(c.json());
        client.addProperty("id", intOf(stored, "id"));
        c.account.clients.set(c.account.clients.indexOf(stored), client);
        return new JsonObject();
    }

    /** ClientService.startRequestDelete (id). */
    private static JsonObject delete(Call c) throws ApiError {
        c.account.clients.remove(find(c));
        return new JsonObject();
    }

    /**
     * ClientService.startRequestDefaultClient, read as ResponseDefaultClient: the next number
     * (the highest + 1), type, gender, country (the account's) and language (the app's).
     */
    private static JsonObject defaults(Call c) {
        long highest = 0;
        for (JsonObject client : c.account.clients) {
            try {
                highest = Math.max(highest, Long.parseLong(text(client, "number").trim()));
            } catch (NumberFormatException ignored) {
                // a number that is no number takes no part
            }
        }
        String language = LANGUAGES[0];
        for (String key : LANGUAGES) if (key.equals(c.param("language"))) language = key;
        JsonObject o = new JsonObject();
        o.addProperty("number", String.valueOf(highest + 1));
        o.addProperty("type", DEFAULT_TYPE);
        o.addProperty("gender", DEFAULT_GENDER);
        o.addProperty("country", c.account.country);
        o.addProperty("language", language);
        return o;
    }

    /** CountryService.startTaskRequestCountries (sort name), read as ResponseList of SICountry: code, name. */
    private static JsonObject countries(Call c) {
        List<JsonObject> countries = new ArrayList<>(c.account.countries);
        countries.sort(Comparator.comparing(o -> text(o, "name")));
        return DocumentEndpoints.all(countries);
    }

    private static JsonObject find(Call c) throws ApiError {
        return ApiServer.byId(c, c.account.clients, "customer");
    }

    /** Refuses a client without number or name; gives new addresses and contacts their ids. */
    private static JsonObject checked(JsonObject client) throws ApiError {
        for (String key : new String[]{"number", "name"}) {
            if (text(client, key).trim().isEmpty()) throw new ApiError(400, MISSING_FIELD, "The customer's " + key + " is missing.");
        }
        for (String key : new String[]{"addresses", "contacts"}) {
            JsonElement list = client.get(key);
            if (list == null || !list.isJsonArray()) continue;
            int next = 1;
            for (JsonElement e : list.getAsJsonArray()) next = Math.max(next, intOf(e.getAsJsonObject(), "id") + 1);
            for (JsonElement e : list.getAsJsonArray()) {
                if (intOf(e.getAsJsonObject(), "id") == 0) e.getAsJsonObject().addProperty("id", next++);
            }
        }
        return client;
    }
}
