/*
 * Response with a single DocumentText field holding the default texts.
 */
package ch.ls.si.model.response;

import ch.ls.core.api.response.APIResponse;
import ch.ls.si.model.DocumentText;

public class ResponseDefaultEmail extends APIResponse {

    public DocumentText texts;



}
