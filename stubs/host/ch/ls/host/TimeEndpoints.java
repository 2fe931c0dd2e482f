/*
 * Time reporting endpoints of the stand-in for the product's REST API (see ApiServer): the times
 * of a day, add, edit and delete (time/...); the day's efforts that the time reporting's efforts
 * tab lists come from ProjectEndpoints' assign/list. A time is stored as the app sends it (date "yyyy-MM-dd", start
 * and end as LocalTimeDeserializer writes them: hour and two-digit minutes, e.g. "905"), with the
 * user_id and employee of the account that added it. Each is written from the app class that
 * sends it and the one that reads its answer (named at each handler).
 */
package ch.ls.host;

import ch.ls.host.ApiServer.ApiError;
import ch.ls.host.ApiServer.Call;

import static ch.ls.host.ApiServer.text;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class TimeEndpoints {

    private static final String[] REQUIRED = {"date", "start", "end"};

    private TimeEndpoints() {
    }

    static void register() {
        ApiServer.on("time/list", true, TimeEndpoints::list);
        ApiServer.on("time/add", true, TimeEndpoints::add);
        ApiServer.on("time/edit", true, TimeEndpoints::edit);
        ApiServer.on("time/delete", true, TimeEndpoints::delete);
    }

    /**
     * TimeReportingService.requestTimeList (GET filter "year:y;month:m;day:d[;user_id:u]", limit,
     * page, sort, sorttype), read as ResponseList of Time.
     */
    private static JsonObject list(Call c) {
        return ApiServer.page(c, matching(c.account.times, c.param("filter")));
    }

    /**
     * TimeReportingService.startRequestCreateNewTime posts the time (date, start, end; the editor's
     * and the recorder's); the answer's id is read as ResponseId.
     */
    private static JsonObject add(Call c) throws ApiError {
        JsonObject time = c.json();
        for (String key : REQUIRED) {
            if (text(time, key).isEmpty()) throw new ApiError(400, 400, "The " + key + " is missing.");
        }
        time.addProperty("user_id", c.account.user_id);
        if (!time.has("employee")) time.addProperty("employee", c.account.name);
        return ApiServer.addWithId(c.account.times, time);
    }

    /** TimeReportingService.startRequestUpdateTime posts the changed time for the id; read as APIResponse. */
    private static JsonObject edit(Call c) throws ApiError {
        JsonObject time = find(c);
        JsonObject changes = c.json();
        for (String key : REQUIRED) {
            if (changes.has(key) && text(changes, key).isEmpty()) throw new ApiError(400, 400, "The " + key + " is missing.");
        }
        ApiServer.change(time, changes);
        return new JsonObject();
    }

    /** TimeReportingService.startRequestDeleteTime (id), read as APIResponse. */
    private static JsonObject delete(Call c) throws ApiError {
        c.account.times.remove(find(c));
        return new JsonObject();
    }

    /** The times stored for the account with this e-mail address, as the tests read them. */
    public static List<JsonObject> stored(String email) {
        return ApiServer.store.byEmail(email).times;
    }

    /** The records that the filter's "key:value" pairs match; year, month and day are the date's. */
    private static List<JsonObject> matching(List<JsonObject> records, String filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : records) {
            String[] date = text(r, "date").split("-");
            boolean matches = true;
            for (String pair : filter == null ? new String[0] : filter.split(";")) {
                String[] kv = pair.split(":", 2);
                String value;
                switch (kv[0]) {
                    case "year": value = date[0]; break;
                    case "month": value = date.length > 1 ? date[1] : ""; break;
                    case "day": value = date.length > 2 ? date[2] : ""; break;
                    default: value = text(r, kv[0]);
                }
                matches &= kv.length == 2 && value.replaceFirst("^0+(?=.)", "").equals(kv[1]);
            }
            if (matches) found.add(r);
        }
        return found;
    }

    private static JsonObject find(Call c) throws ApiError {
        return ApiServer.byId(c, c.account.times, "time");
    }
}
