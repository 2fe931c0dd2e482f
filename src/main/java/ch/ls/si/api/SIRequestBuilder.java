/*
 * Callers chain setters on an instance from create and then call build. The handler's listener
 * keeps referring to this builder's callback set, so the builder stays linked to every handler it
 * built.
 */
package ch.ls.si.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.VolleyRequestHandler;
import ch.ls.core.request_handler.RequestHandlerListener;
import ch.ls.core.request_handler.VolleyErrorResponse;
import ch.ls.core.utils.NoNullSet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects a request to the API and builds the VolleyRequestHandler that sends it. Path
 * parameters keep the order they were added in; the method is GET unless set. The handler's
 * answers reach every callback as Responsable's onResult, onError or onCancelled.
 */
public class SIRequestBuilder {

    private String mEndpoint;
    private RequestMethod mMethod = RequestMethod.GET;
    /**
     * LinkedHashMap keeps insertion order; adding an existing key replaces its value but keeps its
     * first position.
     */
    private final Map<String, String> mPathParams = new LinkedHashMap<>();
    private String mBodyParams;
    /**
     * NoNullSet ignores null, and as a set it keeps one copy of equal callbacks, so each distinct
     * callback is notified once per response.
     */
    private final NoNullSet<Responsable> mCallbacks = new NoNullSet<>();

    public static SIRequestBuilder create() {
        return new SIRequestBuilder();
    }

    public SIRequestBuilder setEndpoint(String endpoint) {
        mEndpoint = endpoint;
        return this;
    }

    public SIRequestBuilder setMethod(RequestMethod method) {
        mMethod = method;
        return this;
    }

    public SIRequestBuilder addPathParam(String key, String value) {
        mPathParams.put(key, value);
        return this;
    }

    public SIRequestBuilder setBodyParams(String bodyParams) {
        mBodyParams = bodyParams;
        return this;
    }

    public SIRequestBuilder addCallback(Responsable callback) {
        mCallbacks.add(callback);
        return this;
    }

    /**
     * Each call creates a new handler, but all of them share mCallbacks, which is read only when a
     * response arrives; a callback added after build is therefore still notified.
     */
    public VolleyRequestHandler build() {
        return new VolleyRequestHandler.Builder()
                .endpoint(mEndpoint)
                .method(mMethod.getMethod())
                .pathParams(mPathParams)
                .bodyParams(mBodyParams)
                .callback(new RequestHandlerListener() {
                    @Override
                    public void onSuccessResponse(@NonNull String tag, @Nullable String response) {
                        // Every success is reported as ResponseInfo.OK together with the raw body
                        // string, which may be null.
                        for (Responsable callback : mCallbacks)
                            callback.onResult(ResponseInfo.OK, response);
                    }

                    @Override
                    public void onErrorResponse(@NonNull String tag, @Nullable VolleyErrorResponse error) {
                        for (Responsable callback : mCallbacks) {
                            // A null error means the request was cancelled; otherwise the result
                            // info comes from ResponseInfo.fromResponseBase and the message from
                            // error.toString().
                            if (error == null)
                                callback.onCancelled(ResponseInfo.CANCELLED);
                            else
                                callback.onError(ResponseInfo.fromResponseBase(error), error.toString());
                        }
                    }
                })
                .build();
    }
}
