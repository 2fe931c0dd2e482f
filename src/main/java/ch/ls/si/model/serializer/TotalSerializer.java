/*
 * Turns a JSON object of name-to-number pairs into a Total, adding each primitive value as a float
 * under its own key, while objects, arrays and JSON nulls among the values are skipped.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.Total;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class TotalSerializer implements JsonSerializer<Total>, JsonDeserializer<Total> {

    @Override
    public Total deserialize(JsonElement el, Type type, JsonDeserializationContext context) throws JsonParseException {
        // Stays null when the element isn't an object, so a number, array or JSON null gives null
        // rather than an empty Total.
        Total totals = null;

        if (el.isJsonObject()) {
            totals = new Total();

            JsonObject jo = el.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entrySet = jo.entrySet();
            JsonElement v;
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                v = entry.getValue();
                if (v != null && v.isJsonPrimitive()) {
                    // For example, {"net": 12.5} adds 12.5 under "net"; a string value that
                    // doesn't parse as a number makes getAsFloat throw.
                    totals.addTotal(entry.getValue().getAsFloat(), entry.getKey());
                }
            }
        }
        return totals;
    }

    @Override
    public JsonElement serialize(Total total, Type type, JsonSerializationContext context) {
        return null;
    }
}
