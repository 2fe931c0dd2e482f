/*
 * Extends SignatureSerializer with a reader that turns a numeric key into a Signature through
 * SISignatureService.
 */
package ch.ls.si.model.serializer;

import ch.ls.core.model.Signature;
import ch.ls.core.model.serializer.SignatureSerializer;
import ch.ls.si.model.service.SISignatureService;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SISignatureSerializer extends SignatureSerializer implements JsonDeserializer<Signature> {

    private static final String TAG = SISignatureSerializer.class.getSimpleName();

    /**
     * Only a primitive is read, as an int key; objects and arrays yield null. The service is
     * obtained through create() on every call before fromKey resolves the key.
     */
    @Override
    public Signature deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context)
            throws JsonParseException {
        Signature signature = null;
        if(element.isJsonPrimitive()) {
            int key = element.getAsInt();
            signature = SISignatureService.create().fromKey(key);
        }
        return signature;
    }
}
