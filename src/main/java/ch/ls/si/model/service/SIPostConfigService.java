package ch.ls.si.model.service;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.model.PostConfig;
import ch.ls.core.model.helpers.PostConfigable;
import ch.ls.core.model.response.ResponseDefaultPost;
import ch.ls.core.model.serializer.PostBodyParamsSerializer;
import ch.ls.core.model.service.PostConfigService;
import ch.ls.si.api.SIRequestBuilder;

import com.google.gson.JsonObject;

/**
 * Post config service whose requests use SIRequestBuilder. It keeps the last fetched default
 * config.
 */
public class SIPostConfigService extends PostConfigService {

    private SIPostConfig mDefault;

    public static SIPostConfigService createForDelegate(PostConfigServicable callback) {

        SIPostConfigService pcs = new SIPostConfigService();
        pcs.addCallback(callback);
        return pcs;
    }

    @Override
    protected void notifyDefaultPostConfigFetched(PostConfig defaultPC) {
        for (PostConfigServicable cb : getCallbacks()) {
            cb.onDefaultPostConfigFetched(defaultPC);
        }
    }

    /**
     * Returns a clone so callers can change their copy without altering the stored default,
     * or null before the default has been fetched.
     * mDefault is assigned only in onDefaultPostConfigFetched.
     */
    @Override
    public PostConfig getDefault() {
        return mDefault == null ? null : mDefault.clone();
    }

    @Override
    protected SIRequestBuilder createRequestBuilder() {
        return SIRequestBuilder.create();
    }

    /**
     * Makes the serializer produce SIPostConfig instead of the base type.
     */
    @Override
    protected PostBodyParamsSerializer getPostBodyParamsSerializer() {
        return new PostBodyParamsSerializer() {
            @Override
            protected PostConfig getPostConfig() {
                return new SIPostConfig();
            }
        };
    }


    /**
     * The default is stored before callbacks are notified, so a callback that calls getDefault()
     * already sees the new value.
     */
    @Override
    protected void onDefaultPostConfigFetched(PostConfigable tobesent, String result) {

        ResponseDefaultPost rde = consumeResponseDefaultPost(result);
        mDefault = new SIPostConfig(tobesent);

        setupDefaultValues(mDefault, rde);

        notifyDefaultPostConfigFetched(mDefault);
    }

    /**
     * Serializes speed, color and duplex ids of the given post config as a JSON object.
     */
    @Override
    protected String getBodyParams(PostConfig postConfig) {

        getGsonBuilder().create();

        // Only speed, color and duplex are sent. Other settings in postConfig are not part of the
        // body.
        JsonObject json = new JsonObject();
        json.addProperty("speed", postConfig.getDynamicSpeed().getId());
        json.addProperty("color", postConfig.getColor().id());
        json.addProperty("duplex", postConfig.getDuplex().id());

        final String out = String.valueOf(json);

        return out;
    }


    /**
     * @param postConfig the postconfig containing the settings
     * @param dd         the entity the post config should be assigned to
     * @param endpoint   the endpoint like `activity`. this is used to construct the request path `activity/post`
     * @param callback   the response handler, or null to use the default handler
     */
    @Override
    public void sendPost(PostConfig postConfig, PostConfigable dd, String endpoint, Responsable callback) {

        // A null callback falls back to OnSubmitPostConfigHandler.
        Responsable responsable;
        if (callback == null) {
            responsable = new OnSubmitPostConfigHandler();
        } else {
            responsable = callback;
        }

        SIRequestBuilder builder = createRequestBuilder();
        builder.addCallback(responsable);
        // For example, endpoint "activity" gives "activity/post", with the entity id passed as the
        // "id" path param.
        builder.setEndpoint(endpoint + "/post");
        builder.addPathParam("id", String.valueOf(dd.getId()));
        builder.setMethod(RequestMethod.POST);

        final String bp = getBodyParams(postConfig);

        builder.setBodyParams(bp);

        builder.build().execute();
    }
}
