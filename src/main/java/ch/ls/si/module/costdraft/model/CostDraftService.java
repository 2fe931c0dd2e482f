/*
 * Declares the Retrofit endpoints for cost drafts: a paged list request and a multipart upload of
 * one file. Both put the override value, session token and language code into the URL path and
 * return RxJava Observables, so no request is sent until a caller subscribes.
 */
package ch.ls.si.module.costdraft.model;

import ch.ls.si.module.costdraft.model.upload.CostDraftNumberResponse;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import rx.Observable;

public interface CostDraftService {

    @GET("costdraft/list/page/{page}/token/{token}/override/{override}/language/{language}")
    Observable<CostDraftsResponse> getCostDrafts(
            @Path("override") String override,
            @Path("token") String token,
            @Path("language") String language,
            @Path("page") int page
    );

    @Multipart
    @POST("costdraft/upload/token/{token}/override/{override}/language/{language}")
    Observable<CostDraftNumberResponse> upload(
            @Path("override") String override,
            @Path("token") String token,
            @Path("language") String language,
            @Part MultipartBody.Part file
    );
}
