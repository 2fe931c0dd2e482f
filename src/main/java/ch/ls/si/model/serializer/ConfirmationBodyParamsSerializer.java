/*
 * Writes a Confirmation through the document serialization inherited from DocumentSerializer and
 * supplies Confirmation.Status as its status lookup. A null confirmation produces null, and this
 * class does not read Confirmations back.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.Confirmation;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ConfirmationBodyParamsSerializer extends DocumentSerializer implements JsonSerializer<Confirmation>{

    @Override
    public JsonElement serialize(Confirmation inv, Type type,
                                 JsonSerializationContext ctx) {
        return inv == null ? null : getSerializedDocument(inv);
    }

    @Override
    protected Confirmation.Status getStatus(int asInt) {
        return Confirmation.Status.fromKey(asInt);
    }

}
