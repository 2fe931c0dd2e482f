/*
 * Receives a request's outcome as a ResponseInfo plus error title or response text.
 */
package ch.ls.core.api;

public interface Responsable {
    void onError(ResponseInfo error, String title);

    void onResult(ResponseInfo mResponse, String response);

    void onCancelled(ResponseInfo mResponse);
}
