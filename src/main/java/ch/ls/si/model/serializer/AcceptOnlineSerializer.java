/*
 * Converts AcceptOnline to and from a bare JSON number: serialize writes getId(), and deserialize
 * maps the number back through fromKey.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.enums.AcceptOnline;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class AcceptOnlineSerializer implements JsonSerializer<AcceptOnline>, JsonDeserializer<AcceptOnline> {

    @Override
    public AcceptOnline deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) throws JsonParseException {
        // Non-primitive input such as an object, an array or JSON null yields null, while a
        // primitive that is not numeric makes getAsInt throw.
        return json.isJsonPrimitive() ? AcceptOnline.fromKey( json.getAsInt() ) : null;
    }

    @Override
    public JsonElement serialize( AcceptOnline src, Type typeOfSrc, JsonSerializationContext context ) {
        return new JsonPrimitive( src.getId() );
    }
}
