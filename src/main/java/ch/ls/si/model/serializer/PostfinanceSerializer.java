/*
 * Converts PostFinance to and from its numeric key. Writing emits id() as a JSON number, and
 * reading logs the raw element and then passes the number to PostFinance.fromKey.
 */
package ch.ls.si.model.serializer;

import android.util.Log;

import ch.ls.si.model.enums.PostFinance;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PostfinanceSerializer
        implements JsonSerializer<PostFinance>, JsonDeserializer<PostFinance>{

    private static final String TAG = PostfinanceSerializer.class.getSimpleName();

    @Override
    public PostFinance deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context)
            throws JsonParseException {
        // The log line is written before parsing, so the raw input still shows in the debug log
        // when getAsInt then throws.
        Log.d(TAG, "deserialize postfinance=" + element);
        // Objects and strings that are not numbers make getAsInt throw, so only numeric keys are
        // looked up.
        final int key = element.getAsInt();
        return PostFinance.fromKey(key);
    }


    /**
     * The constant is reduced to its id number; no name appears in the output.
     */
    @Override
    public JsonElement serialize(final PostFinance pf, final Type type, final JsonSerializationContext context) {
        return new JsonPrimitive(pf.id());
    }
}
