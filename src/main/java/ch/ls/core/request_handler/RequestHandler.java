/*
 * Sends Volley GET and POST requests to the configured base URL and relays each answer, with the
 * caller's tag, to every registered RequestHandlerListener. Subclasses call get or post; both
 * check the arguments, build the URL with getUrl, give the request a unique running tag and hand
 * it to VolleyProvider. The Volley listeners clear that running tag, then doOnResponse or
 * doOnErrorResponse log the answer and pass it to a copy of the listener set. Unregistering the
 * last listener cancels the calls still recorded in activeCalls.
 */
package ch.ls.core.request_handler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import ch.ls.ProjectConfiguration;
import ch.ls.core.api.VolleyProvider;
import ch.ls.si.session.UserProfileManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public abstract class RequestHandler {
    protected static final String TAG = RequestHandler.class.getSimpleName();

    @NonNull
    private final Set<RequestHandlerListener> callbacks = new HashSet<>();

    /**
     * Running tags of requests in flight; unregister cancels these through VolleyProvider once no
     * listener is left.
     */
    @NonNull
    private final Set<String> activeCalls = new HashSet<>();

    /**
     * Shorthand that always adds the current user's token to the URL.
     */
    protected void get(String endpoint, String tag) throws WrongArgumentException {
        get(endpoint, tag, true);
    }

    protected void post(@Nullable String endpoint, @Nullable final String tag, @Nullable JSONObject body)
            throws WrongArgumentException {
        if (endpoint == null) {
            throw new WrongArgumentException("Endpoint must not be null");
        } else if (tag == null) {
            throw new WrongArgumentException("Tag must not be null");
        }

        // Appending the current time, e.g. "ONESIGNAL-12345", gives a per-request Volley tag for
        // cancelling, while listeners still receive the plain tag.
        final String runningTag = tag + "-" + System.currentTimeMillis();
        String url = getUrl(endpoint, true);
        // Volley's JsonObjectRequest picks its method from the body: null is sent as GET, anything
        // else as POST. The URL always carries the token.
        JsonObjectRequest request = new JsonObjectRequest(url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                removeTag(runningTag);
                doOnResponse(tag, response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                removeTag(runningTag);
                doOnErrorResponse(tag, VolleyErrorResponse.fromError(error));
            }
        });
        request.setTag(runningTag);
        VolleyProvider.executeOnQueue(request);
        // The url carries the token and salt, so it is not logged
        Log.i(TAG, "Sending POST request:\nRunning Tag: " + runningTag + "\nBody: " +
                (body != null ? body.toString() : "NULL"));
    }

    /**
     * includeToken decides whether getUrl reads the current user's token; login passes false, so
     * no current user is needed.
     */
    protected void get(String endpoint, final String tag, boolean includeToken) throws WrongArgumentException {
        if (endpoint == null) {
            throw new WrongArgumentException("Endpoint must not be null");
        } else if (tag == null) {
            throw new WrongArgumentException("Tag must not be null");
        }

        final String runningTag = tag + "-" + System.currentTimeMillis();
        String url = getUrl(endpoint, includeToken);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                removeTag(runningTag);
                doOnResponse(tag, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                removeTag(runningTag);
                doOnErrorResponse(tag, VolleyErrorResponse.fromError(error));
            }
        });
        request.setTag(runningTag);
        VolleyProvider.executeOnQueue(request);
        // The url may carry credentials, the token and the salt, so it is not logged
        Log.i(TAG, "Sending GET request:\nRunning Tag: " + runningTag);
    }

    protected void removeTag(String runningTag) {
        activeCalls.remove(runningTag);
    }

    public void register(RequestHandlerListener listener) {
        callbacks.add(listener);
    }

    /**
     * Set removal ignores listeners that were never registered; the tags in activeCalls are
     * cancelled only when the set becomes empty.
     */
    public void unregister(RequestHandlerListener listener) {
        callbacks.remove(listener);
        if (callbacks.size() == 0) {
            for (String activeCall : activeCalls) {
                VolleyProvider.cancelAllByTag(activeCall);
            }
        }
    }

    protected void doOnResponse(String tag, String response) {
        Log.i(TAG, "Tag [" + tag + "] Success response: " + response);
        sanitize();
        // Iterating over a copy lets a listener register or unregister from inside its callback
        // without breaking the loop; sanitize first drops a null entry.
        for (RequestHandlerListener callback : new HashSet<>(callbacks)) {
            callback.onSuccessResponse(tag, response);
        }
    }

    protected void doOnErrorResponse(String tag, VolleyErrorResponse error) {
        Log.e(TAG, "Tag [" + tag + "] Error response: " + error);
        sanitize();
        for (RequestHandlerListener callback : new HashSet<>(callbacks)) {
            callback.onErrorResponse(tag, error);
        }
    }

    private void sanitize() {
        callbacks.remove(null);
    }

    @NonNull
    protected String getUrl(String endpoint, boolean includeToken) {
        return "https://"  +
                ProjectConfiguration.get("BASE_URL") +
                "/" +
                endpoint +
                "/" +
                getToken(includeToken) +
                getSalt() +
                "/" +
                getLanguage();
    }

    private String getLanguage() {
        return "language/" + Locale.getDefault().getLanguage();
    }

    /**
     * The trailing slash here is what separates the token from the salt segment.
     */
    private String getToken(boolean includeToken) {
        return !includeToken ?
                "" :
                "token/" + UserProfileManager.getInstance().getCurrent().getToken() + "/";
    }

    @NonNull
    private String getSalt() {
        return "override/" + ProjectConfiguration.get("SALT");
    }
}
