/*
 * Converts a PostConfig to and from JSON, with each direction using different keys. Writing emits
 * only the speed, duplex and color ids, while reading can fill date, currency, cost, credit,
 * color, duplex, the list of available speeds and the selected speed. Subclasses supply the object
 * to fill through getPostConfig, and deserialize changes that object and returns it. The speeds
 * are read before the selected speed because the selection is matched against the list just stored
 * on the object.
 */
package ch.ls.core.model.serializer;

import ch.ls.core.model.Color;
import ch.ls.core.model.Duplex;
import ch.ls.core.model.DynamicSpeed;
import ch.ls.core.model.PostConfig;
import ch.ls.core.model.service.CurrencyService;
import ch.ls.core.utils.JodaHandler;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class PostBodyParamsSerializer implements JsonSerializer<PostConfig>, JsonDeserializer<PostConfig> {

    private PostConfig postConfig;

    /**
     * Returns the object that deserialize writes into; for any key that is absent or JSON null,
     * the matching field on this object keeps the value it already had.
     */
    protected abstract PostConfig getPostConfig();

    @Override
    public JsonElement serialize(PostConfig postConfig, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject postConfigJS = new JsonObject();

        postConfig.getPostConfigable();
        // The speed comes from getDynamicSpeedId, while duplex and color call id() on their
        // objects, so both must be set before serializing or a NullPointerException is thrown.
        postConfigJS.addProperty("speed", postConfig.getDynamicSpeedId());
        postConfigJS.addProperty("duplex", postConfig.getDuplex().id());
        postConfigJS.addProperty("color", postConfig.getColor().id());

        return postConfigJS;
    }

    @Override
    public PostConfig deserialize(JsonElement pcElement, Type type, JsonDeserializationContext context) throws JsonParseException {

        JsonObject pcJS = pcElement.getAsJsonObject();
        if (pcJS == null || pcJS.isJsonNull()) {

            throw new UnsupportedOperationException("must implement!");
        }

        PostConfig pc = getPostConfig();
        JsonElement dateJS = pcJS.get("date");
        // get returns null for a missing key and JsonNull for an explicit null, and both checks
        // are needed so that either case skips the field.
        if (dateJS != null && !dateJS.isJsonNull()) {
            pc.date = JodaHandler.convertFromAPILocalDate(dateJS.getAsString());
        }
        JsonElement currencyJS = pcJS.get("currency");
        if (currencyJS != null && !currencyJS.isJsonNull()) {
            pc.currency = CurrencyService.fromKey(currencyJS.getAsString());
        }
        JsonElement costJS = pcJS.get("cost");
        if (costJS != null && !costJS.isJsonNull()) {

            // getAsFloat takes a JSON number or a numeric string such as "12.5", and any other
            // text throws NumberFormatException.
            pc.cost = costJS.getAsFloat();
        }
        JsonElement creditJS = pcJS.get("credit");
        if (creditJS != null && !creditJS.isJsonNull()) {

            pc.credit = creditJS.getAsFloat();
        }
        JsonElement colorJS = pcJS.get("color");
        if (colorJS != null && !colorJS.isJsonNull()) {
            pc.color = Color.fromKey(colorJS.getAsInt());
        }
        JsonElement duplexJS = pcJS.get("duplex");
        if (duplexJS != null && !duplexJS.isJsonNull()) {
            pc.setDuplex(Duplex.fromKey(duplexJS.getAsInt()));
        }

        JsonElement speedsJS = pcJS.get("speeds");
        if (speedsJS != null && !speedsJS.isJsonNull()) {

            JsonArray speedsJArr = speedsJS.getAsJsonArray();
            if (speedsJArr != null && !speedsJArr.isJsonNull()) {
                List<DynamicSpeed> speeds = new ArrayList<>();
                Iterator<JsonElement> iterator = speedsJArr.iterator();
                while (iterator.hasNext()) {

                    JsonElement item = iterator.next();
                    // Each array entry must be an object with both an id and a name; a missing key
                    // gives null from get, and the chained call that follows throws.
                    JsonObject speedJS = item.getAsJsonObject();
                    if (speedJS != null && !speedJS.isJsonNull()) {

                        DynamicSpeed dynamicSpeed = new DynamicSpeed();
                        dynamicSpeed.id = speedJS.get("id").getAsInt();
                        dynamicSpeed.name = speedJS.get("name").getAsString();
                        speeds.add(dynamicSpeed);
                    }
                }
                // The parsed list replaces whatever speeds the object held, even when the JSON
                // array is empty.
                pc.speeds = speeds;
            }
        }

        // the selected speed is looked up among the available speeds by id
        JsonElement speedJS = pcJS.get("speed");
        if (speedJS != null && !speedJS.isJsonNull()) {

            int speedId = speedJS.getAsInt();
            // With speeds [{id 1},{id 2}] and speed 2, the second entry is selected; with repeated
            // ids the first one wins, and an id not in the list leaves the current selection
            // unchanged.
            Iterator<DynamicSpeed> iterator = pc.speeds.iterator();
            while (iterator.hasNext()) {

                DynamicSpeed item = iterator.next();
                if (item.id == speedId) {
                    pc.setDynamicSpeed(item);
                    break;
                }
            }
        }
        return pc;
    }
}
