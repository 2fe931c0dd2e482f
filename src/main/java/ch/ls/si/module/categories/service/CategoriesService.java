/*
 * Retrofit interface that fetches one page of cost categories as an RxJava Observable of
 * CategoriesResponse.
 */
package ch.ls.si.module.categories.service;

import ch.ls.si.module.categories.model.CategoriesResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface CategoriesService
{
    /**
     * The filter segment follows the page number with no separator and is marked encoded, so its
     * text is inserted into the path as given, without escaping.
     */
    @GET("costcategory/list/page/{page}{filter}/token/{token}/override/{override}/language/{language}")
    Observable<CategoriesResponse> getCategoryList(
                                                    @Path("override") String override,
                                                    @Path("token") String token,
                                                    @Path("language") String language,
                                                    @Path ("page")int page,
                                                    @Path (value = "filter",encoded = true)String filter);

}
