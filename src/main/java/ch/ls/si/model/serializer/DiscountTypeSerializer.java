/*
 * Maps DiscountType to the integer returned by id() when writing. Reading resolves an integer key
 * through DiscountType.fromKey, so the enum name never appears in the JSON and a value read as a
 * numeric string is written back as a number.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.enums.DiscountType;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Converts DiscountType objects to a Json value and vice versa.
 */
public class DiscountTypeSerializer implements JsonDeserializer<DiscountType>, JsonSerializer<DiscountType> {
    private String TAG = DiscountTypeSerializer.class.getSimpleName();

    @Override
    public JsonElement serialize(DiscountType discountType, Type type, JsonSerializationContext context) {
        // Writes the enum's numeric id; for example, a type whose id() is 1 becomes the JSON value
        // 1.
        int id = discountType.id();
        JsonPrimitive jp = new JsonPrimitive(id);
        return jp;
    }

    @Override
    public DiscountType deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        // Integer and String is both possible.
        int key = element.getAsInt();
        return DiscountType.fromKey(key);
    }

}
