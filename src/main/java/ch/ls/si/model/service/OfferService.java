/*
 * Fetches, creates and edits offers through the shared document-service flow, serialising them
 * with Gson and passing each result to every registered DocumentServicable. getGsonBuilder,
 * setCreateBodyParams and setEditBodyParams all start from createDocumentDataGsonBuilder and add
 * adapters that write offer status and AcceptOnline values in the server's form. Create and edit
 * differ only in their exclusion strategy. List requests go through doStartRequest with a handler
 * that parses a ResponseList of Offer and hands it to the delegates before the base handler runs.
 * All delegates live in one per-instance set, mCallback, which getCallback creates on first use.
 */
package ch.ls.si.model.service;

import android.support.annotation.NonNull;
import android.util.Log;

import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.exclusion_stategy.CreatingExclusionStrategy;
import ch.ls.core.api.exclusion_stategy.EditingExclusionStrategy;
import ch.ls.core.model.Signature;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.response.ResponseItem;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.NoNullSet;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.Offer;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.enums.AcceptOnline;
import ch.ls.si.model.response.ResponseDefaultDocument;
import ch.ls.si.model.serializer.AcceptOnlineSerializer;
import ch.ls.si.model.serializer.SISignatureSerializer;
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

public class  OfferService extends DocumentService {

    public static final String ENDPOINT = "offer";
    private static final String TAG = OfferService.class.getSimpleName();

    /**
     * Stays null after the no-argument constructor until getCallback creates it. createForDelegate
     * goes through getCallback, so the set exists before the first delegate is added.
     */
    private NoNullSet<DocumentServicable> mCallback;

    public void setOffer(Offer offer) {
        Log.d(TAG,"set DEFAULT OFFER WITH NUMBER " + ((offer == null) ? "null" : offer.getNumber()));
    }

    @Override
    protected void consumeResultDefaultDocument(String result) {
        // Uses the full offer Gson, so the default document parses with the same adapters as other
        // offer responses.
        Gson gson = getGsonBuilder().create();
        ResponseDefaultDocument respDoc = gson.fromJson(result, ResponseDefaultDocument.class);
        // On an error response no delegate is notified.
        if (!respDoc.isError()) {
            final Offer offer = new Offer();

            // Copies the defaults into the new offer, and the override below also sets its status
            // to DRAFT.
            setupFieldsWithDefVals(offer,respDoc);

            for(DocumentService.DocumentServicable documentServicable : mCallback){
                documentServicable.onDefaultDocumentFetched(offer);
            }
        }
    }

    @Override
    protected void setCreateBodyParams(SIDocument doc,SIRequestBuilder builder) {
        GsonBuilder gb = createDocumentDataGsonBuilder();
        // The creating strategy decides which fields are left out of a new offer's body.
        gb.setExclusionStrategies(new CreatingExclusionStrategy());
        gb.registerTypeAdapter(AcceptOnline.class, new AcceptOnlineSerializer());
        // OfferStatusDeserializer also implements JsonSerializer, so the status goes into the body
        // as its numeric id.
        gb.registerTypeAdapter(Offer.Status.class, new OfferStatusDeserializer());
        Gson gson = gb.create();
        builder.setBodyParams(gson.toJson(doc));
    }

    @Override
    protected void setupFieldsWithDefVals(SIDocument def, ResponseDefaultDocument resp) {
        // The base class fills the shared fields first; the status is set afterwards, so an offer
        // built from defaults starts as DRAFT.
        super.setupFieldsWithDefVals(def, resp);
        Offer offer = (Offer) def;
        offer.setStatus(Offer.Status.DRAFT);
    }


    @Override
    protected void setEditBodyParams(SIDocument doc,SIRequestBuilder builder) {
        GsonBuilder gb = createDocumentDataGsonBuilder();
        gb.setExclusionStrategies(new EditingExclusionStrategy());
        gb.registerTypeAdapter(AcceptOnline.class, new AcceptOnlineSerializer());
        gb.registerTypeAdapter(Offer.Status.class, new OfferStatusDeserializer());
        Gson gson = gb.create();
        builder.setBodyParams(gson.toJson(doc));
    }

    /***
     * Constructor
     * @param callback the delegate of that will be notified about the events
     */
    public OfferService (DocumentServicable callback){
        // Fields are unset at this point, so this always creates the set before the delegate is
        // added.
        if(mCallback == null){
            mCallback = new NoNullSet<DocumentServicable>();
        }
        mCallback.add(callback);

    }

