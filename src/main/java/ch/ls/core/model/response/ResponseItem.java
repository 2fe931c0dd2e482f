/*
 * API response wrapping a single item of type T, which getItem returns.
 */
package ch.ls.core.model.response;

import ch.ls.core.api.response.APIResponse;

public class ResponseItem<T> extends APIResponse {

    public T item;

    public T getItem() {
        return item;
    }
}
