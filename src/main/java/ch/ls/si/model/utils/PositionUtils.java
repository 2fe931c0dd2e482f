/*
 * Registers Gson adapters for merchandise type, unit type and cost type on a caller-supplied
 * builder; the caller must apply it before create so that position JSON maps those values.
 */
package ch.ls.si.model.utils;

import ch.ls.si.model.Merchandise;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.enums.CostType;
import ch.ls.si.model.serializer.CostTypeSerializer;
import ch.ls.si.model.serializer.UnitTypeSerializer;
import ch.ls.si.model.service.CatalogService;

import com.google.gson.GsonBuilder;

public class PositionUtils {

    public static void registerTypeAdapters(GsonBuilder builder) {
        builder.registerTypeAdapter(Merchandise.Type.class,
                new CatalogService.MerchandiseTypeSerializer());
        builder.registerTypeAdapter(UnitType.class, new UnitTypeSerializer());
        builder.registerTypeAdapter(CostType.class, new CostTypeSerializer());
    }
}
