/*
 * Base for responses whose item is a SIDocument, so callers can read it through getItem().
 */
package ch.ls.si.model.response;

import ch.ls.core.api.response.APIResponse;
import ch.ls.si.model.SIDocument;

public abstract class ResponseDocument extends APIResponse {

    public abstract SIDocument getItem();

}
