/*
 * Parses a JSON string into a ResponseList of Catalog items with Gson, using adapters for
 * Merchandise.Type, UnitType and CostType. Any exception, or a null parse result, yields an empty
 * list flagged as an error instead, so the method never returns null.
 */
package ch.ls.si.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.ls.core.model.response.ResponseList;
import ch.ls.si.model.enums.CostType;
import ch.ls.si.model.serializer.CostTypeSerializer;
import ch.ls.si.model.serializer.UnitTypeSerializer;
import ch.ls.si.model.service.CatalogService;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CatalogUtils {


    @NonNull
    public static ResponseList<Catalog> fromJsonList(@Nullable String json){

        ResponseList<Catalog> responseList;

        try{
            GsonBuilder gsonBuilder = new GsonBuilder();

            gsonBuilder.registerTypeAdapter(Merchandise.Type.class, new CatalogService.MerchandiseTypeSerializer());
            gsonBuilder.registerTypeAdapter(UnitType.class, new UnitTypeSerializer());
            gsonBuilder.registerTypeAdapter(CostType.class, new CostTypeSerializer());

            Gson gson = gsonBuilder.create();

            // The anonymous TypeToken keeps the generic element type, so Gson builds each item as
            // a Catalog.
            Type type = new TypeToken<ResponseList<Catalog>>() {
            }.getType();

            responseList = gson.fromJson(json, type);
            // Gson returns null for null or empty input; throwing here sends that case to the same
            // fallback as malformed JSON.
            if (responseList == null) throw new IllegalStateException("empty json");

        } catch (Exception e){

            responseList = new ResponseList<>();
            responseList.count = 0;
            responseList.error = true;
            responseList.errorcode = -1;
        }
        return responseList;
    }

}
