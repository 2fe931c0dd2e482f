/*
 * Gson adapter for Joda DateTime in which both directions delegate to JodaHandler, so the text
 * format on the wire is whatever that helper defines for API conversion.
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

import org.joda.time.DateTime;

public class DateTimeSerializer implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {

        return new JsonPrimitive(JodaHandler.getConvertForAPI(src));
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // The element is read as a string, so a JSON number is passed on as its decimal text.
        DateTime dateTime = JodaHandler.convertFromAPI(json.getAsString());
        return dateTime;
    }
}
