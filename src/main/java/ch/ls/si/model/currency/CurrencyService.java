/*
 * Declares a Retrofit endpoint that posts the token, salt and language as path segments and emits
 * the parsed currency response as an RxJava Observable.
 */
package ch.ls.si.model.currency;

import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface CurrencyService {

	@POST("payables/currencies/token/{token}/override/{salt}/language/{language}")
	Observable<CurrencyResponse> getCurrencies(@Path("token") String token, @Path("salt") String salt, @Path("language") String language);
}
