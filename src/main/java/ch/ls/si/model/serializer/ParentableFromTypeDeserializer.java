/*
 * Reads a Parent from a bare id number, choosing the concrete class from the ParentType fixed at
 * construction. For PROJECT and JSON 42 the result is a Project with id 42; COST_UNIT gives a
 * CostUnit and CLIENTS a Client.
 */
package ch.ls.si.model.serializer;

import ch.ls.core.model.ParentType;
import ch.ls.core.model.helpers.Parent;
import ch.ls.si.model.Client;
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.Project;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ParentableFromTypeDeserializer implements JsonDeserializer<Parent> {

    /**
     * Set once per instance, so each deserializer serves a single parent kind; if it is null,
     * every call returns null.
     */
    private final ParentType mParentType;

    public ParentableFromTypeDeserializer(final ParentType parentType) {
        mParentType = parentType;
    }

    @Override
    public Parent deserialize(final JsonElement elementJS, final Type typeOfT,
                                final JsonDeserializationContext context) throws JsonParseException {
        Parent parent = null;
        // Objects and arrays also return null without error; only a primitive together with a
        // known type builds a parent.
        if (elementJS.isJsonPrimitive() && (mParentType != null)) {
            switch (mParentType) {
                case COST_UNIT:
                    parent = new CostUnit();
                    break;
                case PROJECT:
                    parent = new Project();
                    break;
                case CLIENTS:
                    parent = new Client();
                    break;
                // Any other ParentType throws, so registering this class for an unsupported kind
                // only fails once such an id is parsed.
                default:
                    throw new IllegalStateException("this parent type is not supported for this operation");
            }
            // set id
            final int key = elementJS.getAsInt();
            parent.setId(key);
        }
        return parent;
    }

}
