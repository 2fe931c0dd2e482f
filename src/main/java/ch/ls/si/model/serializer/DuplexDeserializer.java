/*
 * Gson adapter that stores a Duplex as a bare integer. Writing emits duplex.id() as a JSON
 * primitive, and reading passes the element's int value to Duplex.fromKey. A non-numeric element
 * makes getAsInt throw before fromKey is reached.
 */
package ch.ls.si.model.serializer;

import ch.ls.core.model.Duplex;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DuplexDeserializer implements JsonDeserializer<Duplex>, JsonSerializer<Duplex> {

    private String TAG = DuplexDeserializer.class.getSimpleName();

    @Override
    public Duplex deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {

        int key = element.getAsInt();

        return Duplex.fromKey(key);
    }

    @Override
    public JsonElement serialize(Duplex duplex, Type type, JsonSerializationContext context) {

        return new JsonPrimitive(duplex.id());
    }
}
