/*
 * Gson adapter for a single DynamicSpeed. Writing emits only ds.getId() as a JSON primitive, so no
 * other state of the speed reaches the output. Reading is not done here: deserialize throws
 * IllegalArgumentException for every input, so any Gson parse that reaches this adapter for a
 * DynamicSpeed fails.
 */
package ch.ls.si.model.serializer;

import ch.ls.core.model.DynamicSpeed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DynamicSpeedDeserializer implements JsonDeserializer<DynamicSpeed>, JsonSerializer<DynamicSpeed> {

    private String TAG = DynamicSpeedDeserializer.class.getSimpleName();

    @Override
    public DynamicSpeed deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {

        throw new IllegalArgumentException("you have to implement this method. remember that dynamic speed can be different " +
                "for each document");
    }

    @Override
    public JsonElement serialize(DynamicSpeed ds, Type type, JsonSerializationContext context) {

        return new JsonPrimitive(ds.getId());
    }
}
