/*
 * Builds and sends one JSON request per instance through the shared queue, turning the project
 * configuration, the current user's token and the device language into a path-style URL. A Builder
 * sets endpoint, method, path parameters, body and listener; execute then wraps them in a
 * CustomizedRequest tagged with this instance's tag. Volley's callbacks return through
 * doOnResponse or doOnErrorResponse to the listener, and an HTTP 500 also toasts every registered
 * controller. Headers are one static map shared by all requests.
 */
package ch.ls.core.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import ch.ls.ProjectConfiguration;
import ch.ls.core.request_handler.RequestHandlerListener;
import ch.ls.core.request_handler.VolleyErrorResponse;
import ch.ls.core.utils.NoNullSet;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.session.UserProfileManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyRequestHandler {

    private static final String TAG = VolleyRequestHandler.class.getSimpleName();

    /**
     * Screens that receive error toasts; register and unregister are the only ways in and out, and
     * null arguments are ignored.
     */
    private static NoNullSet<ActivityCallback> mController = new NoNullSet<>();
    /**
     * Built once when the class is loaded, so ProjectConfiguration must already hold USER_AGENT
     * and VERSION_NAME by then; every request returns this same map from getHeaders.
     */
    private static Map<String, String> mHeaders = new HashMap<String, String>(){{
        put("User-Agent", makeUserAgent());
    }};

    @Nullable
    private final String bodyParams;
    @Nullable
    private final String endpoint;
    @Nullable
    private final RequestHandlerListener callback;
    private final int mMethod;
    @Nullable
    private final Map<String, String> pathParams;
    /**
     * Fixed at construction from the clock and used to tag the queued request so
     * VolleyProvider.cancelAllByTag can cancel it; handlers created in the same millisecond share
     * one tag.
     */
    private final String mTag = TAG + "::" + System.currentTimeMillis();
    /**
     * Last HTTP status seen, written by parseNetworkResponse or the error listener; it starts at 0
     * and keeps its old value when an error carries no network response.
     */
    private int mStatusCode;

    public static void registerController(@Nullable ActivityCallback controller) {
        if (controller != null) mController.add(controller);
    }

    public static void unregisterController(@Nullable ActivityCallback controller) {
        if (controller != null) mController.remove(controller);
    }

    /**
     * Gives the application name, a slash, the version, then (Android), with a debug suffix
     * appended only when isDebug returns true, which in this class it does not.
     */
    public static String makeUserAgent(){
        return getApplicationName() + "/" + getApplicationVersion() + " (Android)" + (isDebug() ? ", debug" : "");
    }

    protected static boolean isDebug() {
        return false;
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    protected static String getApplicationVersion() {
        return (String) ProjectConfiguration.get("VERSION_NAME");
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    protected static String getApplicationName() {
        return (String) ProjectConfiguration.get("USER_AGENT");
    }

    private VolleyRequestHandler(Builder builder) {
        this.endpoint = builder.endpoint;
        this.pathParams = builder.pathParams;
        this.mMethod = builder.method;
        this.callback = builder.callback;
        this.bodyParams = builder.bodyParams;
    }

    /**
     * Queues first and logs after; the logged URL comes from a fresh makeUrl call, so it re-reads
     * the current token rather than reusing the queued URL.
     */
    public void execute() {
        JSONObject body = makeBody();
        Request request = new CustomizedRequest(body);
        request.setTag(mTag);
        VolleyProvider.executeOnQueue(request);
        // token and salt are masked so they do not end up in the log
        String loggableUrl = makeUrl().replace(makeToken(), "token/***").replace(getSalt(), "override/***");
        Log.i(TAG, "Sending request:\n" + "Path: " + loggableUrl + "\nUrl: " +
                getReadableMethod() + "\nMethod: " + mMethod + "\nRunning Tag: " + mTag +
                "\nBody: " + (body != null ? body.toString() : "NULL") +
                "\nHeaders: " + mHeaders);
    }

    /**
     * Returns null when StringHandler.isGoodString rejects bodyParams or the text is not a JSON
     * object; the parse error is swallowed and the request goes out with no body.
     */
    @Nullable
    private JSONObject makeBody() {
        JSONObject body = null;
        if (StringHandler.isGoodString(bodyParams))
            try {
                body = new JSONObject(bodyParams);
            } catch (JSONException ignored) {}
        return body;
    }

    /**
     * Toasts only outcomes whose shouldShowToast is true, once per registered controller, passing
     * the message's string resource id.
     */
    private void showErrorToast(@Nullable ResponseInfo resApi) {
        if (resApi != null && resApi.shouldShowToast() && mController != null) {
            for (ActivityCallback callback : mController) {
                callback.showToast(resApi.getTitle());
            }
        }
    }

    /**
     * Translates Volley's Request.Method numbers for the log: 0 is GET, 1 is POST, 3 is DELETE,
     * and anything else, such as 2 for PUT, shows as OTHER.
     */
    private String getReadableMethod() {
        String s;
        switch (mMethod) {
            default:
                s = "OTHER";
                break;
            case 0:
                s = "GET";
                break;
            case 1:
                s = "POST";
                break;
            case 3:
                s = "DELETE";
                break;
        }
        return s;
    }

    protected void doOnResponse(@Nullable String tag, @Nullable String response) {
        Log.i(TAG, "Tag [" + tag + "] Success response: " + response);
        if (callback != null) {
            callback.onSuccessResponse(tag == null ? "" : tag, response);
        }
    }

    protected void doOnErrorResponse(String tag, VolleyErrorResponse error) {
        Log.e(TAG, "Tag [" + tag + "] Error response: " + error);
        if (callback != null) {
            callback.onErrorResponse(tag, error);
        }
    }

    /**
     * With endpoint items, token T, salt S, language de and path params {id=5}, the URL ends in
     * /items/token/T/override/S/language/de/id/5 after the https base; extra params follow the
     * map's iteration order.
     */
    @NonNull
    protected String makeUrl() {
        @SuppressWarnings("ConstantConditions")
        String url = "https://" +
                (String) ProjectConfiguration.get("BASE_URL") +
                "/" + endpoint +
                "/" + makeToken() +
                "/" + getSalt() +
                "/" + getLanguage();
        if (pathParams != null) {
            for (Map.Entry<String, String> entry : pathParams.entrySet()) {
                 url += "/" + entry.getKey() + "/" + entry.getValue();
            }
        }
        return url;
    }

    private String getLanguage() {
        return "language/" + Locale.getDefault().getLanguage();
    }

    private String makeToken() {
        return "token/" + UserProfileManager.getInstance().getCurrent().getToken();
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    private String getSalt() {
        return "override/" + (String) ProjectConfiguration.get("SALT");
    }

    /**
     * Inner class so Volley's callbacks can reach this handler's method, tag, status field and
     * listener.
     */
    private class CustomizedRequest extends JsonObjectRequest {

        private CustomizedRequest(@Nullable JSONObject body) {
            super(mMethod, makeUrl(), body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@Nullable JSONObject response) {
                    doOnResponse(mTag, response != null ? response.toString() : null);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An HTTP 500, whether taken from this error or already stored by
                    // parseNetworkResponse, triggers the INTERNAL_SERVER_ERROR toast before the
                    // listener hears of the error.
                    if (error != null && error.networkResponse != null) mStatusCode = error.networkResponse.statusCode;
                    if (mStatusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        showErrorToast(ResponseInfo.INTERNAL_SERVER_ERROR);
                    }
                    doOnErrorResponse(mTag, VolleyErrorResponse.fromError(error));
                }
            });
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            if (response != null) mStatusCode = response.statusCode;
            return super.parseNetworkResponse(response);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return VolleyRequestHandler.mHeaders;
        }
    }

    /**
     * Setters may be chained in any order and nothing is checked; an unset method stays 0, which
     * Volley treats as GET.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final class Builder {
        private int method;
        private String endpoint;
        private RequestHandlerListener callback;
        private Map<String, String> pathParams;
        private String bodyParams;

        public Builder() {}

        public Builder endpoint(String val) {
            endpoint = val;
            return this;
        }

        public Builder pathParams(Map<String, String> val) {
            pathParams = val;
            return this;
        }

        public Builder method(int val) {
            method = val;
            return this;
        }

        public Builder callback(RequestHandlerListener val) {
            callback = val;
            return this;
        }

        public VolleyRequestHandler build() {
            return new VolleyRequestHandler(this);
        }

        public Builder bodyParams(String bodyParams) {
            this.bodyParams = bodyParams;
            return this;
        }
    }
}
