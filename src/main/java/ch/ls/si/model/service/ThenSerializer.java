/*
 * Gson adapter that maps KeepStatus to and from its numeric id. Writing emits getId() as a JSON
 * primitive. Reading turns an int primitive back into a KeepStatus through KeepStatus.fromKey. Any
 * non-primitive input, such as an object or array, gives null.
 */
package ch.ls.si.model.service;

import ch.ls.si.model.enums.KeepStatus;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ThenSerializer implements JsonDeserializer<KeepStatus>, JsonSerializer<KeepStatus> {
	@Override
	public JsonElement serialize(KeepStatus then, Type arg1,
								 JsonSerializationContext arg2) {
		JsonPrimitive ret = new JsonPrimitive(then.getId());
		return ret;
	}

	@Override
	public KeepStatus deserialize(JsonElement je, Type arg1,
								  JsonDeserializationContext arg2)
			throws JsonParseException {
		KeepStatus ret = null;

		int i;

		if (je.isJsonPrimitive()) {
			// A string primitive must hold a number; something like "yes" makes getAsInt throw a
			// NumberFormatException instead of returning null.
			i = je.getAsInt();

			ret = KeepStatus.fromKey(i);
		}

		return ret;
	}
}
