/*
 * Converts Merchandise.Type to and from its numeric id. Writing emits getId() as a JSON number,
 * and reading passes a number to Merchandise.Type.fromKey, so the id numbering is the shared
 * format.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.Merchandise;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PositionTypeSerializer implements JsonDeserializer<Merchandise.Type>,
        JsonSerializer<Merchandise.Type> {
private String TAG = PositionTypeSerializer.class.getSimpleName();
    @Override
    public JsonElement serialize(final Merchandise.Type positionType, final Type type, final JsonSerializationContext context) {
        return new JsonPrimitive(positionType.getId());
    }

    /**
     * getAsInt throws for objects and for strings that are not numbers, so only numeric keys reach
     * fromKey.
     */
    @Override
    public Merchandise.Type deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context)
            throws JsonParseException {
        final int key = element.getAsInt();
        return Merchandise.Type.fromKey(key);
    }
}
