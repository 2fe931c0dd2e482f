/*
 * API login result holding a token, user name, numeric user id and remember-me string as public
 * fields, each returned unchanged by its getter.
 */
package ch.ls.core.model;

import ch.ls.core.api.response.APIResponse;

public class ResponseLogin extends APIResponse {

    public String token;
    public String user_name;
    public int user_id;
    public String remember_me;

    public String getToken() {
        return token;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getRememberMe() {
        return remember_me;
    }
}
