/*
 * Creates Retrofit implementations of service interfaces; each call builds a fresh Retrofit and
 * OkHttp client with 60-second read and connect timeouts, the Rx error-handling call adapter, and
 * Gson conversion unless a converter is given.
 */
package ch.ls.si.utilities.retrofit;

import ch.ls.ProjectConfiguration;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitServiceFactory {
	public static <T> T create(final Class<T> classOf) {
		return create(classOf, GsonConverterFactory.create());
	}

	public static <T> T create(final Class<T> classOf, Converter.Factory converter) {
		Retrofit retrofit = new Retrofit.Builder()
				.addConverterFactory(converter)
				.addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
				.baseUrl("https://" + (String) ProjectConfiguration.get("BASE_URL"))
				.client(new OkHttpClient.Builder()
						.readTimeout(60, TimeUnit.SECONDS)
						.connectTimeout(60, TimeUnit.SECONDS)
						.build())
				.build();

		return retrofit.create(classOf);
	}
}
