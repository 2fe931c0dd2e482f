/*
 * Reads the API's default post settings into a new ResponseDefaultPost. It parses the same keys
 * and formats as PostBodyParamsSerializer but assigns the fields directly instead of filling an
 * object that a subclass supplies. The date goes through JodaHandler, the currency through
 * CurrencyService, and color and duplex through their fromKey lookups. The speed list is built
 * before the selected speed is resolved from it by id. Only reading is supported.
 */
package ch.ls.core.model.serializer;

import ch.ls.core.model.Color;
import ch.ls.core.model.Duplex;
import ch.ls.core.model.DynamicSpeed;
import ch.ls.core.model.response.ResponseDefaultPost;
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

public class ResponseDefaultPostDeserializer implements JsonSerializer<ResponseDefaultPost>, JsonDeserializer<ResponseDefaultPost> {

    public ResponseDefaultPostDeserializer() {
    }

    @Override
    public JsonElement serialize(ResponseDefaultPost postConfig, Type typeOfSrc, JsonSerializationContext context) {
        // Any attempt to write a ResponseDefaultPost through Gson with this adapter ends in this
        // exception.
        throw new UnsupportedOperationException("this never happens");
    }

    @Override
    public ResponseDefaultPost deserialize(JsonElement pcElement, Type type, JsonDeserializationContext context) throws JsonParseException {

        JsonObject pcJS = pcElement.getAsJsonObject();
        if (pcJS == null || pcJS.isJsonNull()) {

            throw new UnsupportedOperationException("must implement!");
        }

        // The object is built fresh on each call, so keys that are missing or null leave the Java
        // defaults: 0 for cost and credit and null for every other field.
        ResponseDefaultPost pc = new ResponseDefaultPost();
        JsonElement dateJS = pcJS.get("date");
        if (dateJS != null && !dateJS.isJsonNull()) {
            pc.date = JodaHandler.convertFromAPILocalDate(dateJS.getAsString());
        }
        JsonElement currencyJS = pcJS.get("currency");
        if (currencyJS != null && !currencyJS.isJsonNull()) {

            pc.currency = CurrencyService.fromKey(currencyJS.getAsString());
        }
        JsonElement costJS = pcJS.get("cost");
        if (costJS != null && !costJS.isJsonNull()) {

            // Numeric strings are accepted too, because getAsFloat parses the text when the
            // primitive is not a number.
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
            pc.duplex = Duplex.fromKey(duplexJS.getAsInt());
        }

        JsonElement speedsJS = pcJS.get("speeds");
        if (speedsJS != null && !speedsJS.isJsonNull()) {

            JsonArray speedsJArr = speedsJS.getAsJsonArray();
            if (speedsJArr != null && !speedsJArr.isJsonNull()) {
                List<DynamicSpeed> speeds = new ArrayList<>();
                Iterator<JsonElement> iterator = speedsJArr.iterator();
                while (iterator.hasNext()) {

                    JsonElement item = iterator.next();
                    // Every speed entry needs both id and name keys; if either is absent, get
                    // returns null and the chained call throws, which stops the whole parse.
                    JsonObject speedJS = item.getAsJsonObject();
                    if (speedJS != null && !speedJS.isJsonNull()) {

                        DynamicSpeed dynamicSpeed = new DynamicSpeed();
                        dynamicSpeed.id = speedJS.get("id").getAsInt();
                        dynamicSpeed.name = speedJS.get("name").getAsString();
                        speeds.add(dynamicSpeed);
                    }
                }
                // The list is stored even when it is empty, so an empty JSON array gives an empty
                // list rather than null.
                pc.speeds = speeds;
            }
        }

        // the selected speed is looked up among the available speeds by id
        JsonElement speedJS = pcJS.get("speed");
        if (speedJS != null && !speedJS.isJsonNull()) {

            int speedId = speedJS.getAsInt();
            // With speeds [{id 3},{id 5}] and speed 5, the second entry becomes pc.speed; an
            // unmatched id leaves speed null, and duplicate ids resolve to the first match.
            Iterator<DynamicSpeed> iterator = pc.speeds.iterator();
            while (iterator.hasNext()) {

                DynamicSpeed item = iterator.next();
                if (item.id == speedId) {
                    pc.speed = item;
                    break;
                }
            }
        }
        return pc;
    }
}
