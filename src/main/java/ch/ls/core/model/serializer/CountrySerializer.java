/*
 * Gson serializer that writes a Country as the JSON primitive returned by symbol(); this class has
 * no reading side.
 */
package ch.ls.core.model.serializer;

import ch.ls.core.model.Country;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CountrySerializer implements JsonSerializer<Country> {

    public CountrySerializer() {
    }

    @Override
    public JsonElement serialize(Country src, Type typeOfSrc, JsonSerializationContext context) {

        return new JsonPrimitive(src.symbol());
    }
}
