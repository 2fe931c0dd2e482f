/*
 * Gson serializer that writes a DocumentStatus as a bare JSON primitive holding its getId() value,
 * so a status appears in the output only as its id.
 */
package ch.ls.si.model.serializer;

import ch.ls.core.model.helpers.DocumentStatus;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DocumentStatusSerializer implements JsonSerializer<DocumentStatus> {

    @Override
    public JsonElement serialize(DocumentStatus ds, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(ds.getId());
    }
}
