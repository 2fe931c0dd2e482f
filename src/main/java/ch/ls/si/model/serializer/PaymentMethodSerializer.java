/*
 * Converts PaymentMethod to and from its numeric id in compact form, with the same mapping as
 * PaymenMethodSerializer.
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

public class PaymentMethodSerializer implements JsonSerializer<PaymentMethod>, JsonDeserializer<PaymentMethod> {

	/**
	 * Objects and arrays map to null; a primitive is read with getAsInt and resolved by fromKey,
	 * so a string that is not a number throws.
	 */
	@Override
	public PaymentMethod deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		return json.isJsonPrimitive() ? PaymentMethod.fromKey(json.getAsInt()) : null;
	}

	@Override
	public JsonElement serialize(PaymentMethod src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.getId());
	}
}
