/*
 * Writes a Signature as the JSON primitive from getId(); the class is abstract but declares no
 * abstract members, so it is instantiated through a subclass, and it only writes and never reads.
 */
package ch.ls.core.model.serializer;

import ch.ls.core.model.Signature;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public abstract class SignatureSerializer implements JsonSerializer<Signature> {

    public SignatureSerializer() {

    }

    @Override
    public JsonElement serialize(Signature src, Type typeOfSrc, JsonSerializationContext context) {

        return new JsonPrimitive(src.getId());
    }
}
