/*
 * Gson adapter that reads a JSON array of speed objects into a List<DynamicSpeed>, with one entry
 * per array element and in array order. Each element's "id" and "name" are copied when present and
 * not null. Other keys are ignored, and missing ones keep what a new DynamicSpeed holds. Writing
 * is not available: serialize throws UnsupportedOperationException for every list.
 */
package ch.ls.si.model.serializer;

import android.util.Log;

import ch.ls.core.model.DynamicSpeed;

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
import java.util.List;

public class DynamicSpeedListDeserializer implements JsonSerializer<List<DynamicSpeed>>, JsonDeserializer<List<DynamicSpeed>> {

    private static final String TAG = DynamicSpeedListDeserializer.class.getSimpleName();
    @Override
    public List<DynamicSpeed> deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {

        Log.d(TAG, "deserialize=" + element);

        // The input must be a JSON array and each element a JSON object; otherwise getAsJsonArray
        // or getAsJsonObject throws, so one bad element fails the whole list.
        JsonArray textsJS = element.getAsJsonArray();
        List<DynamicSpeed> speeds = new ArrayList<>();

        for(JsonElement item : textsJS){

            DynamicSpeed speed = new DynamicSpeed();

            JsonObject speedJS = item.getAsJsonObject();
            if(speedJS != null && ! speedJS.isJsonNull()) {


                JsonElement idJS = speedJS.get("id");
                if(idJS != null && ! idJS.isJsonNull()){

                    speed.id = idJS.getAsInt();
                }

                JsonElement nameJS = speedJS.get("name");
                if(nameJS != null && ! nameJS.isJsonNull()){

                    speed.name = nameJS.getAsString();
                }
            }
            speeds.add(speed);
        }

        return speeds;
    }

    @Override
    public JsonElement serialize(List<DynamicSpeed> speeds, Type type, JsonSerializationContext context) {

        throw new UnsupportedOperationException("implement if you want to use it");
    }
}
