/*
 * Converts PaymentMethod to and from its numeric id. Writing emits getId() as a JSON number, and
 * reading passes a number to PaymentMethod.fromKey.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.enums.PaymentMethod;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PaymenMethodSerializer implements JsonDeserializer<PaymentMethod>,
        JsonSerializer<PaymentMethod> {

    @Override
    public JsonElement serialize(final PaymentMethod pm, final Type type, final JsonSerializationContext context) {
        return new JsonPrimitive(pm.getId());
    }

    /**
     * A non-primitive element, such as an object or array, gives null instead of an error. A
     * primitive goes through getAsInt, so a number like 3 is looked up with fromKey(3), while a
     * non-numeric string throws.
     */
    @Override
    public PaymentMethod deserialize(final JsonElement je, final Type type, final JsonDeserializationContext context)
            throws JsonParseException {
        PaymentMethod pm = null;
        if (je.isJsonPrimitive()) {
            int key = je.getAsInt();
            pm = PaymentMethod.fromKey(key);
        }
        return pm;
    }

}
