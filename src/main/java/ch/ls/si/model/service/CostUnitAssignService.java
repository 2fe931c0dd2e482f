/*
 * Cost-unit flavour of AssignService. It loads one cost unit and the assigns of a cost unit for a
 * month. The assign list goes through the base startRequestFetchCostList with
 * AssignListResponseHandler, which deserialises Assign items and hands the filled page to the
 * per-request callback. A single cost unit is handled by CostUnitResponseHandler, which maps the
 * numeric status to CostUnit.Status, marks the item complete and notifies every registered
 * callback.
 */
package ch.ls.si.model.service;

import android.util.Log;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.model.helpers.Parent;
import ch.ls.core.model.response.ResponseList;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.Assign;
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.Unit;
import ch.ls.si.model.response.ResponseCostUnit;
import ch.ls.si.model.serializer.AssignSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public final class CostUnitAssignService extends AssignService {
    public final String TAG = CostUnitAssignService.class.getSimpleName();


    private CostUnitAssignService() {
        // should be created via the static method only.
    }

    /**
     * The constructor is private, so this is the only way to obtain an instance. The given
     * callback is passed to addCallback before the instance is returned.
     */
    public static CostUnitAssignService create(AssignServiceable callback) {
        final CostUnitAssignService cus = new CostUnitAssignService();
        cus.addCallback(callback);
        return cus;
    }

    /**
     * result is retrieved via the CostUnitResponseHandler.
     *
     * @param costUnit
     */
    public void startRequestGetCostUnit(CostUnit costUnit) {
        // Does not consult mIsRunning, so it can run alongside other requests. A null costUnit
        // fails when its id is read.
        SIRequestBuilder.create()
                .setEndpoint("costunit/get")
                .addCallback(new CostUnitResponseHandler())
                .addPathParam("id", String.valueOf(costUnit.id))
                .setMethod(RequestMethod.GET)
                .build().execute();
    }

    /**
     * @param costUnit
     * @param pageable represents the list of {@link Assign}s.
     * @param callback to get back the event.
     */
    public void startRequestCostList(CostUnit costUnit, Pageable pageable, AssignServiceable callback) {
        // Only the callback is checked here. A null costUnit or pageable is rejected by
        // startRequestFetchCostList.
        if (callback == null) {
            throw new IllegalArgumentException("callback should not be null");
        }
        CostListFetchedHandler cb = new AssignListResponseHandler(callback, pageable, costUnit);
        startRequestFetchCostList(costUnit, pageable, cb);
    }

    private class AssignListResponseHandler extends CostListFetchedHandler {
        private AssignServiceable _callback;

        public AssignListResponseHandler(AssignServiceable cb, Pageable costGroup, Parent parent) {
            super(costGroup, parent);
            _callback = cb;
        }

        @Override
        protected void onResponseSuccess(Pageable costGroup) {
            // Only the callback given with this request is told, not the registered set.
            _callback.onCostGroupFetched(costGroup);
        }

        @Override
        protected ResponseList<Unit> convertToResponseList(String result) {
            // Gson builds a list of Assign, which is returned as ResponseList<Unit> through
            // erasure.
            Type type = new TypeToken<ResponseList<Assign>>() {
            }.getType();
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Assign.class, new AssignSerializer());
            Gson gson = builder.create();
            return gson.fromJson(result, type);
        }
    }


    private class CostUnitResponseHandler implements Responsable {

        @Override
        public void onResult(ResponseInfo error, String result) {
            // for convertion of costUnit status
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(CostUnit.Status.class, new JsonDeserializer<CostUnit.Status>() {
                @Override
                public CostUnit.Status deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    // A primitive is read as an int key, e.g. 2 becomes fromKey(2). Any other JSON
                    // shape yields a null status.
                    return json.isJsonPrimitive() ? CostUnit.Status.fromKey(json.getAsInt()) : null;
                }
            });
            // deserialize json string
            Gson costUnitGson = builder.create();
            ResponseCostUnit respCU = costUnitGson.fromJson(result, ResponseCostUnit.class);
            if (!respCU.error) {
                // Marked complete because this is the full single-item fetch.
                respCU.item.isComplete(true);
                for (CostService.CostServiceable callback : getCallbacks()) {
                    ((AssignServiceable) callback).onCostUnitUpdated(respCU.item);
                }
            } else {
                // An error body is routed to the same path as a transport error.
                onError(error, result);
            }

        }

        @Override
        public void onError(ResponseInfo resApi, String result) {
            Log.e(TAG, "an error occured: " + resApi.getTitle());
            for (CostService.CostServiceable callback : getCallbacks()) {
                callback.onError(resApi, result);
            }
        }

        @Override
        public void onCancelled(ResponseInfo error) {
            Log.w(TAG, "cancelled");
            // Unlike the base handlers, which only log, a cancel is forwarded to every callback.
            for (CostService.CostServiceable callback : getCallbacks()) {
                callback.onCancelled();
            }
        }

    }

}
