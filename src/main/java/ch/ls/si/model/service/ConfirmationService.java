/*
 * Adapts DocumentService to confirmations by overriding its hooks: the endpoint name, the listener
 * set, the Gson response type, the builders that read and write Confirmation.Status as an integer
 * id, and the create and edit bodies with their exclusion strategies. Paged lists use two handlers
 * that parse a typed Confirmation list and notify listeners before handing the result to the base
 * handler. Default values from the server are applied to a new Confirmation whose status is set to
 * DRAFT first.
 */
package ch.ls.si.model.service;

import android.support.annotation.NonNull;

import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.exclusion_stategy.CreatingExclusionStrategy;
import ch.ls.core.api.exclusion_stategy.EditingExclusionStrategy;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.response.ResponseItem;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.NoNullSet;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.Confirmation;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.response.ResponseDefaultDocument;
import ch.ls.si.utilities.exceptions.StatusNotSetException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ConfirmationService extends DocumentService {

    /**
     * The delegate
     */
    @NonNull private NoNullSet<DocumentService.DocumentServicable> mCallback;
    /**
     * Used by getEndpoint and to build the defaults endpoint, giving defaults/confirmation.
     */
    public static final String ENDPOINT ="confirmation";

    /**
     * Creates an instance of the {@link ConfirmationService}
     * @param delegate the delegate to be used as communication protocol
     * @return the new service with the delegate registered as callback
     */
    public static ConfirmationService createForDelegate(DocumentServicable delegate) {
        // Wraps the constructor so callers get a service with the delegate already registered.
        return new ConfirmationService(delegate);
    }

    /**
     * Creates an instance of the {@link ConfirmationService} specifying a callback
     * @param callback the callback implemented by the delegate
     */
    public ConfirmationService(DocumentService.DocumentServicable callback) {
        // The field has no initializer, so it is null on entry and the set is always created here.
        if (mCallback == null) {
            mCallback = new NoNullSet<>();
        }
        mCallback.add(callback);
    }

    @Override
    protected void updateShallow(SIDocument document, SIDocument doc) {
        // Both arguments must be Confirmation instances; any other SIDocument fails this cast.
        Confirmation client = (Confirmation) document;
        Confirmation cl = (Confirmation) doc;
        // A missing status throws StatusNotSetException, which is swallowed so the base copy of
        // the shared fields still runs.
        try {
            client.setStatus(cl.getStatus());
        } catch (StatusNotSetException e) {

        }
        super.updateShallow(client, cl);
    }

    public void setDefault(ResponseDefaultDocument resp) {
        // Builds a new Confirmation and fills it from the default response through
        // setupFieldsWithDefVals.
        Confirmation defaultConfirmation = new Confirmation();
        setupFieldsWithDefVals(defaultConfirmation, resp);
    }


    @Override
    protected void setCreateBodyParams(SIDocument doc, SIRequestBuilder builder) {
        GsonBuilder gb = createDocumentDataGsonBuilder();
        gb.setExclusionStrategies(new CreatingExclusionStrategy());
        // The status adapter makes the create body carry the status as its integer id.
        gb.registerTypeAdapter(Confirmation.Status.class, new ConfirmationStatusDeserializer());
        builder.setBodyParams(gb.create().toJson(doc));
    }


    @Override
    protected void setEditBodyParams(SIDocument doc, SIRequestBuilder builder) {
        GsonBuilder gb = createDocumentDataGsonBuilder();
        gb.setExclusionStrategies(new EditingExclusionStrategy());
        // Same status adapter for edits, with EditingExclusionStrategy choosing which fields are
        // sent.
        gb.registerTypeAdapter(Confirmation.Status.class, new ConfirmationStatusDeserializer());
        builder.setBodyParams(gb.create().toJson(doc));
    }

    @Override
    protected String getDefaultDocumentEndpoint() {
        return "defaults/" + ENDPOINT;
    }


    @Override
    protected void consumeResultDefaultDocument(String result) {
        Gson gson = getGsonBuilder().create();
        ResponseDefaultDocument respDoc = gson.fromJson(result, ResponseDefaultDocument.class);
        // An error body is ignored without notifying any listener.
        if(!respDoc.isError()) {
            setDefault(respDoc);
        }
    }

    @Override
    protected NoNullSet<DocumentService.DocumentServicable> getCallback() {
        // Hands the base class this subclass's listener set.
        return mCallback;
    }


    @Override
    public Type getResponseItemTypeToken() {
        // Keeps the Confirmation type argument, so single-item responses parse into Confirmation
        // objects.
        return new TypeToken<ResponseItem<Confirmation>>(){}.getType();
    }


    @Override
    public GsonBuilder getGsonBuilder() {
        // Starts from the shared document builder and adds the status adapter, so responses read
        // the status from its integer id.
        final GsonBuilder gsonBuilder = DocumentService.createDocumentDataGsonBuilder();
        gsonBuilder.registerTypeAdapter(Confirmation.Status.class, new ConfirmationStatusDeserializer());
        return gsonBuilder;
    }

    @Override
    protected String getEndpoint() {
        return ENDPOINT;
    }

    public void startRequestMoreItems(TabEnabled tab, int next, HashMap<String, String> args1) {
        doStartRequest(tab, next, args1, new ConfirmationService.RequestMoreResponseHandler());
    }

    public void startRequestListItems(TabEnabled tab, HashMap<String, String> args1) {
        // A fresh list always starts at page 1.
        doStartRequest(tab, 1, args1, new ConfirmationService.RequestNewResponseHandler());
    }

    @Override
    protected void setupFieldsWithDefVals(SIDocument def, ResponseDefaultDocument resp) {
        Confirmation confirmation = (Confirmation) def;
        // DRAFT is set before the base applies the other default values.
        confirmation.setStatus(Confirmation.Status.DRAFT);
        super.setupFieldsWithDefVals(def, resp);
    }

    /**
     * Converts Confirmation.Status both ways through its integer id via getId and fromKey; a
     * non-primitive JSON value reads as null.
     */
    private class ConfirmationStatusDeserializer implements JsonSerializer<Confirmation.Status>, JsonDeserializer<Confirmation.Status> {
        @Override
        public Confirmation.Status deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if(json.isJsonPrimitive()) {
                int id = json.getAsInt();
                return  Confirmation.Status.fromKey(id);
            }else
                return null;
        }

        @Override
        public JsonElement serialize(Confirmation.Status src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getId());
        }
    }
    /**
     * Sends a first page of confirmations to onNewDocumentListFetched.
     */
    private class RequestNewResponseHandler extends ConfirmationService.ConfirmationResponseBase {

        @Override
        protected void onResultProcessed(ResponseList<Confirmation> cus) {
            for(DocumentService.DocumentServicable servicable: mCallback) {
                servicable.onNewDocumentListFetched(cus);
            }
        }
    }

    /**
     * Sends a later page to onNextDocumentListBatchFetched.
     */
    private class RequestMoreResponseHandler extends ConfirmationService.ConfirmationResponseBase {

        @Override
        protected void onResultProcessed(ResponseList<Confirmation> cus) {
            for(DocumentService.DocumentServicable servicable: mCallback) {
                servicable.onNextDocumentListBatchFetched(cus);
            }
        }
    }

    private abstract class ConfirmationResponseBase extends DocumentService.DocumentsResponseBase {

        @Override
        public void onResult(ResponseInfo error, String resp) {
            GsonBuilder builder = getGsonBuilder();
            Gson gson =builder.create();
            Type t = new TypeToken<ResponseList<Confirmation>>() {}.getType();
            // Parses with getGsonBuilder, so the status ids in each item become
            // Confirmation.Status values.
            ResponseList<Confirmation> cus =(ResponseList<Confirmation>) gson.fromJson(resp, t);
            onResultProcessed(cus);
            // Listeners have already been called when the base handler runs with the same
            // arguments.
            super.onResult(error, resp);
        }

        protected abstract void onResultProcessed(ResponseList<Confirmation> cus);
    }
}
