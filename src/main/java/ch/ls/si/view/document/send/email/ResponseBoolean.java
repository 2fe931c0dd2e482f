package ch.ls.si.view.document.send.email;

import ch.ls.core.api.response.APIResponse;

/**
 * An answer that carries nothing but the error fields.
 */
public class ResponseBoolean extends APIResponse {
}
