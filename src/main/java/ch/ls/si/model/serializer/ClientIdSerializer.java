/*
 * Represents a Client in JSON by its id alone: serialize writes the bare number, and deserialize
 * builds a Client holding just that id.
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

public class ClientIdSerializer implements JsonSerializer<Client>, JsonDeserializer<Client> {

    private String TAG = ClientIdSerializer.class.getSimpleName();

    @Override
    public Client deserialize( JsonElement element, Type type, JsonDeserializationContext context ) throws JsonParseException {
        Client client = null;
        // Objects, arrays and JSON null give null; for example, 42 gives a new Client with id 42.
        if( !element.isJsonPrimitive() ) return null;
        int id = element.getAsInt();
        client = new Client();
        client.setId( id );

        return client;
    }

    @Override
    public JsonElement serialize( Client client, Type type, JsonSerializationContext context ) {
        return new JsonPrimitive( client.getId() );
    }
}
