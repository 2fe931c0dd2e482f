/*
 * Builds an Assign from a JSON object one field at a time, copying hours, activity, comment,
 * primary, id, type, parent, date and billed. Activity and parent come back as stubs holding only
 * an id, plus a name for the activity, and the parent's class is chosen from the type read
 * earlier. Serializing is not supported and always throws.
 */
package ch.ls.si.model.serializer;

import ch.ls.core.model.ParentType;
import ch.ls.core.model.helpers.Parent;
import ch.ls.core.utils.JodaHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Assign;
import ch.ls.si.model.Client;
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.LSActivity;
import ch.ls.si.model.Project;
import ch.ls.si.model.Unit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class AssignSerializer implements JsonSerializer<Assign>, JsonDeserializer<Assign> {

    private static final String TAG = AssignSerializer.class.getSimpleName();


    @Override
    public Assign deserialize( JsonElement assignEl, Type type, JsonDeserializationContext context ) throws JsonParseException {
        // Stays null for missing or JSON-null input, and that null is what the method then
        // returns.
        Assign assign = null;

        if( assignEl != null && !assignEl.isJsonNull() ) {
            JsonObject assignJS = assignEl.getAsJsonObject();
            if( assignJS != null && !assignJS.isJsonNull() ) {
                assign = new Assign();

                //Hours
                JsonElement hoursJS = assignJS.get( "hours" );
                // Each optional key follows one pattern: it is skipped when missing or JSON null,
                // so the Assign keeps its default for that field.
                if( hoursJS != null && !hoursJS.isJsonNull() )
                    assign.setHours( hoursJS.getAsFloat() );

                //LSActivity
                LSActivity activity = null;
                // activity stays null when activity_id is absent, so setActivity_id then receives
                // null, and a name without an id is ignored.
                JsonElement activity_idJS = assignJS.get( "activity_id" );
                if( activity_idJS != null && !activity_idJS.isJsonNull() ) {
                    activity = new LSActivity();
                    activity.setId( activity_idJS.getAsInt() );
                    JsonElement activityJS = assignJS.get( "activity" );
                    if( activityJS != null && !activityJS.isJsonNull() )
                        activity.setName( activityJS.getAsString() );
                }
                assign.setActivity_id( activity );

                //Comment
                JsonElement commentJS = assignJS.get( "comment" );
                if( commentJS != null && !commentJS.isJsonNull() )
                    assign.setComment( commentJS.getAsString() );

                //Primary
                JsonElement primaryJS = assignJS.get( "primary" );
                if( primaryJS != null && !primaryJS.isJsonNull() )
                    assign.setPrimary( primaryJS.getAsBoolean() );

                //Id
                JsonElement idJS = assignJS.get( "id" );
                if( idJS != null && !idJS.isJsonNull() )
                    assign.setId( idJS.getAsInt() );

                //ParentType
                JsonElement typeJS = assignJS.get( "type" );
                // This step runs before the type_id step, whose switch on assign.getParentType()
                // picks the parent class.
                if( typeJS != null && !typeJS.isJsonNull() )
                    assign.setType( ParentType.fromKey( typeJS.getAsInt() ) );

                //Parent
                JsonElement type_idJS = assignJS.get( "type_id" );
                if( type_idJS != null && !type_idJS.isJsonNull() ) {
                    try {
                        Parent parent;
                        // Each supported type gives an empty parent that receives only the id; for
                        // example, type COST_UNIT with type_id 7 yields a CostUnit with id 7.
                        switch( assign.getParentType() ) {
                            case CLIENTS:
                                parent = new Client();
                                break;
                            case COST_UNIT:
                                parent = new CostUnit();
                                break;
                            case PROJECT:
                                parent = new Project();
                                break;
                            default:
                                // Any other type throws IllegalStateException, which the catch
                                // below does not handle, so deserialization fails.
                                throw new IllegalStateException( "this parent type is not supported for this operation" );
                        }
                        parent.setId( type_idJS.getAsInt() );
                        assign.setParent( parent );
                    } catch( Unit.CostException e ) {
                        Analytics.reportException( e );
                    }
                }

                //DateTime
                JsonElement dateJS = assignJS.get( "date" );
                if( dateJS != null && !dateJS.isJsonNull() )
                    assign.setDate( JodaHandler.convertFromAPILocalDate( dateJS.getAsString() ) );

                //BilledId
                JsonElement billedJS = assignJS.get( "billed" );
                if( billedJS != null && !billedJS.isJsonNull() )
                    assign.setBilled( billedJS.getAsInt() );
            }
        }

        return assign;
    }

    @Override
    public JsonElement serialize( Assign assign, Type type, JsonSerializationContext context ) {
        // Writing an Assign is not implemented; every call throws UnsupportedOperationException.
        throw new UnsupportedOperationException( "not supproted yet" );
    }
}
