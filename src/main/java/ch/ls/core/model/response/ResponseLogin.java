package ch.ls.core.model.response;

import ch.ls.core.api.response.APIResponse;

/**
 * Login result. The snake_case field names match the JSON keys directly.
 */
public class ResponseLogin extends APIResponse {

    public String token;
    public String user_name;
    public int user_id;
}
