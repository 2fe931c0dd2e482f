/*
 * Extends CountrySerializer with a reader that resolves a country key string to an SICountry
 * through SICountryService.fromKey.
 */
package ch.ls.si.model.serializer;

import ch.ls.core.model.serializer.CountrySerializer;
import ch.ls.si.api.SICountryService;
import ch.ls.si.model.SICountry;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SICountrySerializer extends CountrySerializer
        implements JsonDeserializer<SICountry> {
private String TAG = SICountrySerializer.class.getSimpleName();

    /**
     * getAsString also turns numbers and booleans into text, so a JSON 41 is looked up as the key
     * "41".
     */
    @Override
    public SICountry deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context)
            throws JsonParseException {
        String key = element.getAsString();
        return SICountryService.fromKey(key);
    }

}
