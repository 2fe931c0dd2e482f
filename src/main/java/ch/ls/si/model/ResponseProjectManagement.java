/*
 * Parses a project management summary response from JSON with Gson. Before reading, it registers
 * adapters for project and cost unit statuses, DateTime and LocalTime. Each adapter turns
 * unreadable input into null rather than failing the whole parse. getItems never returns null: a
 * missing summary is replaced by an empty one on first access.
 */
package ch.ls.si.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.ls.core.model.response.ResponseListBase;
import ch.ls.si.view.landing_page.project_management.ProjectManagementSummary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ResponseProjectManagement extends ResponseListBase {

    @Nullable private ProjectManagementSummary items;

    @NonNull
    public ProjectManagementSummary getItems() {
        // Creates and keeps an empty summary on first access when none was parsed or set.
        if (this.items == null) {
            this.items = new ProjectManagementSummary();
        }
        return this.items;
    }

    public void setItems(@Nullable ProjectManagementSummary items) {
        this.items = items;
    }

    public static ResponseProjectManagement deserialize(String json) {
        // A new builder and Gson instance are created on every call.
        GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(Project.Status.class, new ProjectDeserializer());
        gson.registerTypeAdapter(CostUnit.Status.class, new CostUnitDeserializer());
        gson.registerTypeAdapter(DateTime.class, new JsonDeserializer<DateTime>() {
            public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                DateTime localDate = null;
                try {
                    if (json.isJsonPrimitive()) {
                        // Values in the year-month-day pattern become a DateTime at midnight of
                        // that day. Non-primitive values and parse failures are caught and give
                        // null.
                        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
                        DateTime dateTime = fmt.parseDateTime(json.getAsString());
                        localDate =  dateTime;
                    }
                } catch (Exception ignored) {
                }
                return localDate;
            }
        });
        gson.registerTypeAdapter(LocalTime.class, new JsonDeserializer<LocalTime>() {
            public LocalTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                LocalTime time = null;
                try {
                    if (json.isJsonPrimitive()) {
                        // Reads hours and minutes split on colons and ignores anything after the
                        // second part: "8" gives 08:00 and "08:30:15" gives 08:30. A non-number or
                        // an out-of-range hour or minute is caught and yields null.
                        String[] split = json.getAsString().split(":");
                        int hours = 0;
                       if (split.length > 0) {
                           hours =  Integer.parseInt(split[0]);
                       }
                        int minutes = 0;
                       if ( split.length > 1 ) {
                           minutes =  Integer.parseInt(split[1]);
                       }

                       time = new LocalTime(hours, minutes);
                    }
                } catch (Exception ignored) {
                }
                return time;
            }
        });

        Gson create = gson.create();
        return create.fromJson(json, ResponseProjectManagement.class);
    }

    private static class CostUnitDeserializer implements JsonDeserializer<CostUnit.Status> {
        @Override
        public CostUnit.Status deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Maps the integer key through fromKey; objects, arrays and JSON null give null.
            return json.isJsonPrimitive() ? CostUnit.Status.fromKey(json.getAsInt()) : null;
        }
    }

    private static class ProjectDeserializer implements JsonDeserializer<Project.Status> {
        @Override
        public Project.Status deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Same mapping as the cost unit adapter, applied to project statuses.
            return json.isJsonPrimitive() ? Project.Status.fromKey(json.getAsInt()) : null;
        }
    }
}
