/*
 * Turns a JSON object holding subject, text and signature strings into a DocumentText, storing
 * them as title, introduction and conditions. Only reading is done here; the write side throws.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.DocumentText;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class EmailDocumentTextDeserializer implements JsonDeserializer<DocumentText>,
        JsonSerializer<DocumentText> {


    /**
     * Gson's getAsJsonObject throws IllegalStateException for arrays and primitives, so only a
     * JSON object gets as far as building a result. Each of the three keys is copied only when
     * present and not JSON null. A missing or null key leaves its field as the no-argument
     * constructor left it, so {"subject":"Hi"} yields a text with only title set.
     */
    @Override
    public DocumentText deserialize(JsonElement elementJS, Type type, JsonDeserializationContext context) throws
            JsonParseException {
        DocumentText text = null;
        JsonObject docTxtJs = elementJS.getAsJsonObject();
        if ((docTxtJs != null) && !docTxtJs.isJsonNull()) {
            text = new DocumentText();

            final JsonElement subjectJS = docTxtJs.get("subject");
            if ((subjectJS != null) && !subjectJS.isJsonNull()) {
                String titleStr = subjectJS.getAsString();
                text.title = titleStr;
            }

            final JsonElement textJS = docTxtJs.get("text");
            if ((textJS != null) && !textJS.isJsonNull()) {
                String introStr = textJS.getAsString();
                text.introduction = introStr;
            }

            // The signature value lands in conditions, not in any signature field, so code reading
            // this text must look there.
            final JsonElement signatureJS = docTxtJs.get("signature");
            if ((signatureJS != null) && !signatureJS.isJsonNull()) {
                String conditionsStr = signatureJS.getAsString();
                text.conditions = conditionsStr;
            }

        }
        return text;
    }

    @Override
    public JsonElement serialize(DocumentText src, Type type, JsonSerializationContext context) {
        throw new UnsupportedOperationException("implement this here");
    }
}
