/*
 * Base for API list responses, holding the paging fields page, pages and count.
 */
package ch.ls.core.model.response;

import ch.ls.core.api.response.APIResponse;

public class ResponseListBase extends APIResponse {

    public int page;
    public int pages;
    public int count;
}
