/*
 * Writes a Gender as a bare JSON number taken from id(), with no reading side; GenderSerializer
 * does the same write and also reads.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.enums.Gender;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GendeSerializer implements JsonSerializer<Gender> {
    @Override
    public JsonElement serialize(Gender gender, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(gender.id());
    }
}
