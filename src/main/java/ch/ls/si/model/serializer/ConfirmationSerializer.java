/*
 * Reads and writes Confirmation documents for Gson using the field handling inherited from
 * DocumentSerializer. This subclass contributes only the concrete Confirmation instance and its
 * Confirmation.Status lookup.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.Confirmation;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ConfirmationSerializer extends DocumentSerializer implements JsonSerializer<Confirmation>, JsonDeserializer<Confirmation> {

    @Override
    public JsonElement serialize(Confirmation inv, Type type,
                                 JsonSerializationContext ctx) {
        return inv == null ? null : getSerializedDocument(inv);
    }

    @Override
    public Confirmation deserialize(JsonElement json, Type arg1,
                                    JsonDeserializationContext ctx) throws JsonParseException {
        // The input must be a JSON object; getAsJsonObject throws IllegalStateException for a
        // primitive or an array.
        JsonObject jsonObj = json.getAsJsonObject();
        Confirmation doc = new Confirmation();
        // The new Confirmation is filled in place by the inherited setSerializedDocument before it
        // is returned.
        setSerializedDocument(doc, jsonObj);

        return doc;
    }

    @Override
    protected Confirmation.Status getStatus(int asInt) {
        return Confirmation.Status.fromKey(asInt);
    }

}
