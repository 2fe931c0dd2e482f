/*
 * Endpoints of the stand-in for the product's REST API (see ApiServer) for the project
 * management: projects, cost units, efforts (assigns) and expenses booked on a project, a cost
 * unit or a customer, and the activities efforts are booked on (seeded). Each is written from the
 * app class that sends it and the one that reads its answer (named at each handler); a record is
 * stored as the app's Gson writes it (a parent, client or activity as its id, dates as text), with
 * the server's id and the names the app reads beside.
 */
package ch.ls.host;

import ch.ls.host.ApiServer.ApiError;
import ch.ls.host.ApiServer.Call;

import static ch.ls.host.ApiServer.intOf;
import static ch.ls.host.ApiServer.text;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class ProjectEndpoints {

    static final int UNKNOWN_RECORD = 404;
    static final int MISSING_FIELD = 400;
    /** ParentType ids: a record's "type" says whose "type_id" it is. */
    static final int PROJECT = 1;
    static final int COST_UNIT = 2;
    static final int CLIENT = 4;

    private ProjectEndpoints() {
    }

    /** The records of this kind (projects, costunits, assigns, expenses) that the stand-in stores for the account. */
    public static List<JsonObject> stored(String email, String kind) {
        Store.Account a = ApiServer.store.byEmail(email);
        switch (kind) {
            case "projects":
                return a.projects;
            case "costunits":
                return a.costUnits;
            case "assigns":
                return a.assigns;
            default:
                return a.expenses;
        }
    }

    static void register() {
        ApiServer.on("project/list", true, c -> list(c, withClientNames(c.account), "start"));
        ApiServer.on("project/get", true, c -> item(ApiServer.byId(c, withClientNames(c.account), "project")));
        ApiServer.on("project/add", true, c -> ApiServer.addWithId(c.account.projects, checkedProject(c), c.account.nextParentId()));
        ApiServer.on("project/edit", true, c -> edit(c.account.projects, c, checkedProject(c), "project"));
        ApiServer.on("costunit/list", true, c -> list(c, c.account.costUnits, "id"));
        ApiServer.on("costunit/get", true, c -> item(ApiServer.byId(c, c.account.costUnits, "cost unit")));
        ApiServer.on("costunit/add", true, c -> ApiServer.addWithId(c.account.costUnits, required(c.json(), "cost unit", "name"), c.account.nextParentId()));
        ApiServer.on("costunit/edit", true, c -> edit(c.account.costUnits, c, required(c.json(), "cost unit", "name"), "cost unit"));
        ApiServer.on("assign/list", true, c -> list(c, c.account.assigns, "date"));
        ApiServer.on("assign/add", true, c -> ApiServer.addWithId(c.account.assigns, checkedAssign(c)));
        ApiServer.on("assign/edit", true, c -> edit(c.account.assigns, c, checkedAssign(c), "effort"));
        ApiServer.on("assign/delete", true, c -> delete(c.account.assigns, c, "effort"));
        ApiServer.on("expense/list", true, c -> list(c, c.account.expenses, "date"));
        ApiServer.on("expense/add", true, c -> ApiServer.addWithId(c.account.expenses, checkedExpense(c)));
        ApiServer.on("expense/edit", true, c -> edit(c.account.expenses, c, checkedExpense(c), "expense"));
        ApiServer.on("expense/delete", true, c -> delete(c.account.expenses, c, "expense"));
        ApiServer.on("activity/list", true, c -> list(c, c.account.activities, "id"));
    }

    /**
     * ProjectService.doStartRequest (limit/10/page/N/sort/start/sorttype/desc, filter status:1),
     * ParentType.getListEndpoint (filter status:1;status:2/filtercondition/OR), CostUnitService
     * (filter status:1, sort id), AssignService.startRequestAssignList (filter year:;month:[;day:]
     * [;type_id:][;user_id:]), CostService.getFilter for assign/list and expense/list (type:;type_id:;
     * year:;month:) and LSActivityService (page, limit): read as ResponseList (items, page, pages,
     * count). Each "key:v1,v2" of the filter holds when the record's key is one of the values (year,
     * month and day of its date); all of them hold, or one with filtercondition OR.
     */
    private static JsonObject list(Call c, List<JsonObject> records, String defaultSort) {
        List<JsonObject> found = new ArrayList<>();
        boolean any = "OR".equalsIgnoreCase(c.param("filtercondition"));
        for (JsonObject r : records) {
            if (c.param("filter") == null || matches(r, c.param("filter"), any)) found.add(r);
        }
        String sort = c.param("sort") == null ? defaultSort : c.param("sort");
        Comparator<JsonObject> order = Comparator.comparing(r -> text(r, sort));
        if (sort.equals("id")) order = Comparator.comparingInt(r -> intOf(r, "id"));
        found.sort("desc".equals(c.param("sorttype")) ? order.reversed() : order);
        return ApiServer.paged(c, found, found.size());
    }

    private static boolean matches(JsonObject r, String filter, boolean any) {
        boolean all = true;
        for (String part : filter.split(";")) {
            String[] kv = part.split(":", 2);
            if (kv.length < 2) continue;
            boolean holds = Arrays.asList(kv[1].split(",")).contains(value(r, kv[0]));
            if (any && holds) return true;
            all &= holds;
        }
        return all && !any;
    }

    /** The record's value for a filter key; year, month and day are read from its date (yyyy-MM-dd). */
    private static String value(JsonObject r, String key) {
        String[] date = text(r, "date").split("-");
        switch (key) {
            case "year":
                return date.length == 3 ? String.valueOf(Integer.parseInt(date[0])) : "";
            case "month":
                return date.length == 3 ? String.valueOf(Integer.parseInt(date[1])) : "";
            case "day":
                return date.length == 3 ? String.valueOf(Integer.parseInt(date[2])) : "";
            default:
                return text(r, key);
        }
    }

    /** ParentType.getEndpoint (project/get, costunit/get: id), read as ResponseItem, ResponseProject, ResponseCostUnit. */
    private static JsonObject item(JsonObject record) {
        JsonObject o = new JsonObject();
        o.add("item", record);
        return o;
    }

    /** The services' edit requests post the whole record with its id in the path; it replaces the stored one. */
    private static JsonObject edit(List<JsonObject> records, Call c, JsonObject record, String what) throws ApiError {
        JsonObject stored = ApiServer.byId(c, records, what);
        record.addProperty("id", intOf(stored, "id"));
        records.set(records.indexOf(stored), record);
        JsonObject o = new JsonObject();
        o.addProperty("id", intOf(stored, "id"));
        return o;
    }

    /** CostService.startRequestDeleteCost (POST assign/delete or expense/delete, id). */
    private static JsonObject delete(List<JsonObject> records, Call c, String what) throws ApiError {
        records.remove(ApiServer.byId(c, records, what));
        return new JsonObject();
    }

    /** A project needs a name and a known customer (client_id); the list shows its client_name. */
    private static JsonObject checkedProject(Call c) throws ApiError {
        JsonObject project = required(c.json(), "project", "name", "client_id");
        parent(c.account, CLIENT, intOf(project, "client_id"));
        return project;
    }

    /**
     * An effort needs a known parent (type, type_id), a date and hours; it gets the activity's
     * name (AssignSerializer and Unit.assemble read "activity") and the user's id (the user_id filter).
     */
    private static JsonObject checkedAssign(Call c) throws ApiError {
        JsonObject assign = required(c.json(), "effort", "type", "type_id", "date", "hours");
        parent(c.account, intOf(assign, "type"), intOf(assign, "type_id"));
        for (JsonObject activity : c.account.activities) {
            if (intOf(activity, "id") == intOf(assign, "activity_id")) assign.add("activity", activity.get("name"));
        }
        assign.addProperty("user_id", c.account.user_id);
        return assign;
    }

    /** An expense needs a known parent (type, type_id), a date and a name. */
    private static JsonObject checkedExpense(Call c) throws ApiError {
        JsonObject expense = required(c.json(), "expense", "type", "type_id", "date", "name");
        parent(c.account, intOf(expense, "type"), intOf(expense, "type_id"));
        return expense;
    }

    private static JsonObject required(JsonObject record, String what, String... keys) throws ApiError {
        for (String key : keys) {
            if (text(record, key).trim().isEmpty()) throw new ApiError(400, MISSING_FIELD, "The " + what + "'s " + key + " is missing.");
        }
        return record;
    }

    /** The project, cost unit or customer that a record of this type and type_id belongs to. */
    private static JsonObject parent(Store.Account a, int type, int id) throws ApiError {
        List<JsonObject> parents = type == PROJECT ? a.projects : type == COST_UNIT ? a.costUnits : type == CLIENT ? a.clients : new ArrayList<>();
        for (JsonObject p : parents) {
            if (intOf(p, "id") == id) return p;
        }
        throw new ApiError(404, UNKNOWN_RECORD, "There is no project, cost unit or customer of the type " + type + " with the id " + id + ".");
    }

    /** The account's projects, each with its customer's current name as client_name. */
    private static List<JsonObject> withClientNames(Store.Account a) {
        for (JsonObject project : a.projects) {
            for (JsonObject client : a.clients) {
                if (intOf(client, "id") == intOf(project, "client_id")) project.add("client_name", client.get("name"));
            }
        }
        return a.projects;
    }

}
