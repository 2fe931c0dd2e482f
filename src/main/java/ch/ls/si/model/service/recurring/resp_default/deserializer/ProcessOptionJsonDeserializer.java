/*
 * Deserializes a process option only when the JSON value is an object; any other shape, such as an
 * array, string or number, yields null instead of a parse error.
 */
package ch.ls.si.model.service.recurring.resp_default.deserializer;

import ch.ls.si.model.service.recurring.response_piece.ResponsePieceProcessOption;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ProcessOptionJsonDeserializer implements JsonDeserializer<ResponsePieceProcessOption> {

    @Override
    public ResponsePieceProcessOption deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonObject()) {
            // Uses a new Gson with default settings instead of the context. As a result, adapters
            // registered with the outer parser are not applied to the option's fields.
            return new Gson().fromJson(json, ResponsePieceProcessOption.class);
        } else {
            return null;
        }
    }
}
