/*
 * Converts DisplayType to and from its integer id for Gson. Output is always a JSON number, even
 * when the value was read from a numeric string.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.enums.DisplayType;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DisplayTypeSerializer implements JsonDeserializer<DisplayType>, JsonSerializer<DisplayType> {
    private String TAG = DisplayTypeSerializer.class.getSimpleName();

    @Override
    public JsonElement serialize(DisplayType displayType, Type type, JsonSerializationContext context) {
        // Writes the numeric id, so a value read from "3" is written back as 3.
        return new JsonPrimitive(displayType.id());
    }

    @Override
    public DisplayType deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        // Integer and String is both possible.
        int key = element.getAsInt();
        return DisplayType.fromKey(key);
    }

}
