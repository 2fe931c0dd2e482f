/*
 * Gson adapter for Layout that writes getId() and reads an integer key back through a
 * LayoutService; the class is abstract so that each subclass chooses which service resolves keys.
 */
package ch.ls.core.model.serializer;

import ch.ls.core.model.Layout;
import ch.ls.core.model.service.LayoutService;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public abstract class LayoutSerializer implements JsonDeserializer<Layout>, JsonSerializer<Layout>{

    @Override
    public Layout deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {

        int key = element.getAsInt();
        return getLayoutService().fromKey(key);
    }

    @Override
    public JsonElement serialize(Layout src, Type typeOfSrc, JsonSerializationContext context) {

        return new JsonPrimitive(src.getId());
    }

    /**
     * Called on every deserialize, and the service it returns decides which Layout each key maps
     * to.
     */
    protected abstract LayoutService getLayoutService();
}
