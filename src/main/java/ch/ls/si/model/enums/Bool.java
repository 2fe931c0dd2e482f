/*
 * Represents a yes/no flag stored as 1 or 0 and supplies a Gson adapter that writes the flag as
 * that number and reads it back.
 */
package ch.ls.si.model.enums;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public enum Bool {

	YES(1),
	NO(0);

	private final int id;

	private Bool(int id) {
		this.id = id;
	}

	/**
	 * Any value other than 1 or 0 maps to NO, so fromId(2) gives NO.
	 */
	public static Bool fromId(int intVal) {
		for (Bool boo : Bool.values()) {
			if (boo.id == intVal) {
				return boo;
			}
		}
		return NO;
	}

	public int getId() {
		return id;
	}

	public static Bool fromBoolean(boolean b) {
		return b ? YES : NO;
	}

	public static class BoolSerializer implements JsonSerializer<Bool>, JsonDeserializer<Bool> {
		@Override
		public JsonElement serialize(Bool src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.getId());
		}

		@Override
		public Bool deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Non-primitive input, such as a JSON object or array, yields NO rather than an error.
			// A primitive that is not numeric makes getAsInt throw.
			return json.isJsonPrimitive() ? Bool.fromId(json.getAsInt()) : Bool.NO;
		}
	}
}
