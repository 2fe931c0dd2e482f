/*
 * Callbacks a RequestHandler invokes with the request's plain tag and either the response body or
 * the wrapped Volley error.
 */
package ch.ls.core.request_handler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface RequestHandlerListener {
    void onSuccessResponse(@NonNull String tag, @Nullable String response);
    void onErrorResponse(@NonNull String tag, @Nullable VolleyErrorResponse error);
}
