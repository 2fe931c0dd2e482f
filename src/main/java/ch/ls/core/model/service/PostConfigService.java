/*
 * Fetches a PostConfig's defaults and live prices from the server and submits finished configs,
 * each through a request builder the subclass supplies. Default responses go raw to the subclass's
 * onDefaultPostConfigFetched. The subclass can parse them with consumeResponseDefaultPost and copy
 * them in with setupDefaultValues. Price responses write credit and cost into the caller's
 * PostConfig, then notify listeners and the event bus. One lazily built GsonBuilder holds the
 * adapters for both reading responses and writing the submit body.
 */
package ch.ls.core.model.service;

import android.util.Log;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.events.EventDefaultPostConfigFetched;
import ch.ls.core.events.EventPostConfigPricesUpdated;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.PostConfig;
import ch.ls.core.model.helpers.PostConfigable;
import ch.ls.core.model.response.ResponseDefaultPost;
import ch.ls.core.model.serializer.LocalDateSerializer;
import ch.ls.core.model.serializer.PostBodyParamsSerializer;
import ch.ls.core.model.serializer.ResponseDefaultPostDeserializer;
import ch.ls.core.utils.NoNullSet;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.api.SIRequestBuilder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.LocalDate;

public abstract class PostConfigService {

    private static final String TAG = PostConfigService.class.getSimpleName();
    /**
     * Static, so shared across all subclasses, until a callback's screen is gone (see
     * getCallbacks). It stays null until addCallback is first called.
     */
    protected static NoNullSet<PostConfigServicable> mCallback;

    /**
     * Null until getGsonBuilder first runs, so read it through that method.
     */
    protected GsonBuilder mGsonBuilder;

    public interface PostConfigServicable extends ContextEnabled {
        void onDefaultPostConfigFetched(PostConfig pc);
        void onPostConfigPricesUpdated(PostConfig pc);

    }

    public abstract PostConfig getDefault();


    /**
     * Throws before any request is built when postConfigable is null. Otherwise it sends a GET to
     * endpoint + "/postdefaults" with the configurable's id as the "id" path parameter. Results go
     * unparsed to onDefaultPostConfigFetched, errors are relayed to each listener from
     * getCallbacks, and cancellation is ignored.
     */
    public void startRequestDefault(final PostConfigable postConfigable, String endpoint) throws Exception {
        Log.d(TAG, "requesting default config");

        if (postConfigable == null) {
            throw new Exception("Post config is null. Aborting.");
        }


        SIRequestBuilder builder = createRequestBuilder();

        builder.addCallback(new Responsable() {
            @Override
            public void onResult(ResponseInfo error, String result) {
                onDefaultPostConfigFetched(postConfigable, result);
            }

            @Override
            public void onError(ResponseInfo error, String result) {
                for (PostConfigServicable serv : getCallbacks()) {
                    serv.onError(error, result);
                }
            }

            @Override
            public void onCancelled(ResponseInfo error) {

            }
        });
        builder.setEndpoint(endpoint + "/postdefaults");
        builder.addPathParam("id", String.valueOf(postConfigable.getId()));
        builder.setMethod(RequestMethod.GET);
        builder.build().execute();
    }

    protected abstract void onDefaultPostConfigFetched(PostConfigable postConfigable, String result);

    protected ResponseDefaultPost consumeResponseDefaultPost(String result) {
        GsonBuilder builder = getGsonBuilder();
        Gson gson = builder.create();
        ResponseDefaultPost rde = gson.fromJson(result, ResponseDefaultPost.class);
        return rde;

    }


    protected GsonBuilder getGsonBuilder() {
        // Adapters are registered only on first use, so getPostBodyParamsSerializer is called once
        // per instance and what it returns later has no effect.
        if (mGsonBuilder == null) {
            mGsonBuilder = new GsonBuilder();
            mGsonBuilder.registerTypeAdapter(ResponseDefaultPost.class, new ResponseDefaultPostDeserializer());
            mGsonBuilder.registerTypeAdapter(PostConfig.class, getPostBodyParamsSerializer());
            mGsonBuilder.registerTypeAdapter(LocalDate.class, new LocalDateSerializer());
        }
        return mGsonBuilder;
    }

    protected abstract PostBodyParamsSerializer getPostBodyParamsSerializer();


    protected abstract SIRequestBuilder createRequestBuilder();

    protected NoNullSet<PostConfigServicable> getCallbacks() {
        return NoNullSet.withoutNullContexts(mCallback);
    }

    /**
     * The set is static, so a listener added through one instance also hears responses handled by
     * any other instance.
     */
    public void addCallback(PostConfigServicable callback) {
        if (mCallback == null) {
            mCallback = new NoNullSet<>();
        }
        mCallback.add(callback);
    }


