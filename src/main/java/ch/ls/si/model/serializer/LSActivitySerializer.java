/*
 * Reads an LSActivity from either a bare id number or an object with id and name, and writes it
 * back as the id number alone. A round trip therefore drops the name.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.LSActivity;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LSActivitySerializer implements JsonDeserializer<LSActivity>,
        JsonSerializer<LSActivity> {
    private static final String TAG = LSActivitySerializer.class.getSimpleName();


    /**
     * The number 0 yields null rather than an activity, so 0 stands for "no activity"; any other
     * number, such as 7, gives an activity whose id is 7 and whose name is unset.
     */
    @Override
    public LSActivity deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context)
            throws JsonParseException {
        LSActivity activity = null;
        if (element.isJsonPrimitive()) {
            int activityId = element.getAsInt();
            if (activityId != 0) {
                activity = new LSActivity();
                activity.setId(activityId);
            }
        } else {
            // An object must carry both id and name: a missing key makes get return null, and the
            // chained getAs call then throws NullPointerException.
            JsonObject activityJS = element.getAsJsonObject();
            if (activityJS != null && !activityJS.isJsonNull()) {
                activity = new LSActivity();
                activity.id = activityJS.get("id").getAsInt();
                activity.name = activityJS.get("name").getAsString();
            }
        }
        return activity;
    }

    /**
     * Writes only getId(), matching the bare-number input form rather than the object form.
     */
    @Override
    public JsonElement serialize(final LSActivity activity, final Type type, final JsonSerializationContext context) {
        final int id = activity.getId();
        return new JsonPrimitive(id);
    }
}
