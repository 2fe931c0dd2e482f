/*
 * API response whose items field, of type T, getItem returns as it is.
 */
package ch.ls.core.model.response;

import ch.ls.core.api.response.APIResponse;

public class ResponseItems<T> extends APIResponse {

    public T items;

    public T getItem() {
        return items;
    }

}
