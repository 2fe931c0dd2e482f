/*
 * Holds the error code and message copied from an APIResponse; only the message is exposed.
 */
package ch.ls.core.service;

import ch.ls.core.api.response.APIResponse;

public class ServiceError {
    private final int code;
    private final String message;

    public ServiceError(APIResponse base) {
        code = base.errorcode;
        message = base.errormessage;
    }

    public String getMessage() {
        return message;
    }
}
