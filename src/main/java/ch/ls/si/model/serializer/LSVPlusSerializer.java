/*
 * Converts LSVPlus to and from its numeric key. Writing emits id() as a JSON number, and reading
 * hands the number to LSVPlus.fromKey, so both sides rely on the same id numbering.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.enums.LSVPlus;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LSVPlusSerializer
        implements JsonSerializer<LSVPlus>, JsonDeserializer<LSVPlus>{
    private static final String TAG = LSVPlusSerializer.class.getSimpleName();

    /**
     * getAsInt throws for objects and for strings that are not numbers, so only numeric keys reach
     * fromKey.
     */
    @Override
    public LSVPlus deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context)
            throws JsonParseException {
        final int key = element.getAsInt();
        return LSVPlus.fromKey(key);
    }


    /**
     * The constant is reduced to its id number; no name appears in the output.
     */
    @Override
    public JsonElement serialize(final LSVPlus lsvplus, final Type type, final JsonSerializationContext context) {
        return new JsonPrimitive(lsvplus.id());
    }
}
