/*
 * Converts Client.ClientType to and from its numeric id for Gson. The JSON carries that integer,
 * not the enum name, and reading maps the integer back through fromKey.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.Client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ClientTypeSerializer implements JsonDeserializer<Client.ClientType>, JsonSerializer<Client.ClientType> {

    @Override
    public JsonElement serialize(Client.ClientType ct, java.lang.reflect.Type type,
                                 JsonSerializationContext context) {
        JsonPrimitive name = new JsonPrimitive(ct.id());
        return name;

    }

    @Override
    public Client.ClientType deserialize(JsonElement element, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        // getAsInt accepts a number or a numeric string, so 1 and "1" resolve to the same type. A
        // non-numeric value throws NumberFormatException.
        int key = element.getAsInt();
        return Client.ClientType.fromKey(key);
    }

}
