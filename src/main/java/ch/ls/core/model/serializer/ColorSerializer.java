/*
 * Gson adapter that maps a Color to a single JSON value: it writes the id() value and reads an
 * integer key back through Color.fromKey.
 */
package ch.ls.core.model.serializer;

import ch.ls.core.model.Color;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ColorSerializer implements JsonDeserializer<Color>, JsonSerializer<Color> {

    private String TAG = ColorSerializer.class.getSimpleName();

    public ColorSerializer() {

    }

    @Override
    public Color deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {

        // getAsInt accepts a JSON number or a numeric string, and a non-numeric string throws
        // NumberFormatException.
        int key = element.getAsInt();
        return Color.fromKey(key);
    }

    @Override
    public JsonElement serialize(Color src, Type typeOfSrc, JsonSerializationContext context) {

        return new JsonPrimitive(src.id());
    }
}