    /**
     * Copies every default from the response onto pc, setting the speed, duplex and color choices
     * through their setters. pc and rde must both be non-null.
     */
    protected void setupDefaultValues(PostConfig pc, ResponseDefaultPost rde) {
        pc.credit = rde.credit;
        pc.cost = rde.cost;
        pc.currency = rde.currency;
        pc.date = rde.date;
        pc.speeds = rde.speeds;
        pc.setDynamicSpeed(rde.speed);
        pc.setDuplex(rde.duplex);
        pc.setColor(rde.color);
    }


    /**
     * Posts only a bus event tagged with the PostConfig class name; the callback set is not called
     * here.
     */
    protected void notifyDefaultPostConfigFetched(PostConfig mDefault) {

        SimpleBus.getBus().post(new EventDefaultPostConfigFetched(PostConfig.class.getSimpleName()));
    }




    /**
     * Sends the ids of the dynamic speed, color and duplex choices as path parameters to endpoint,
     * which is used with no suffix. Those three getters must return non-null values. A null
     * postConfig is logged and no request is sent.
     */
    public void updatePrices(PostConfig postConfig, String endpoint) {

        if (postConfig == null) {
            Log.e(TAG, "post config can not be null");
            return;
        }

        int speedId = postConfig.getDynamicSpeed().getId();
        int printTypeId = postConfig.getColor().id();
        int pagesId = postConfig.getDuplex().id();

        SIRequestBuilder builder = createRequestBuilder();
        builder.addCallback(new UpdatePricesResponseHandler(postConfig));
        builder.setEndpoint(endpoint);
        builder.addPathParam("speed", String.valueOf(speedId));
        builder.addPathParam("color", String.valueOf(printTypeId));
        builder.addPathParam("duplex", String.valueOf(pagesId));
        builder.setMethod(RequestMethod.GET);
        builder.build().execute();
    }


    private class UpdatePricesResponseHandler implements Responsable {

        /**
         * The caller's own PostConfig reference, so the response changes the caller's object.
         */
        private PostConfig _postConfig;

        public UpdatePricesResponseHandler(PostConfig postConfig) {
            _postConfig = postConfig;
        }

        @Override
        public void onResult(ResponseInfo error, String result) {
            Log.d(TAG,"onResult=" + result);
            ResponseDefaultPost rde = consumeResponseDefaultPost(result);

            // Only credit and cost come from the price response; every other field keeps the
            // caller's value.
            _postConfig.credit = rde.credit;
            _postConfig.cost = rde.cost;

            for(PostConfigServicable callback : getCallbacks()) {
                callback.onPostConfigPricesUpdated(_postConfig);
            }

            // Listeners run before the bus event is posted, and both receive the already updated
            // object.
            SimpleBus.getBus().post(new EventPostConfigPricesUpdated(PostConfigService.class.getSimpleName(), _postConfig));
        }

        @Override
        public void onError(ResponseInfo resApi, String result) {
            Log.d(TAG,"onError=" + resApi);
        }

        @Override
        public void onCancelled(ResponseInfo error) {
            Log.d(TAG, "onCancelled");
        }
    }


    public class OnSubmitPostConfigHandler implements Responsable {

        @Override
        public void onResult(ResponseInfo error, String result) {
            Log.v(TAG, "onResult=" + result);
        }

        @Override
        public void onError(ResponseInfo resApi, String result) {
            Log.v(TAG, "onError=" + resApi.toString());
        }
        @Override
        public void onCancelled(ResponseInfo error) {
            Log.v(TAG, "onCancelled=");
        }
    }

    /**
     * POSTs the config serialized by getBodyParams to endpoint + "/post", with dd's id as the "id"
     * path parameter. dd must be non-null because its id is read before sending. A null callback
     * falls back to the logging-only handler.
     */
    public void sendPost(PostConfig postConfig, PostConfigable dd, String endpoint, Responsable callback) {

        if (callback == null) {
            callback = new OnSubmitPostConfigHandler();
        }


        SIRequestBuilder builder = createRequestBuilder();
        builder.addCallback(callback);
        builder.setEndpoint(endpoint + "/post");
        builder.addPathParam("id", String.valueOf(dd.getId()));
        builder.setMethod(RequestMethod.POST);
        builder.setBodyParams(getBodyParams(postConfig));
        builder.build().execute();
    }

    /**
     * Gson writes PostConfig through the subclass's PostBodyParamsSerializer registered in
     * getGsonBuilder, so that serializer decides the body format.
     */
    protected String getBodyParams(PostConfig postConfig) {
        GsonBuilder builder = getGsonBuilder();
        Gson gson = builder.create();
        String bodyParams = gson.toJson(postConfig);
        Log.d(TAG, "bodyparams=" + bodyParams);
        return bodyParams;
    }


}
