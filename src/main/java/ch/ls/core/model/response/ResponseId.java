package ch.ls.core.model.response;

import ch.ls.core.api.response.APIResponse;

/**
 * The id the server gave a saved item, read from the JSON key "id".
 */
public class ResponseId extends APIResponse {

    public int id;

    public int getId() {
        return id;
    }
}
