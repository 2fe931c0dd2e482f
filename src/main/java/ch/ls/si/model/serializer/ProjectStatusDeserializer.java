/*
 * Converts Project.Status both ways despite the class name. It writes getId() as a JSON number and
 * reads a number back through Project.Status.fromKey.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.Project;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ProjectStatusDeserializer implements JsonDeserializer<Project.Status>,
        JsonSerializer<Project.Status> {
    /**
     * Objects and arrays map to null; a primitive is read with getAsInt, so a string that is not a
     * number throws instead of giving null.
     */
    @Override
    public Project.Status deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        return json.isJsonPrimitive() ? Project.Status.fromKey(json.getAsInt()) : null;
    }

    @Override
    public JsonElement serialize(final Project.Status src, final Type typeOfSrc, final JsonSerializationContext context) {
        return new JsonPrimitive(src.getId());
    }

}
