/*
 * Converts Language to and from a string key. Writing emits key() as a JSON string, and reading
 * passes the string to Language.fromKey, so the key text is the shared format.
 */
package ch.ls.si.model.serializer;

import ch.ls.core.model.Language;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LanguageSerializer
        implements JsonSerializer<Language>, JsonDeserializer<Language> {

    private static final String TAG = LanguageSerializer.class.getSimpleName();

    /**
     * getAsString also accepts numbers and booleans and returns their text form, so a JSON 1 is
     * looked up as the key "1".
     */
    @Override
    public Language deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context)
            throws JsonParseException {
        final String key = element.getAsString();
        return Language.fromKey(key);
    }

    /**
     * Writes key() rather than the enum name, so the output matches what fromKey expects on
     * reading.
     */
    @Override
    public JsonElement serialize(final Language language, final Type type, final JsonSerializationContext context) {
        return new JsonPrimitive(language.key());
    }
}
