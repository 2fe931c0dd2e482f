/*
 * Converts CostType to and from its integer id for Gson. A cost type always leaves as a number,
 * even when it arrived as a numeric string.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.enums.CostType;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CostTypeSerializer implements JsonDeserializer<CostType>, JsonSerializer<CostType> {
    private String TAG = CostTypeSerializer.class.getSimpleName();

    @Override
    public CostType deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        // Integer and String is both possible.
        int key = element.getAsInt();
        return CostType.fromKey(key);
    }

    @Override
    public JsonElement serialize(CostType costType, Type type, JsonSerializationContext context) {
        // Writes the numeric id, so input "2" comes back out as 2.
        return new JsonPrimitive(costType.id());
    }
}
