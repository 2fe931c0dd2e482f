/*
 * Retrofit interface that posts a document by mail and emits the server's ResponseId.
 */
package ch.ls.si.view.document.send.post;

import ch.ls.core.model.response.ResponseId;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * retrofit service  interface for posting
 *
 */
public interface PostServiceRetrofit {

    /**
     * Path values bind by name rather than by position, so the first argument fills {override} and
     * the second fills {token}.
     */
    @POST("invoice/post/token/{token}/override/{override}/id/{id}/language/{language}")
    Observable<ResponseId> sendPost(@Path("override") String overrideToken, @Path("token") String token,@Path("language") String language,@Path("id") int id,@Body SendViaPostPayload payload);



}
