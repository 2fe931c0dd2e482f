package ch.ls.si.module.cost.regular.service;

import ch.ls.si.module.cost.regular.model.CostResponse;
import ch.ls.si.module.cost.regular.model.CostsResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface CostService {
    /**
     * The filter placeholder in getCostList has no separator before it and is not escaped, so the
     * caller must supply any leading slash and any escaping.
     */
    @GET("cost/get/id/{id}/token/{token}/override/{override}/language/{language}")
    Observable<CostResponse> getCost(@Path("override") String override,
                                     @Path("token") String token,
                                     @Path("language") String language,
                                     @Path("id") int id);

    /**
     * @param override    override value sent with every request
     * @param token       user token
     * @param language    language code
     * @param page        number of page to retrieve
     * @param filterValue inserted unencoded directly after the page number
     */
    @GET("cost/list/page/{page}{filter}/token/{token}/override/{override}/language/{language}")
    Observable<CostsResponse> getCostList(@Path("override") String override,
                                          @Path("token") String token,
                                          @Path("language") String language,
                                          @Path("page") int page,
                                          @Path(value="filter", encoded=true) String filterValue);
}
