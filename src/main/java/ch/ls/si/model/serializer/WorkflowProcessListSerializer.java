/*
 * Converts a list of workflow processes to and from one JSON object whose keys name a status and
 * whose values hold active, days, action and options. Reading walks the Status enum and picks out
 * each status's entry, so the list comes out in enum order, with absent statuses left out. Writing
 * emits only active processes and fills in the default action and an empty options array where
 * those fields are unset.
 */
package ch.ls.si.model.serializer;

import android.util.Log;

import ch.ls.si.model.Option;
import ch.ls.si.model.SIContact;
import ch.ls.si.model.WorkflowProcess;
import ch.ls.si.model.enums.Action;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WorkflowProcessListSerializer implements JsonSerializer<ArrayList<WorkflowProcess>>, JsonDeserializer<ArrayList<WorkflowProcess>> {
    private static final String TAG = WorkflowProcessListSerializer.class.getSimpleName();

    @Override
    public ArrayList<WorkflowProcess> deserialize(JsonElement elementJS, Type type, JsonDeserializationContext context) throws JsonParseException {
        ArrayList<WorkflowProcess> list;

        Log.d(TAG, "deserialize WorkflowProcess = " + elementJS);

        // Any non-object input, a JSON array included, gives an empty list, never null.
        if (elementJS.isJsonObject()) {

            JsonObject processJS = elementJS.getAsJsonObject();
            list = new ArrayList<>();

            WorkflowProcess.Status[] statuses = WorkflowProcess.Status.values();
            WorkflowProcess wp;
            JsonObject wpJS;
            JsonElement el;
            for (WorkflowProcess.Status item : statuses) {
                // The key is the status id as a decimal string, so status id 2 is read from "2";
                // keys that match no status are ignored.
                el = processJS.get(String.valueOf(item.getId()));
                if (el != null && !el.isJsonNull()) {
                    wp = new WorkflowProcess(item);
                    wpJS = el.getAsJsonObject();
                    el = wpJS.get("active");
                    if (el != null && !el.isJsonNull()) {
                        // Any non-zero integer counts as active, so 2 and -1 both set true.
                        wp.active = el.getAsInt() != 0;
                    }
                    el = wpJS.get("days");
                    if (el != null && !el.isJsonNull()) {
                        wp.days = el.getAsInt();
                    }
                    el = wpJS.get("action");
                    if (el != null && !el.isJsonNull()) {
                        wp.action = Action.fromKey(el.getAsInt());
                    }
                    el = wpJS.get("options");
                    if (el != null && !el.isJsonNull()) {
                        // An object holding speed takes that number, and client_email is read only
                        // when speed is missing or null.
                        if (el.isJsonObject()) {
                            JsonObject option = el.getAsJsonObject();
                            el = option.get("speed");
                            if (el != null && !el.isJsonNull()) {
                                wp.options = new Option(el.getAsInt());
                            } else {
                                el = option.get("client_email");
                                if (el != null && !el.isJsonNull()) {
                                    wp.options = new Option(SIContact.fromEmail(el.getAsString()));
                                }
                            }
                        } else if (!el.isJsonArray()) {
                            wp.options = null;
                        }
                    }
                    list.add(wp);
                }
            }
        } else {
            list = new ArrayList<>();
        }

        return list;
    }

    @Override
    public JsonElement serialize(ArrayList<WorkflowProcess> processes, Type type, JsonSerializationContext context) {
        JsonObject processJS = new JsonObject();
        JsonObject workflowProcessJS;

        for (WorkflowProcess workflowProcess : processes) {
            // Inactive processes are left out entirely, so after a round trip they are absent from
            // the list rather than present with active false.
            if (workflowProcess.getActive()) {
                workflowProcessJS = new JsonObject();
                workflowProcessJS.addProperty("active", workflowProcess.getActiveAsJsonValue());
                workflowProcessJS.addProperty("days", workflowProcess.days);
                if (workflowProcess.action != null) {
                    workflowProcessJS.addProperty("action", workflowProcess.action.id());
                } else {
                    workflowProcessJS.addProperty("action", Action.getDefault().id());
                }
                if (workflowProcess.options != null) {
                    workflowProcessJS.add("options", workflowProcess.options.asJsonValue());
                } else {
                    workflowProcessJS.add("options", new JsonArray());
                }
                // Two processes with the same status key overwrite each other, and the later one
                // in list order wins.
                processJS.add(workflowProcess.status.key(), workflowProcessJS);
            }
        }

        return processJS;
    }
}
