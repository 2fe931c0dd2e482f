/*
 * Builds the JSON object for a Catalog by hand: optional fields are added only when they are set,
 * while vat, cost_per_unit and cost_vat_included are always written.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.Catalog;
import ch.ls.si.utilities.exceptions.TypeNotSetException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Serialize a {@link Catalog Catalog object} to a JSON object for use in the SI API.
 */
public class CatalogSerializer implements JsonSerializer<Catalog> {

    /**
     * The only direction supported by this class is from an object to the API.
     */
    @Override
    public JsonElement serialize(Catalog catalog, Type type, JsonSerializationContext context) {
        final JsonObject jObj = new JsonObject();
        // An id of 0 or below is left out; for example, id 0 gives no id key and id 5 gives "id":
        // 5.
        if(catalog.id > 0) {
            jObj.addProperty("id", catalog.id);
        }
        try {
            // A missing type raises TypeNotSetException, which is swallowed so the object is sent
            // without a type key.
            jObj.addProperty("type", catalog.getType().getId());
        } catch (TypeNotSetException ignored) {}
        if(catalog.number != null) {
            jObj.addProperty("number", catalog.number);
        }
        if(catalog.unit != null) {
            // The unit is sent as its id, not as a nested object.
            jObj.addProperty("unit", catalog.unit.getId());
        }
        if(catalog.name != null) {
            jObj.addProperty("name", catalog.name);
        }
        if(catalog.description != null) {
            jObj.addProperty("description", catalog.description);
        }
        if(catalog.category !=  null) {
            jObj.addProperty("category", catalog.category);
        }
        // vat and cost_per_unit are written without a null check, unlike the optional fields
        // above.
        jObj.addProperty("vat", catalog.vat);
        jObj.addProperty("cost_per_unit", catalog.cost_per_unit);
        jObj.addProperty("cost_vat_included", catalog.getCostType().id());
        if(catalog.notes != null) {
            jObj.addProperty("notes", catalog.notes);
        }
        return jObj;
    }
}
