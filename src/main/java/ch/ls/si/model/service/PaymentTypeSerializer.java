/*
 * Converts PaymentType to and from its numeric id for Gson. serialize writes getId as a JSON
 * primitive, and deserialize maps an integer back through PaymentType.fromKey.
 */
package ch.ls.si.model.service;

import ch.ls.si.model.enums.PaymentType;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PaymentTypeSerializer implements JsonSerializer<PaymentType>, JsonDeserializer<PaymentType> {
    @Override
    public PaymentType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        PaymentType type = null;
        // Input that is not a primitive, such as an object or array, yields null rather than an
        // error.
        if (json.isJsonPrimitive()) {
            int i = json.getAsInt();
            type = PaymentType.fromKey(i);
        }
        return type;
    }

    @Override
    public JsonElement serialize(PaymentType pt, Type typeOfSrc, JsonSerializationContext context) {
        JsonPrimitive jp = new JsonPrimitive(pt.getId());
        return jp;
    }

}
