/*
 * Gson adapter that converts a list of DocumentText to and from a JSON object whose members are
 * per-status text objects. Reading looks up every DocumentText.Status under the string form of its
 * id, then the "default" member, and builds one DocumentText for each member it finds. Writing
 * keeps only the texts that do not use default texts and puts each under status.getKey(). A status
 * missing from the JSON produces no list entry.
 */
package ch.ls.si.model.serializer;

import android.util.Log;

import ch.ls.si.model.DocumentText;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DocumentTextListSerializer
        implements JsonSerializer<List<DocumentText>>, JsonDeserializer<List<DocumentText>>
{
    private static final String TAG = DocumentTextListSerializer.class.getSimpleName();

    /**
     * The returned list follows the enum order of Status, and the "default" entry, if present,
     * always comes last. An input that is not a JSON object makes getAsJsonObject throw.
     */
    @Override
    public List<DocumentText> deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {

        Log.d(TAG, "deserialize texts=" + element);

        JsonObject textsJS = element.getAsJsonObject();
        List<DocumentText> documentTexts = new ArrayList<>();

        for (DocumentText.Status status : DocumentText.Status.values()) {

            addToList(textsJS, documentTexts, status, String.valueOf(status.getId()));
        }

        // the "default" entry holds the standard texts
        addToList(textsJS, documentTexts, DocumentText.Status.STANDARD, "default");

        return documentTexts;
    }

    /**
     * Adds at most one DocumentText, and nothing when the key is missing or JSON null. A missing
     * or null title, introduction or conditions keeps the value the DocumentText constructor set.
     */
    private void addToList(JsonObject textsJS, List<DocumentText> documentTexts, DocumentText.Status status, String statusKey) {
        JsonElement elJS = textsJS.get(statusKey);
        if(elJS != null && ! elJS.isJsonNull()){

            JsonObject statusJS = elJS.getAsJsonObject();
            if(statusJS != null && ! statusJS.isJsonNull()) {

                DocumentText docText = new DocumentText(status);

                JsonElement titleJS = statusJS.get("title");
                if(titleJS != null && ! titleJS.isJsonNull()){

                    docText.title = titleJS.getAsString();
                }

                JsonElement introductionJS = statusJS.get("introduction");
                if(introductionJS != null && ! introductionJS.isJsonNull()){

                    docText.introduction = introductionJS.getAsString();
                }

                JsonElement conditionsJS = statusJS.get("conditions");
                if(conditionsJS != null && ! conditionsJS.isJsonNull()){

                    docText.conditions = conditionsJS.getAsString();
                }



                documentTexts.add(docText);

            }

        }
    }

    /**
     * A null list yields an empty object rather than null. Null fields are left out instead of
     * being written as empty strings. A later text with the same status key replaces an earlier
     * one in the object.
     */
    @Override
    public JsonElement serialize(List<DocumentText> docTexts, Type type, JsonSerializationContext context) {
        JsonObject doctextsJS = new JsonObject();

        if(docTexts == null)return doctextsJS;

        List<DocumentText> toSend = new ArrayList<>();
        for(DocumentText item : docTexts){
            if(!item.isUsingDefaultTexts()){
                toSend.add(item);
            }
        }

        for(DocumentText dt : toSend){

            JsonObject dtJS = new JsonObject();

            if(dt.title!=null) {
                dtJS.addProperty("title", dt.title);
            }

            if(dt.conditions != null){
                dtJS.addProperty("conditions", dt.conditions);
            }

            if(dt.introduction != null){
                dtJS.addProperty("introduction", dt.introduction);
            }

            doctextsJS.add(dt.status.getKey(), dtJS);
        }

        return doctextsJS;
    }


}
