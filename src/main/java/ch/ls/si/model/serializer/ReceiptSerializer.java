/*
 * Handles Receipt JSON fully through DocumentSerializer. The base class writes and reads the
 * shared document fields, and this class only supplies the object to fill and the status lookup.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.Receipt;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ReceiptSerializer extends DocumentSerializer implements JsonSerializer<Receipt>, JsonDeserializer<Receipt> {

    @Override
    public JsonElement serialize(Receipt inv, Type type, JsonSerializationContext ctx) {
        return (inv == null) ? null : getSerializedDocument(inv);
    }

    /**
     * The input must be a JSON object, or getAsJsonObject throws. A fresh Receipt is filled in
     * place by the base class and returned.
     */
    @Override
    public Receipt deserialize(JsonElement json, Type type, JsonDeserializationContext ctx) throws JsonParseException {
        JsonObject jsonObj = json.getAsJsonObject();
        Receipt doc = new Receipt();
        setSerializedDocument(doc, jsonObj);
        return doc;
    }

    /**
     * Overrides the base hook that turns a numeric status into a status value; here the number
     * goes to Receipt.Status.fromKey.
     */
    @Override
    protected Receipt.Status getStatus(int asInt) {
        return Receipt.Status.fromKey(asInt);
    }
}
