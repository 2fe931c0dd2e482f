/*
 * Handles Offer JSON on top of DocumentSerializer. The base class writes and reads the shared
 * document fields, this class adds the acceptonline number, and it supplies the Offer status
 * lookup the base class asks for.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.Offer;
import ch.ls.si.model.enums.AcceptOnline;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class OfferSerializer extends DocumentSerializer implements JsonSerializer<Offer>, JsonDeserializer<Offer> {

	public OfferSerializer() {
		super();
	}
	
	@Override
	public JsonElement serialize(Offer off, Type type, JsonSerializationContext ctx) {
		// A null offer gives a null element instead of an empty object.
		JsonObject offerJS = null;
		if (off != null) {
			offerJS = getSerializedDocument(off);
			// acceptonline is written as its id only when set, so an absent key means no value.
			if (off.acceptonline != null) {
				offerJS.addProperty("acceptonline", off.acceptonline.id());
			}
		}
		return offerJS;
	}

	/**
	 * The input must be a JSON object. Shared fields are filled by the base class first;
	 * acceptonline is then read separately, and a missing or null value leaves it as the
	 * constructor set it.
	 */
	@Override
	public Offer deserialize(JsonElement json, Type type, JsonDeserializationContext ctx)
			throws JsonParseException {
		JsonObject jsonObj = json.getAsJsonObject();
		Offer offer = new Offer();
		setSerializedDocument(offer, jsonObj);

		JsonElement acceptonline = jsonObj.get("acceptonline");
		if (acceptonline != null && !acceptonline.isJsonNull()) {
			offer.acceptonline = AcceptOnline.fromKey(acceptonline.getAsInt());
		}
		return offer;
	}

	/**
	 * Overrides the base hook that turns a numeric status into a status value; here the number
	 * goes to Offer.Status.fromKey.
	 */
	@Override
	protected Offer.Status getStatus(int asInt) {
		return Offer.Status.fromKey(asInt);
	}
}
