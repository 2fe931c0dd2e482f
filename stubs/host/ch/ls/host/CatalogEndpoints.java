/*
 * Catalog endpoints of the stand-in for the product's REST API (see ApiServer): products and
 * services (catalog/...), the defaults of a new item and the unit types that stubs/accounts.json
 * seeds. Each is written from the app class that sends it and the one that reads its answer
 * (named at each handler).
 */
package ch.ls.host;

import ch.ls.host.ApiServer.ApiError;
import ch.ls.host.ApiServer.Call;

import static ch.ls.host.ApiServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CatalogEndpoints {

    /** The standard VAT rate in percent of each country (CountrySettings' keys). */
    static final Map<String, Double> VAT = new HashMap<>();

    static {
        VAT.put("CH", 8.1);
        VAT.put("DE", 19.0);
    }

    private CatalogEndpoints() {
    }

    static void register() {
        ApiServer.on("catalog/list", true, CatalogEndpoints::list);
        ApiServer.on("catalog/get", true, CatalogEndpoints::get);
        ApiServer.on("catalog/add", true, CatalogEndpoints::add);
        ApiServer.on("catalog/edit", true, CatalogEndpoints::edit);
        ApiServer.on("catalog/delete", true, CatalogEndpoints::delete);
        ApiServer.on("defaults/catalog", true, CatalogEndpoints::defaults);
        ApiServer.on("unittype/list", true, CatalogEndpoints::unitTypes);
    }

    /**
     * CatalogService.doStartRequest (GET limit, page, sort, sorttype and filter "type:id"), read
     * as ResponseList of Catalog; CatalogService.startRequestCatalogsList (GET, no parameters)
     * gets every item, read by CatalogUtils.fromJsonList.
     */
    private static JsonObject list(Call c) {
        String[] filter = c.param("filter") == null ? null : c.param("filter").split(":", 2);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : c.account.catalog) {
            if (filter == null || filter.length == 2 && filter[1].equals(text(item, filter[0]))) items.add(item);
        }
        return ApiServer.page(c, items);
    }

    /** CatalogService.startRequestFullDocument (GET id), read as ResponseItem of Catalog. */
    private static JsonObject get(Call c) throws ApiError {
        JsonObject o = new JsonObject();
        o.add("item", find(c));
        return o;
    }

    /**
     * CatalogService.startRequestCreate posts the item (type, number, name, unit as its id, vat,
     * cost_per_unit, cost_vat_included, ...); the answer's id is read as ResponseId.
     */
    private static JsonObject add(Call c) throws ApiError {
        JsonObject item = c.json();
        checkName(item, true);
        return ApiServer.addWithId(c.account.catalog, item);
    }

    /** CatalogService.startRequestUpdate posts the changed item for the id; read as APIResponse. */
    private static JsonObject edit(Call c) throws ApiError {
        JsonObject item = find(c);
        JsonObject changes = c.json();
        checkName(changes, false);
        ApiServer.change(item, changes);
        return new JsonObject();
    }

    /** CatalogService.startRequestDeleteCatalog (POST id), read as APIResponse. */
    private static JsonObject delete(Call c) throws ApiError {
        c.account.catalog.remove(find(c));
        return new JsonObject();
    }

    /**
     * CatalogService.startRequestDefaultCatalog, read as ResponseDefaultCatalog: the next number
     * (the highest numeric one + 1) and the standard VAT of the account's country.
     */
    private static JsonObject defaults(Call c) {
        long highest = 0;
        for (JsonObject item : c.account.catalog) {
            try {
                highest = Math.max(highest, Long.parseLong(text(item, "number")));
            } catch (NumberFormatException ignored) {
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("number", String.valueOf(highest + 1));
        o.addProperty("vat", VAT.getOrDefault(c.account.country, 0.0));
        return o;
    }

    /**
     * UnitTypeService.startRequestUnitTypes (GET language), read as ResponseList of UnitType: id,
     * name in the language asked for (else English) and type (Merchandise.Type id).
     */
    private static JsonObject unitTypes(Call c) {
        JsonArray rows = new JsonArray();
        List<JsonObject> seed = c.account.unittypes != null ? c.account.unittypes : new ArrayList<>();
        for (JsonObject unit : seed) {
            JsonObject names = unit.getAsJsonObject("name");
            JsonObject row = new JsonObject();
            row.add("id", unit.get("id"));
            row.add("name", names.has(c.param("language")) ? names.get(c.param("language")) : names.get("en"));
            row.add("type", unit.get("type"));
            rows.add(row);
        }
        JsonObject o = new JsonObject();
        o.add("items", rows);
        o.addProperty("count", rows.size());
        o.addProperty("page", 1);
        o.addProperty("pages", 1);
        return o;
    }

    /** The items stored for the account with this e-mail address, as the tests read them. */
    public static List<JsonObject> stored(String email) {
        return ApiServer.store.byEmail(email).catalog;
    }

    private static JsonObject find(Call c) throws ApiError {
        return ApiServer.byId(c, c.account.catalog, "catalog item");
    }

    /** A name that is sent must not be empty; a new item must have one. */
    private static void checkName(JsonObject item, boolean required) throws ApiError {
        if (item.has("name") ? text(item, "name").trim().isEmpty() : required) {
            throw new ApiError(400, 400, "The name is missing.");
        }
    }
}
