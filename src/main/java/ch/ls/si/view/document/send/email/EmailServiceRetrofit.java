/*
 * A Retrofit interface whose single POST sends a document by email and emits the server's
 * ResponseBoolean through an RxJava Observable.
 */
package ch.ls.si.view.document.send.email;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface EmailServiceRetrofit {
    @POST("invoice/email/token/{token}/override/{override}/id/{id}/language/{language}")
    Observable<ResponseBoolean> sendEmail(@Path("override") final String endPoint,
                                          @Path("token") final String token,
                                          @Path("language") final String language,
                                          @Path("id") final int id,
                                          @Body final SendViaEmailPayload payload);
}
