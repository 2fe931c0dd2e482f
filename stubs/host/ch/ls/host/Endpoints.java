/*
 * Endpoints of the stand-in for the product's REST API (see ApiServer): login, permissions, device
 * registration and the dashboard's figures. Each is written from the app class that sends it and
 * the one that reads its answer (named at each handler).
 */
package ch.ls.host;

import ch.ls.host.ApiServer.ApiError;
import ch.ls.host.ApiServer.Call;

import static ch.ls.host.ApiServer.intOf;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Endpoints {

    static final int WRONG_LOGIN = 15001;
    /** SILoginActivity shows the code field on this one. */
    static final int TWO_FACTOR_CODE = 15018;

    /** The summary names of each document type, as the app's *Summary.Status keys. */
    private static final String[][] SUMMARIES = {
            {"invoice", "open", "reminder", "partiallypaid", "paid", "draft"},
            {"offer", "open", "accepted", "draft", "billed", "declined"},
            {"receipt", "open", "draft", "billed"},
            {"confirmation", "open", "draft", "billed"}};
    /** A document's status id (the app's Status enums) to its summary name; others aren't summed. */
    private static final Map<Integer, String> SUMMARY_OF_STATUS = new HashMap<>();
    /** Project.Status ids. */
    private static final int[] PROJECT_STATUSES = {1, 2, 3, 4};
    private static final int LATEST_TIMES = 10;

    static {
        String[] names = {null, "open", "paid", "reminder", "reminder", "reminder", null, "draft",
                "declined", "accepted", "billed", "partiallypaid", "reminder"};
        for (int id = 1; id < names.length; id++) {
            if (names[id] != null) SUMMARY_OF_STATUS.put(id, names[id]);
        }
    }

    private Endpoints() {
    }

    static void register() {
        ApiServer.on("auth/token", false, Endpoints::token);
        ApiServer.on("permission/overview", true, Endpoints::permissions);
        ApiServer.on("notification/adddevice", true, Endpoints::addDevice);
        ApiServer.on("overview/list", true, Endpoints::overview);
        ApiServer.on("overview/projectmanagement", true, Endpoints::projectManagement);
        CatalogEndpoints.register();
        ClientEndpoints.register();
        DocumentEndpoints.register();
        PayablesEndpoints.register();
        TimeEndpoints.register();
        PaymentEndpoints.register();
        SendEndpoints.register();
        ProjectEndpoints.register();
    }

    /**
     * LoginActivityRequestHandler.startRequestLogin: email, password[, code][, remember_me];
     * read as ResponseLogin.
     */
    private static JsonObject token(Call c) throws ApiError {
        Store.Account a = ApiServer.store.byEmail(String.valueOf(c.param("email")));
        if (a == null || !a.password.equals(c.param("password"))) {
            throw new ApiError(400, WRONG_LOGIN, "The e-mail address or the password is wrong.");
        }
        String rememberMe = "";
        if (a.code != null && !a.rememberMe.contains(c.param("remember_me"))) {
            String code = c.param("code");
            if (code == null || code.isEmpty()) {
                throw new ApiError(400, TWO_FACTOR_CODE, "Please enter the code of your authenticator app.");
            } else if (!a.code.equals(code)) {
                throw new ApiError(400, TWO_FACTOR_CODE, "The code is wrong.");
            }
            rememberMe = UUID.randomUUID().toString();
            a.rememberMe.add(rememberMe);
        }
        JsonObject o = new JsonObject();
        o.addProperty("token", ApiServer.store.newToken(a));
        o.addProperty("user_id", a.user_id);
        o.addProperty("user_name", a.name);
        o.addProperty("remember_me", rememberMe);
        return o;
    }

    /** Read as ResponsePermissions: permissions (SIPermissions), features, settings.country. */
    private static JsonObject permissions(Call c) {
        JsonObject settings = new JsonObject();
        settings.addProperty("country", c.account.country);
        JsonObject o = new JsonObject();
        o.add("permissions", c.account.permissions);
        o.add("features", c.account.features);
        o.add("settings", settings);
        return o;
    }

    /**
     * LoginActivityRequestHandler.startRequestRegisterDevice posts device_type, device_subtype,
     * device_name and device_location (the push id); a device with the same push id is replaced.
     */
    private static JsonObject addDevice(Call c) throws ApiError {
        JsonObject device = c.json();
        JsonElement location = device.get("device_location");
        if (location == null || location.isJsonNull()) {
            throw new ApiError(400, 400, "device_location is missing.");
        }
        c.account.devices.removeIf(d -> d.get("device_location").equals(location));
        c.account.devices.add(device);
        return new JsonObject();
    }

    /**
     * AccountService (GET, optional client_id): items.{invoice,offer,receipt,confirmation} are
     * lists of {name, count, total: {currency: sum}}, read as ResponseItems of AccountSummary.
     */
    private static JsonObject overview(Call c) {
        int clientId = c.intParam("client_id", 0);
        JsonObject items = new JsonObject();
        for (String[] type : SUMMARIES) {
            JsonArray rows = new JsonArray();
            for (int i = 1; i < type.length; i++) {
                int count = 0;
                Map<String, Double> totals = new LinkedHashMap<>();
                for (JsonObject doc : c.account.documents(type[0])) {
                    if (clientId > 0 && intOf(doc, "client_id") != clientId) continue;
                    if (!type[i].equals(SUMMARY_OF_STATUS.get(intOf(doc, "status")))) continue;
                    count++;
                    totals.merge(doc.get("currency").getAsString(), doc.get("totalamount").getAsDouble(), Double::sum);
                }
                JsonObject total = new JsonObject();
                for (Map.Entry<String, Double> t : totals.entrySet()) total.addProperty(t.getKey(), t.getValue());
                JsonObject row = new JsonObject();
                row.addProperty("name", type[i]);
                row.addProperty("count", count);
                row.add("total", total);
                rows.add(row);
            }
            items.add(type[0], rows);
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

    /**
     * ProjectManagementLandingPageFragment (POST, no body), read as ResponseProjectManagement:
     * items.projects [{status, count, total_hours}], cost_units [{id, name, status, total_hours}],
     * clients [{id, name, total_hours}] (the hours of their efforts), times [{id, date, from, to}]
     * (the latest first).
     */
    private static JsonObject projectManagement(Call c) {
        Store.Account a = c.account;
        JsonArray projects = new JsonArray();
        for (int status : PROJECT_STATUSES) {
            int count = 0;
            double hours = 0;
            for (JsonObject p : a.projects) {
                if (intOf(p, "status") != status) continue;
                count++;
                hours += hoursOf(a.assigns, ProjectEndpoints.PROJECT, intOf(p, "id"));
            }
            JsonObject row = new JsonObject();
            row.addProperty("status", status);
            row.addProperty("count", count);
            row.addProperty("total_hours", hours);
            projects.add(row);
        }
        JsonArray costUnits = new JsonArray();
        for (JsonObject u : a.costUnits) {
            JsonObject row = new JsonObject();
            row.addProperty("id", intOf(u, "id"));
            row.add("name", u.get("name"));
            row.add("status", u.get("status"));
            row.addProperty("total_hours", hoursOf(a.assigns, ProjectEndpoints.COST_UNIT, intOf(u, "id")));
            costUnits.add(row);
        }
        JsonArray clients = new JsonArray();
        for (JsonObject client : a.clients) {
            double hours = hoursOf(a.assigns, ProjectEndpoints.CLIENT, intOf(client, "id"));
            if (hours == 0) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", intOf(client, "id"));
            row.add("name", client.get("name"));
            row.addProperty("total_hours", hours);
            clients.add(row);
        }
        List<JsonObject> latest = new ArrayList<>(a.times);
        latest.sort((x, y) -> y.get("date").getAsString().compareTo(x.get("date").getAsString()));
        JsonArray times = new JsonArray();
        for (JsonObject t : latest.subList(0, Math.min(LATEST_TIMES, latest.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("id", intOf(t, "id"));
            row.add("date", t.get("date"));
            row.addProperty("from", clock(t.get("start")));
            row.addProperty("to", clock(t.get("end")));
            times.add(row);
        }
        JsonObject items = new JsonObject();
        items.add("projects", projects);
        items.add("cost_units", costUnits);
        items.add("clients", clients);
        items.add("times", times);
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

    /** Hours of the efforts (assigns) booked on the project, cost unit or client of this type and id. */
    private static double hoursOf(List<JsonObject> assigns, int type, int id) {
        double hours = 0;
        for (JsonObject t : assigns) {
            if (intOf(t, "type") == type && intOf(t, "type_id") == id) hours += t.get("hours").getAsDouble();
        }
        return hours;
    }

    /** The time as the app sends it ("905") as ResponseProjectManagement reads it ("9:05"). */
    private static String clock(JsonElement hmm) {
        return String.format("%d:%02d", hmm.getAsInt() / 100, hmm.getAsInt() % 100);
    }
}
