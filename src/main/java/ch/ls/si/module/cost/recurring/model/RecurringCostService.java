/*
 * Declares the Retrofit endpoints for recurring costs as RxJava Observables: a paged list and a
 * single cost by id. Both put the session token, the language and the value passed as saltHash
 * (bound to the override segment) into the URL path.
 */
package ch.ls.si.module.cost.recurring.model;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface RecurringCostService {
	/**
	 * filter is marked encoded, so it is inserted into the path verbatim, directly after the page
	 * number, and may carry its own slashes.
	 */
	@GET("costrecurring/list/page/{page}{filter}/token/{token}/override/{override}/language/{language}")
	Observable<RecurringCostsResponse> getRecurringCostList(
            @Path("override") String saltHash,
            @Path("token") String token,
            @Path("language") String language,
            @Path("page") int page,
            @Path(value = "filter", encoded = true) String filter
	);

	@GET("costrecurring/get/id/{id}/token/{token}/override/{override}/language/{language}")
	Observable<RecurringCostResponse> getCost(
            @Path("override") String saltHash,
            @Path("token") String token,
            @Path("language") String language,
            @Path("id") int id
    );
}
