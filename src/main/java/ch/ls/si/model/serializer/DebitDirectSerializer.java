/*
 * Converts DebitDirect to and from its integer id for Gson. On output the value is always a JSON
 * number, whichever primitive form was read.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.enums.DebitDirect;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DebitDirectSerializer implements JsonSerializer<DebitDirect>, JsonDeserializer<DebitDirect> {
    private static final String TAG = DebitDirectSerializer.class.getSimpleName();

    @Override
    public DebitDirect deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        // Integer and String is both possible.
        int key = element.getAsInt();
        return DebitDirect.fromKey(key);
    }

    @Override
    public JsonElement serialize(DebitDirect dd, Type type, JsonSerializationContext context) {
        // Writes the id as a number, so a string on input is normalized to a number on output.
        return new JsonPrimitive(dd.id());
    }
}
