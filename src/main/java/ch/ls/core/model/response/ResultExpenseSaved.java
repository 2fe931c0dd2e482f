/*
 * API response that carries one int id field on top of APIResponse.
 */
package ch.ls.core.model.response;

import ch.ls.core.api.response.APIResponse;

public class ResultExpenseSaved extends APIResponse {

    public int id;
}
