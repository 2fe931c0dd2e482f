/*
 * Maps unit types to and from a bare JSON number: reading takes an integer key and looks it up
 * through UnitTypeService, and writing emits the unit's id as a number.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.UnitType;
import ch.ls.si.model.service.UnitTypeService;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class UnitTypeSerializer implements JsonDeserializer<UnitType>, JsonSerializer<UnitType> {
    private static final String TAG = UnitTypeSerializer.class.getSimpleName();

    @Override
    public UnitType deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        UnitType type1 = null;
        // Any non-primitive element (object, array or JSON null) yields null instead of throwing;
        // a primitive that isn't numeric makes getAsInt throw.
        if (element.isJsonPrimitive()) {
            int key = element.getAsInt();
            type1 = UnitTypeService.unitTypeFromKey(key);
        }

        return type1;
    }

    @Override
    public JsonElement serialize(UnitType unit, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(unit.getId());
    }
}
