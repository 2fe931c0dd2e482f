/*
 * Converts SinglePage to and from its numeric key. Writing emits id() as a JSON number, and
 * reading passes the number to SinglePage.fromKey, so both sides rely on the same numbering.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.enums.SinglePage;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SinglePageSerializer implements JsonSerializer<SinglePage>,
        JsonDeserializer<SinglePage>{

    private static final String TAG = SinglePageSerializer.class.getSimpleName();

    /**
     * getAsInt throws for objects and for strings that are not numbers, so only numeric keys reach
     * fromKey.
     */
    @Override
    public SinglePage deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context)
            throws JsonParseException {
        final int key = element.getAsInt();
        return SinglePage.fromKey(key);
    }


    /**
     * The constant is reduced to its id number; no name appears in the output.
     */
    @Override
    public JsonElement serialize(final SinglePage sp, final Type type, final JsonSerializationContext context) {
        final int spid = sp.id();
        return new JsonPrimitive(spid);
    }
}
