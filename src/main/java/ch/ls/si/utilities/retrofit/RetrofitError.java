package ch.ls.si.utilities.retrofit;

import ch.ls.core.api.response.APIResponse;

/**
 * Error body of a failed Retrofit call, read like any API response: "error", "errorcode",
 * "errormessage".
 */
public class RetrofitError extends APIResponse {
}
