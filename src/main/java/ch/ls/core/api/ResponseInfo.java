/*
 * Pairs each API outcome code with a string resource for its message, and answers whether that
 * outcome calls for a toast, a logout, or counts as an error; fromResponseBase turns a parsed
 * response's errorcode into one of these constants.
 */
package ch.ls.core.api;

import ch.dorroria.basecore.R;
import ch.ls.core.api.response.APIResponse;

public enum ResponseInfo {

    ERROR_JSON_INVALID       (-5, R.string.response_json_invalid),
    CANCELLED                (-4, R.string.request_has_been_cancelled),
    NO_INTERNET              (-3, R.string.no_internet_connection),
    INTERNAL_SERVER_ERROR    (-2, R.string.internal_server_error),
    ERROR_UNDEFINED          (-1, R.string.something_went_wrong),
    OK                       ( 0, R.string.response_ok),
    BLOCKED                  (99404, R.string.this_account_has_been_blocked),
    NO_TOKEN_SPECIFIED       (99401, R.string.no_token_specified);

    private final int id;
    private final int title;

    ResponseInfo(int id, int title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Only CANCELLED, NO_TOKEN_SPECIFIED and INTERNAL_SERVER_ERROR return true;
     * VolleyRequestHandler uses this to decide whether registered controllers get a toast.
     */
    public boolean shouldShowToast() {
        switch (this) {
            case CANCELLED:
            case NO_TOKEN_SPECIFIED:
            case INTERNAL_SERVER_ERROR:
                return true;
            default:
                return false;
        }
    }

    /**
     * NO_TOKEN_SPECIFIED is the only constant that asks for both a toast and a logout.
     */
    public boolean shouldLogOut() {
        switch (this) {
            case NO_TOKEN_SPECIFIED:
            case ERROR_JSON_INVALID:
            case BLOCKED:
                return true;
            default:
                return false;
        }
    }

    public boolean isError() {
        switch (this) {
            case OK:
                return false;
            default:
                return true;
        }
    }

    public int getId() {
        return id;
    }

    public int getTitle() {
        return title;
    }

    /**
     * Scans the constants in declaration order and returns the first whose id equals errorcode, so
     * 99404 gives BLOCKED and any unlisted code, say 12, gives ERROR_UNDEFINED; a null respBase
     * throws NullPointerException.
     */
    public static ResponseInfo fromResponseBase(APIResponse respBase) {
        for (ResponseInfo responseInfo : ResponseInfo.values()) {
            if (responseInfo.getId() == respBase.errorcode) {
                return responseInfo;
            }
        }
        return ERROR_UNDEFINED;
    }
}
