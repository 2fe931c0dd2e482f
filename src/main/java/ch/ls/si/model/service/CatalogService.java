/*
 * Sends catalog requests through SIRequestBuilder to delete, fetch one catalog in full, list all,
 * load the default, create, edit and page through catalogs, and passes each outcome to the
 * registered CatalogServicable listeners. One mRunning flag is shared by every kind of request, so
 * while any request is pending each start method returns at once and no callback fires. The
 * response, cancel and error callbacks clear the flag, and most of them do so only after the
 * listeners have been called, so a listener that starts another request from inside a callback is
 * ignored. Responses are parsed with Gson, using getGsobBuilder where enum fields need custom
 * adapters, and some successes are also posted on SimpleBus.
 */
package ch.ls.si.model.service;

import android.support.annotation.NonNull;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.exclusion_stategy.CreatingExclusionStrategy;
import ch.ls.core.api.exclusion_stategy.EditingExclusionStrategy;
import ch.ls.core.api.response.APIResponse;
import ch.ls.core.events.EventShowToast;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.response.ResponseId;
import ch.ls.core.model.response.ResponseItem;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.NoNullSet;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.controller.events.EventCatalogUpdated;
import ch.ls.si.controller.events.EventCatalogsFetched;
import ch.ls.si.model.Catalog;
import ch.ls.si.model.CatalogUtils;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.enums.CostType;
import ch.ls.si.model.response.ResponseDefaultCatalog;
import ch.ls.si.model.serializer.CostTypeSerializer;
import ch.ls.si.model.serializer.UnitTypeSerializer;
import ch.ls.si.utilities.exceptions.TypeNotSetException;
import ch.ls.si.utilities.exceptions.WrongPathParamsException;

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

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class CatalogService implements Serializable {


    /**
     * Page size for the paged list path, e.g. next = 2 gives
     * catalog/list/limit/10/page/2/sort/number/sorttype/desc.
     */
    private static final int FETCH_AMOUNT = 10;

    /**
     * Listeners called by every response handler; the set is created in addCallback, which
     * createForDelegate always calls, so it exists before any request can start.
     */
    @NonNull
    private NoNullSet<CatalogServicable> mCallback;

    /**
     *  This flag prevents a request from being fired while another one is still running
     *  */
    private boolean mRunning;

    /////////////////////////// DELETE CATALOG ////////////////////////////////////////////
    //-----------------------------------------------------------------------------------
    public void startRequestDeleteCatalog(@NonNull final Catalog catalog) {
        // A call made while another request is pending is dropped without any callback, so callers
        // can check isRunning first.
        if(!mRunning) {
            mRunning = true;
            SIRequestBuilder rb = SIRequestBuilder.create();
            rb.setEndpoint("catalog/delete");
            rb.setMethod(RequestMethod.POST);
            rb.addPathParam("id", String.valueOf(catalog.getId()));
            rb.addCallback(new Responsable() {
                @Override
                public void onCancelled(ResponseInfo error) {
                    mRunning = false;
                }
                @Override
                public void onResult(ResponseInfo error, String result) {
                    Gson gson = new Gson();
                    APIResponse response = gson.fromJson(result, APIResponse.class);
                    // An error body inside a successful result notifies no listener; only the flag
                    // is reset.
                    if (!response.isError()) {
                       try {
                           // Marks the catalog's type so its list reloads; a catalog without a
                           // type throws TypeNotSetException, which is swallowed so listeners are
                           // still told of the deletion.
                           catalog.getType().shouldReloadList(true);
                       }catch (TypeNotSetException e){
                       }

                        for(CatalogServicable servicable: mCallback) {
                            servicable.onCatalogDeleted(catalog);
                        }
                    }
                    mRunning = false;
                }
                @Override
                public void onError(ResponseInfo error, String result) {
                    // Transport failures go to every listener's onError with the raw body.
                    for(CatalogServicable servicable: mCallback) {
                        servicable.onError(error, result);
                    }
                    mRunning = false;
                }
            });
            rb.build().execute();
        }
    }

    //-----------------------------------------------------------------------------------
    /////////////////////////// DELETE CATALOG ////////////////////////////////////////////


    public boolean isRunning() {
        // Lets callers see whether a start call would be dropped, since the start methods give no
        // sign of it.
        return mRunning;
    }

    /**
     * Private, so instances come only from createForDelegate, which registers a listener before
     * any request can be made.
     */
    private CatalogService() {

    }


    public static CatalogService createForDelegate(CatalogServicable callback) {
        CatalogService cs = new CatalogService();
        cs.addCallback(callback);
        return cs;
    }

    private void addCallback(CatalogServicable callback) {
        // The field has no initializer, so the first registration creates the set.
        if(mCallback == null) {
            mCallback = new NoNullSet<>();
        }
        mCallback.add(callback);
    }

    public void startRequestFullDocument(@NonNull final Catalog cat) {
        // Returns at once for a catalog with id 0, for one already marked complete, or while
        // another request is pending; none of these cases calls a listener.
        if(cat.getId() == 0 || cat.isComplete() || mRunning) {
            return;
        }
        mRunning = true;
        SIRequestBuilder builder = SIRequestBuilder.create();
        builder.addCallback(new Responsable() {
            @Override
            public void onCancelled(ResponseInfo error) {
                mRunning = false;
            }

            @Override
            public void onResult(ResponseInfo error, String result) {
                consumeResponseCompleteCatalog(cat, result);
            }

            protected void consumeResponseCompleteCatalog(@NonNull Catalog cat, String result) {
                // A TypeToken keeps the generic argument, so Gson builds Catalog items inside the
                // ResponseItem instead of plain maps.
                Type t = new TypeToken<ResponseItem<Catalog>>() {}.getType();
                GsonBuilder builder = getGsobBuilder();
                Gson gson =builder.create();
                ResponseItem<Catalog> respInv = gson.fromJson(result, t);
                if(respInv.isError()) {
                    // On an error body, the server message is shown through a toast event and no
                    // listener is called.
                    SimpleBus.getBus().post(new EventShowToast(respInv.errormessage));
                    mRunning = false;
                }else {
                    Catalog c = respInv.item;
                    // Fields are copied into the caller's instance instead of replacing it, so
                    // every holder of that reference sees the fetched data.
                    updateShallow(cat, c);
                    // Marking the catalog complete makes later calls for it stop at the guard
                    // above.
                    cat.isComplete(true);
                    for(CatalogServicable servicable: mCallback) {
                        servicable.onFullCatalogFetched(cat);
                    }
                    // Inside this anonymous callback, this is the Responsable object, not the
                    // service.
                    SimpleBus.getBus().post(new EventCatalogUpdated(this, cat));
                    mRunning = false;
                }

            }

            @Override
            public void onError(ResponseInfo resApi, String result) {
                for(CatalogServicable servicable: mCallback) {
                    servicable.onError(resApi, result);
                }
                mRunning = false;
            }
        });
        // GET catalog/get with the catalog id as the id path parameter.
        builder.setEndpoint("catalog/get");
        builder.addPathParam("id", ""+cat.getId());
        builder.setMethod(RequestMethod.GET);
        builder.build().execute();
    }

    /**
     * Copies fields one by one from the fetched catalog c onto cat; if reading or setting the type
     * throws TypeNotSetException, the type step is skipped and the remaining fields are still
     * copied.
     */
    private void updateShallow(Catalog cat, Catalog c) {
        cat.setId(c.getId());
        try {
            cat.setType(c.getType());
        }catch (TypeNotSetException e){
        }
        cat.setName(c.getName());
        cat.setNumber(c.getNumber());
        cat.setUnit(c.getUnit());
        cat.setVat(c.getVat());
        cat.setDescription(c.getDescription());
        cat.setCategory(c.getCategory());
        // The source's getCostPerUnit value is stored through setCostUnit.
        cat.setCostUnit(c.getCostPerUnit());
        cat.setCostVatIncluded(c.getCostVatIncluded());
        cat.setNotes(c.getNotes());
    }

    public void startRequestCatalogsList() {
        if(!mRunning) {
            mRunning = true;
            SIRequestBuilder builder = SIRequestBuilder.create();
            builder.addCallback(new Responsable() {
                @Override
                public void onCancelled(ResponseInfo error) {
                    mRunning = false;
                }

                @Override
                public void onResult(ResponseInfo error, String result) {
                    // CatalogUtils.fromJsonList parses the body into a typed list response.
                    ResponseList<Catalog> respCatalogs = CatalogUtils.fromJsonList(result);
                    if(!respCatalogs.isError()) {
                        for(CatalogServicable servicable: mCallback) {
                            servicable.onCatalogsListFetched(respCatalogs.getItems());
                        }
                        // Also announces the fetch on the bus, tagged with the simple class name,
                        // so subscribers that are not listeners can react.
                        SimpleBus.getBus().post(new EventCatalogsFetched(Catalog.class.getSimpleName()));
                    }
                    mRunning = false;
                }

                @Override
                public void onError(ResponseInfo resApi, String result) {
                    for(CatalogServicable servicable: mCallback) {
                        servicable.onError(resApi, result);
                    }
                    mRunning = false;
                }
            });
            builder.setEndpoint("catalog/list");
            builder.setMethod(RequestMethod.GET);
            builder.build().execute();
        }
    }

    /**
     * Loads the server-side default catalog from defaults/catalog.
     */
    public void startRequestDefaultCatalog() {
        if(!mRunning) {
            mRunning = true;
            SIRequestBuilder builder = SIRequestBuilder.create();
            builder.addCallback(new Responsable() {
                @Override
                public void onCancelled(ResponseInfo error) {
                    mRunning = false;
                }

                @Override
                public void onResult(ResponseInfo error, String result) {
                    Gson gson = getGsobBuilder().create();
                    ResponseDefaultCatalog respCat = gson.fromJson(result, ResponseDefaultCatalog.class);
                    if (!respCat.isError()) {
                        for (CatalogServicable servicable : mCallback) {
                            // toCatalog is called once for each listener, inside the loop.
                            servicable.onDefaultCatalogFetched(respCat.toCatalog());
                        }
                    }
                    mRunning = false;
                }
                @Override
                public void onError(ResponseInfo error, String result) {
                    for(CatalogServicable servicable: mCallback) {
                        servicable.onError(error, result);
                    }
                    mRunning = false;
                }
            });
            builder.setEndpoint("defaults/catalog");
            builder.setMethod(RequestMethod.GET);
            builder.build().execute();
        }
    }




    /**
     * Creates a catalog with a POST to catalog/add; the body is the catalog serialized with the
     * creating exclusion rules.
     */
    public void startRequestCreate(@NonNull final Catalog catalog) {
        if(!mRunning) {
            mRunning = true;
            SIRequestBuilder builder = SIRequestBuilder.create();
            builder.addCallback(new Responsable() {
                @Override
                public void onCancelled(ResponseInfo error) {
                    mRunning = false;
                }

                // An error body gives no listener callback and leaves the id untouched. Only
                // mRunning is reset.
                @Override
                public void onResult(ResponseInfo error, String result) {

                    Gson gson = new Gson();
                    ResponseId respId = gson.fromJson(result, ResponseId.class);
                    if (!respId.isError()) {
                        try {
                            // Same type reload marking as on delete; a missing type does not stop
                            // the id update or the listener calls.
                            catalog.getType().shouldReloadList(true);
                        }catch (TypeNotSetException e){
                        }
                        // The id from the server is stored on the passed object before the
                        // listeners run, so they receive a catalog that already has its id.
                        catalog.setId(respId.getId());
                        for(CatalogServicable servicable: mCallback) {
                            servicable.onCatalogCreated(catalog);
                        }
                    }
                    mRunning = false;
                }

                @Override
                public void onError(ResponseInfo error, String result) {
                    for(CatalogServicable servicable: mCallback) {
                        servicable.onError(error, result);
                    }
                    mRunning = false;
                }
            });
            builder.setEndpoint("catalog/add");
            builder.setMethod(RequestMethod.POST);
            GsonBuilder gb = getGsobBuilder();
            // CreatingExclusionStrategy decides which catalog fields stay out of the create body.
            gb.setExclusionStrategies(new CreatingExclusionStrategy());
            // Serialization runs on the calling thread before the request executes, so the body
            // reflects the catalog as it is at this moment.
            String json = gb.create().toJson(catalog);
            builder.setBodyParams(json);
            builder.build().execute();
        }
    }

    public void startRequestUpdate(@NonNull final Catalog catalog) throws WrongPathParamsException{
        if(!mRunning) {
            // The id check runs only when no request is pending; while busy the method returns
            // without throwing, even for id 0.
            if(catalog.getId() == 0){
                throw  new WrongPathParamsException("catalog id must not be 0");
            }
            mRunning = true;
            SIRequestBuilder builder = SIRequestBuilder.create();
            builder.addCallback(new Responsable() {
                @Override
                public void onCancelled(ResponseInfo error) {
                    mRunning = false;
                }

                @Override
                public void onResult(ResponseInfo error, String result) {

                    Gson gson = new Gson();
                    // Only the error flag of the reply is read; listeners get the catalog that was
                    // sent, not server data.
                    APIResponse respId = gson.fromJson(result, APIResponse.class);
                    if(!respId.isError()) {
                       try {
                           catalog.getType().shouldReloadList(true);
                       }catch (TypeNotSetException e){
                       }
                        for (CatalogServicable servicable : mCallback) {
                            servicable.onCatalogUpdated(catalog);
                        }
                    }
                    mRunning = false;
                }

                @Override
                public void onError(ResponseInfo error, String result) {
                    for(CatalogServicable servicable: mCallback) {
                        servicable.onError(error, result);
                    }
                    mRunning = false;
                }
            });
            builder.setEndpoint("catalog/edit");
            builder.addPathParam("id", ""+catalog.getId());
            builder.setMethod(RequestMethod.POST);
            GsonBuilder gb = getGsobBuilder();
            // EditingExclusionStrategy decides which fields stay out of the edit body.
            gb.setExclusionStrategies(new EditingExclusionStrategy());
            String json = gb.create().toJson(catalog);
            builder.setBodyParams(json);
            builder.build().execute();
        }
    }

    /**
     * Returns a new builder on each call, so callers can add exclusion strategies or adapters
     * without affecting other users.
     */
    public static GsonBuilder getGsobBuilder() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Merchandise.Type.class, new MerchandiseTypeSerializer());
        gsonBuilder.registerTypeAdapter(UnitType.class, new UnitTypeSerializer());
        gsonBuilder.registerTypeAdapter(CostType.class, new CostTypeSerializer());
        return gsonBuilder;
    }

    /**
     * Shared by both paged requests; the callback passed in decides which listener method receives
     * the page, and mRunning is set here like in the other start methods.
     */
    protected void doStartRequest(TabEnabled tab, int next, Responsable callback, HashMap<String, String> arguments) {
        if(!mRunning) {
            mRunning = true;
            // With FETCH_AMOUNT 10 and next 1 this yields
            // catalog/list/limit/10/page/1/sort/number/sorttype/desc, in Locale.US so the numbers
            // use ASCII digits.
            String link ="catalog"+String.format(Locale.US, "/list/limit/%d/page/%d/sort/number/sorttype/desc", FETCH_AMOUNT, next);
            SIRequestBuilder builder = SIRequestBuilder.create();
            builder.addCallback(callback);
            builder.setEndpoint(link);
            // The filter path parameter is "type:" followed by whatever the tab builds from the
            // given arguments.
            String param = "type:"+tab.filterAsPathParam(arguments);
            builder.addPathParam("filter", param);
            builder.build().execute();
        }
    }

    public void startRequestMoreItems(TabEnabled tab, int next, HashMap<String, String> filterArgs) {
        // next is passed on unchanged as the page number.
        doStartRequest(tab, next, new RequestMoreResponseHandler(), filterArgs);
    }

    public void startRequestListItems(TabEnabled tab, HashMap<String, String> filterArgs) {
        // A fresh list always starts at page 1.
        doStartRequest(tab, 1, new RequestNewResponseHandler(), filterArgs);
    }

    /**
     * Delivers a first page through onNewListFetched.
     */
    private class RequestNewResponseHandler extends ReciptResponseBase {

        @Override
        protected void onResultProcessed(ResponseList<Catalog> cus) {
            for(CatalogServicable servicable: mCallback) {
                servicable.onNewListFetched(cus);
            }
        }
    }

    /**
     * Delivers a later page through onNextBatchFetched.
     */
    private class RequestMoreResponseHandler extends ReciptResponseBase {

        @Override
        protected void onResultProcessed(ResponseList<Catalog> cus) {
            for(CatalogServicable servicable: mCallback) {
                servicable.onNextBatchFetched(cus);
            }
        }
    }


    /**
     * Common handling for the paged list requests: parses the body, lets the subclass notify
     * listeners, then clears the flag.
     */
    private abstract class ReciptResponseBase implements Responsable {

        @Override
        public void onError(ResponseInfo error, String result) {
            for(CatalogServicable servicable: mCallback) {
                servicable.onError(error, result);
            }
            mRunning = false;
        }

        @Override
        public void onCancelled(ResponseInfo error) {
            mRunning = false;
        }

        @Override
        public void onResult(ResponseInfo error, String resp) {
            GsonBuilder builder = getGsobBuilder();
            Gson gson =builder.create();
            Type t = new TypeToken<ResponseList<Catalog>>() {}.getType();
            ResponseList<Catalog> cus =(ResponseList<Catalog>) gson.fromJson(resp, t);
            // Listeners run before mRunning is cleared, so a request started from inside them is
            // dropped.
            onResultProcessed(cus);
            mRunning = false;
        }


        protected abstract void onResultProcessed(ResponseList<Catalog> cus);

    }

    protected abstract class ResponseBase implements Responsable {

    }

    /**
     * Writes Merchandise.Type as its integer id and reads an integer back through fromKey; any
     * non-primitive JSON value becomes null.
     */
    public static class MerchandiseTypeSerializer implements JsonSerializer<Merchandise.Type>, JsonDeserializer<Merchandise.Type> {
        @Override
        public Merchandise.Type deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if(json.isJsonPrimitive()) {
                int id = json.getAsInt();
                return Merchandise.Type.fromKey(id);
            }else
                return null;
        }

        @Override
        public JsonElement serialize(Merchandise.Type src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getId());
        }
    }


    /**
     * One callback for each kind of success; onError, which every request calls on failure, is not
     * declared here, so it comes from ContextEnabled.
     */
    public interface CatalogServicable extends ContextEnabled {
        void onNewListFetched(ResponseList<Catalog> cus);
        void onNextBatchFetched(ResponseList<Catalog> cus);
        void onFullCatalogFetched(Catalog c);
        void onDefaultCatalogFetched(@NonNull final Catalog cat);
        void onCatalogsListFetched(ArrayList<Catalog> cus);
        void onCatalogUpdated(Catalog catalog);
        void onCatalogCreated(Catalog catalog);
        void onCatalogDeleted(Catalog catalog);
    }
}
