/*
 * Gson adapter that sends and receives Joda LocalDate values as text, with JodaHandler's
 * getConvertForAPI and convertFromAPILocalDate doing the conversion, the same parser the
 * post-config deserializers in this package use.
 */
package ch.ls.core.model.serializer;

import ch.ls.core.utils.JodaHandler;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.LocalDate;

public class LocalDateSerializer implements JsonDeserializer<LocalDate>, JsonSerializer<LocalDate> {

    private static final String TAG = LocalDateSerializer.class.getSimpleName();

    @Override
    public JsonElement serialize(LocalDate localD, Type type, JsonSerializationContext context) {

        final String txt = JodaHandler.getConvertForAPI(localD);
        return new JsonPrimitive(txt);
    }

    @Override
    public LocalDate deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // getAsString returns the raw text, so a JSON number arrives as its digits and is still
        // passed to the date parser.
        String string = element.getAsString();
        LocalDate ld = JodaHandler.convertFromAPILocalDate(string);
        return ld;
    }
}
