/*
 * Gson adapter that maps a Currency to its code text and back: serialize writes getCode(), and
 * deserialize passes the element's string to CurrencyService.fromKey for the lookup.
 */
package ch.ls.core.model.serializer;

import ch.ls.core.model.Currency;
import ch.ls.core.model.service.CurrencyService;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CurrencySerializer implements JsonDeserializer<Currency>, JsonSerializer<Currency> {

    private String TAG = CurrencySerializer.class.getSimpleName();

    public CurrencySerializer() {

    }

    @Override
    public JsonElement serialize(Currency currency, Type typeOfSrc, JsonSerializationContext context) {

        JsonPrimitive name = new JsonPrimitive(currency.getCode());
        return name;
    }

    @Override
    public Currency deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {

        // getAsString also turns a JSON number into its text, so a numeric code still reaches the
        // lookup; the result for an unknown key depends on CurrencyService.
        String key = element.getAsString();
        return CurrencyService.fromKey(key);
    }
}
