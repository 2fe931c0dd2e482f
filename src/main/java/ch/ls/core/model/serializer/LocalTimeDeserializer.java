/*
 * Gson adapter for Joda LocalTime that writes a time as its hour and minute digits run together
 * and reads an integer back through JodaHandler.convertFromAPILocalTime.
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

import org.joda.time.LocalTime;

public class LocalTimeDeserializer implements JsonDeserializer<LocalTime>, JsonSerializer<LocalTime> {

    @Override
    public JsonElement serialize(LocalTime src, Type typeOfSrc, JsonSerializationContext context) {

        String result = "";
        result += src.getHourOfDay();
        final int minuteOfHour = src.getMinuteOfHour();

        // Only the minute is zero-padded, so 9:05 becomes "905" and 14:30 becomes "1430"; seconds
        // are dropped.
        if(minuteOfHour < 10) result += "0";
        result += minuteOfHour;

        return new JsonPrimitive(result);
    }

    @Override
    public LocalTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // getAsInt also parses a numeric string, so the "1430" written above reads back as the int
        // 1430.
        int asInt = json.getAsInt();
        LocalTime dt = JodaHandler.convertFromAPILocalTime(asInt);
        return dt;
    }
}