    @Override
    protected void updateShallow(SIDocument document, SIDocument doc) {
        // Both arguments must be Offer instances, or the casts throw ClassCastException.
        Offer offer = (Offer) document;
        Offer loaded = (Offer) doc;

        // Load values that has to be fetched and
        // other attributes will be as they were passed to that method
        try {
            // getStatus throws StatusNotSetException when the loaded offer has no status. The
            // target then keeps its own status, while AcceptOnline is still copied.
            offer.setStatus(loaded.getStatus());
        } catch (StatusNotSetException ignored) {}
        offer.setAcceptOnline(loaded.getAcceptOnline());

        // Offer-specific fields are copied before the base class copies the shared ones.
        super.updateShallow(offer, loaded);
    }

    public OfferService() {
    }

    @Override
    public GsonBuilder getGsonBuilder() {
        final GsonBuilder gsonBuilder = createDocumentDataGsonBuilder();

        // Adds Signature handling on top of the status and AcceptOnline adapters that create and
        // edit also use.
        gsonBuilder.registerTypeAdapter(Signature.class, new SISignatureSerializer());
        gsonBuilder.registerTypeAdapter(Offer.Status.class, new OfferStatusDeserializer());
        gsonBuilder.registerTypeAdapter(AcceptOnline.class, new AcceptOnlineSerializer());
        return gsonBuilder;
    }

    @Override
    protected String getEndpoint() {
        return "offer";
    }



    @Override
    public Type getResponseItemTypeToken() {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson parses single
        // responses as ResponseItem of Offer.
        return new TypeToken<ResponseItem<Offer>>() {}.getType();
    }

    @Override
    protected String getDefaultDocumentEndpoint() {
        return "defaults/offer";
    }

    @Override
    protected NoNullSet<DocumentServicable> getCallback() {
        if(mCallback == null) mCallback = new NoNullSet<DocumentServicable>();
        return mCallback;
    }

    /**
     * Builds with the no-argument constructor and registers the delegate through getCallback,
     * which creates the set on first use.
     */
    public static OfferService createForDelegate(@NonNull DocumentService.DocumentServicable callback) {
        OfferService offerService = new OfferService();
        offerService.addCallback(callback);
        return offerService;
    }

    private void addCallback(DocumentServicable callback) {
        NoNullSet<DocumentServicable> callbacks = getCallback();
        callbacks.add(callback);
    }

    /**
     * next is the page number to request, and the results reach delegates through
     * onNextDocumentListBatchFetched.
     */
    public void startRequestMoreItems(TabEnabled tab,int next, HashMap<String, String> args) {
        doStartRequest(tab, next, args, new RequestMoreResponseHandler());
    }


    /**
     * Always asks for page 1 and reports through onNewDocumentListFetched, so the list is fresh
     * rather than an appended batch.
     */
    public void startRequestListItems(TabEnabled tab, HashMap<String, String> args) {
        doStartRequest(tab, 1, args, new RequestNewResponseHandler());
    }

    private class RequestMoreResponseHandler extends OffersResponseBase {

        @Override
        protected void onResultProcessed(ResponseList<Offer> cus) {
            for(DocumentServicable delegate : mCallback){
                delegate.onNextDocumentListBatchFetched(cus);
            }
        }
    }

    private class RequestNewResponseHandler extends OffersResponseBase {

        @Override
        protected void onResultProcessed(ResponseList<Offer> cus) {
            for(DocumentServicable delegate : mCallback){
                delegate.onNewDocumentListFetched(cus);
            }
        }
    }

    private abstract class OffersResponseBase extends DocumentsResponseBase {

        @Override
        public void onResult(ResponseInfo error, String resp) {
            // Uses the outer service's Gson, so list items get the same status and AcceptOnline
            // adapters.
            GsonBuilder builder = getGsonBuilder();
            Gson gson = builder.create();

            Type t = new TypeToken<ResponseList<Offer>>() {}.getType();

            ResponseList<Offer> cus = gson.fromJson(resp, t);
            // Delegates see the parsed list before the base handler processes the same response.
            onResultProcessed(cus);
            super.onResult(error, resp);
        }

        protected abstract void onResultProcessed(ResponseList<Offer> cus);
    }

    private class OfferStatusDeserializer implements JsonDeserializer<Offer.Status>,JsonSerializer<Offer.Status> {
        @Override
        public Offer.Status deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Only a primitive is mapped through Offer.Status.fromKey; an object or array gives a
            // null status. A string that is not a number makes getAsInt throw
            // NumberFormatException.
            if (json.isJsonPrimitive()) {
                int id = json.getAsInt();
                return Offer.Status.fromKey(id);
            }
            return null;
        }

        @Override
        public JsonElement serialize(Offer.Status status, Type typeOfSrc, JsonSerializationContext context) {
            // Writes the status id, which is the form deserialize reads back through fromKey.
            return new JsonPrimitive(status.getId());
        }
    }

}
