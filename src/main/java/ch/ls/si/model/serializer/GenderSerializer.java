/*
 * Converts Gender to and from the numeric key used in the JSON. Writing emits id() as a number,
 * and reading passes that number to Gender.fromKey.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.enums.Gender;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GenderSerializer implements JsonDeserializer<Gender>,
        JsonSerializer<Gender>{

    /**
     * getAsInt throws on a string that is not a number and on objects, so anything but a numeric
     * key fails here before fromKey is reached.
     */
    @Override
    public Gender deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context)
            throws JsonParseException {
        final int key = element.getAsInt();
        return  Gender.fromKey(key);
    }

    /**
     * Only the number is written, so the JSON carries no name for the constant.
     */
    @Override
    public JsonElement serialize(final Gender g, final Type type, final JsonSerializationContext context) {
        return new JsonPrimitive(g.id());
    }

}
