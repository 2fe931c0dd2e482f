/*
 * Writes a Receipt through the shared DocumentSerializer fields, with no reading side.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.Receipt;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ReceiptBodyParamsSerializer extends DocumentSerializer implements JsonSerializer<Receipt> {

	/**
	 * A null receipt gives a null element; anything else is built entirely by the base class.
	 */
	@Override
	public JsonElement serialize(Receipt inv, Type type, JsonSerializationContext ctx) {
		return (inv == null) ? null : getSerializedDocument(inv);
	}

	@Override
	protected Receipt.Status getStatus(int asInt) {
		return Receipt.Status.fromKey(asInt);
	}

}
