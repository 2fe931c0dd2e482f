/*
 * Gson adapter that writes a ParentType as the JSON primitive from id() and reads an integer key
 * back, resolving it through ParentType.fromKey.
 */
package ch.ls.core.model.serializer;

import ch.ls.core.model.ParentType;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ParentTypeSerializer implements JsonSerializer<ParentType>, JsonDeserializer<ParentType> {

    private static final String TAG = ParentTypeSerializer.class.getSimpleName();


    public ParentTypeSerializer() {
    }

    @Override
    public JsonElement serialize(ParentType pt, Type type, JsonSerializationContext context) {

        return new JsonPrimitive(pt.id());
    }

    @Override
    public ParentType deserialize(JsonElement elementJS, Type type, JsonDeserializationContext context) throws JsonParseException {

        // A non-numeric string makes getAsInt throw NumberFormatException, which propagates out of
        // Gson and stops parsing of the enclosing JSON.
        int key = elementJS.getAsInt();
        return ParentType.fromKey(key);
    }
}
