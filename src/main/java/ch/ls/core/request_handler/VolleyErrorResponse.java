/*
 * Turns any Volley failure, even a null one, into an APIResponse that callers can read the same
 * way: the server's own error body is preferred, a locally built one is the fallback, and the
 * error flag is forced on in both cases.
 */
package ch.ls.core.request_handler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.response.APIResponse;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.nio.charset.Charset;

/**
 * A failed request as the API reports it: the server's error body when it sent one, else the local
 * outcome (no connection or undefined) with the error's message.
 */
public class VolleyErrorResponse extends APIResponse {

    @NonNull
    public static VolleyErrorResponse fromError(@Nullable VolleyError error) {
        VolleyErrorResponse response = null;
        // Parsing is tried only when the server actually answered with a body; otherwise the local
        // fallback below is used.
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            try {
                // The body is decoded as UTF-8; malformed JSON throws a RuntimeException that is
                // swallowed, and an empty body gives null, so both fall through to the fallback.
                response = new Gson().fromJson(new String(error.networkResponse.data, Charset.forName("UTF-8")),
                        VolleyErrorResponse.class);
            } catch (RuntimeException ignored) {}
        }
        if (response == null) {
            response = new VolleyErrorResponse();
            // Only NoConnectionError maps to NO_INTERNET; any other error, including null, maps to
            // ERROR_UNDEFINED.
            response.errorcode = (error instanceof NoConnectionError ?
                    ResponseInfo.NO_INTERNET : ResponseInfo.ERROR_UNDEFINED).getId();
            response.errormessage = error != null ? error.getMessage() : null;
        }
        // Set on both paths, so a parsed body whose error flag was false still counts as an error.
        response.error = true;
        return response;
    }

    public int getErrorcode() {
        return errorcode;
    }

    public String getErrormessage() {
        return errormessage;
    }
}
