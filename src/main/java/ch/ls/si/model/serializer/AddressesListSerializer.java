/*
 * Reads and writes lists of SIAddress as JSON arrays, building a separate Gson each time so that
 * Country values go through SICountrySerializer. Reading skips null entries and returns an empty
 * list for non-array input; writing leaves out the id of addresses whose id is 0.
 */
package ch.ls.si.model.serializer;

import ch.ls.core.model.Country;
import ch.ls.si.model.SIAddress;
import ch.ls.si.model.SICountry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddressesListSerializer implements JsonSerializer<List<SIAddress>>, JsonDeserializer<List<SIAddress>> {


    @Override
    public List<SIAddress> deserialize( JsonElement element, Type type, JsonDeserializationContext context ) throws JsonParseException {
        List<SIAddress> list;
        // Any non-array element, including JSON null, ends in an empty list rather than null.
        if( element.isJsonArray() ) {
            JsonArray addressesJAr = element.getAsJsonArray();
            list = new ArrayList<>();
            if( addressesJAr != null && !addressesJAr.isJsonNull() ) {
                // Both Country and SICountry are registered so that fields declared as either type
                // are read with SICountrySerializer.
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter( Country.class, new SICountrySerializer() );
                builder.registerTypeAdapter( SICountry.class, new SICountrySerializer() );
                Gson gson = builder.create();
                for( JsonElement itemEL : addressesJAr )
                    if( itemEL != null && !itemEL.isJsonNull() ) {
                        // getAsJsonObject throws if an entry is a primitive or an array, so such
                        // an entry makes the whole read fail instead of being skipped.
                        JsonObject addressJObj = itemEL.getAsJsonObject();
                        if( addressJObj != null && !addressJObj.isJsonNull() ) {
                            SIAddress address = gson.fromJson( addressJObj, SIAddress.class );
                            list.add( address );
                        }
                    }
            }
        } else list = new ArrayList<>();
        return list;
    }

    @Override
    public JsonElement serialize( List<SIAddress> addresses, Type typeOfSrc, JsonSerializationContext context ) {
        JsonArray addressessJS = new JsonArray();
        for( SIAddress address : addresses ) {
            // A new Gson is built for every address, and only Country is registered here, unlike
            // on the reading side.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter( Country.class, new SICountrySerializer() );
            final Gson gson = gsonBuilder.create();
            final String toJson = gson.toJson( address );
            // The round trip through a string yields a JsonObject from which the id key can then
            // be removed.
            JsonObject jsonObject = new JsonParser().parse( toJson ).getAsJsonObject();
            // An id of 0 is left out of the output; for example, id 0 drops the key while id 12
            // keeps it.
            if( address.getId() == 0 )
                jsonObject.remove( "id" );
            addressessJS.add( jsonObject );
        }
        return addressessJS;
    }
}
