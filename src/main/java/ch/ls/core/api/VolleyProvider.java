/*
 * Holds the one app-wide Volley request queue that requests are sent through and cancelled by tag
 * on; init must run with a non-null Application before any send, or requests are logged and
 * dropped.
 */
package ch.ls.core.api;

import android.app.Application;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyProvider {

    private static final String TAG = VolleyProvider.class.getSimpleName();

    @Nullable
    public static RequestQueue requestQueue;

    /**
     * A null context leaves any existing queue in place, and a second call replaces the queue
     * reference.
     */
    public static void init(@Nullable Application context) {
        if (context != null) {
            requestQueue = Volley.newRequestQueue(context);
        }
    }

    public static void executeOnQueue(@Nullable Request request) {
        if (requestQueue == null || request == null) {
            Log.e(TAG, "Request queue or request does not exist. Not sending request.");
        } else {
            requestQueue.add(request);
        }
    }

    public static void cancelAllByTag(@Nullable String tag) {
        if (requestQueue == null || tag == null) {
            Log.e(TAG, "Request queue or tag does not exist. Not cancelling request.");
        } else {
            requestQueue.cancelAll(tag);
        }
    }
}
