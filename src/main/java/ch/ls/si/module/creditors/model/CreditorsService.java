/*
 * Retrofit definition of the paged creditor list call, returning an rx Observable of
 * CreditorsResponse.
 */
package ch.ls.si.module.creditors.model;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface CreditorsService
{
	/**
	 * filterString is inserted unescaped directly after the override value with no separator, so
	 * any slash it needs must be part of the string.
	 */
	@GET("creditor/list/currency/{currency}/page/{page}/token/{token}/override/{override}{filter}/language/{language}")
	Observable<CreditorsResponse> getCreditors(
			@Path("override") String override,
			@Path("token") String token,
			@Path("language") String language,
			@Path("page") int page,
			@Path("currency") String currency,
			@Path(value = "filter", encoded = true) String filterString);
}
