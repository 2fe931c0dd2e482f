/*
 * Gson deserializer that reads an error code as an integer and maps it to an ErrorCode through
 * ErrorCode.fromKey; this class only reads and never writes.
 */
package ch.ls.core.model.serializer;

import ch.ls.core.model.ErrorCode;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ErrorCodeSerializer implements JsonDeserializer<ErrorCode> {

    @Override
    public ErrorCode deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        int key = element.getAsInt();
        return ErrorCode.fromKey(key);
    }
}
