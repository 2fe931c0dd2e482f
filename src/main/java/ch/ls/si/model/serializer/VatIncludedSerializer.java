/*
 * Converts VatIncluded to and from a bare JSON integer: reading passes the number to
 * VatIncluded.fromKey, and writing emits the value's type().
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.VatIncluded;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class VatIncludedSerializer implements JsonSerializer<VatIncluded>, JsonDeserializer<VatIncluded> {

    private String TAG = VatIncludedSerializer.class.getSimpleName();

    @Override
    public VatIncluded deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        // No type check is made first, so an object or array element throws from getAsInt instead
        // of giving null, unlike the unit type reader.
        int key = element.getAsInt();

        return VatIncluded.fromKey(key);
    }

    @Override
    public JsonElement serialize(VatIncluded vatIncluded, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(vatIncluded.type());
    }
}
