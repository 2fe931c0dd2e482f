/*
 * Wraps RxJavaCallAdapterFactory so that every Observable it produces reports its errors as
 * RetrofitException. get asks the wrapped factory for an adapter, and adapt lets that adapter
 * build the Observable. onErrorResumeNext then swaps each error for a RetrofitException that holds
 * the Retrofit instance, so the error body can be converted later.
 */
package ch.ls.si.utilities.retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.functions.Func1;

/**
 * RxJavaCallAdapterFactory whose Observables fail with a RetrofitException: an HTTP error keeps its
 * response, an IOException is a network error, anything else is unexpected.
 */
public class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

    /**
     * Does the actual Rx adaptation; this class only rewrites the errors.
     */
    private final RxJavaCallAdapterFactory original = RxJavaCallAdapterFactory.create();

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    /**
     * Returns null, like the wrapped factory, for return types that are not Rx types.
     */
    @Override
    @SuppressWarnings("unchecked")
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, final Retrofit retrofit) {
        // The cast lets adapt accept a Call<Object>; the wrapped adapter receives the call
        // unchanged.
        final CallAdapter<Object, ?> wrapped = (CallAdapter<Object, ?>) original.get(returnType, annotations, retrofit);
        if (wrapped == null) {
            return null;
        }
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return wrapped.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                Object adapted = wrapped.adapt(call);
                // Only Observable results are wrapped; any other adapted value is returned exactly
                // as the wrapped factory built it.
                return adapted instanceof Observable ? wrap((Observable<?>) adapted, retrofit) : adapted;
            }
        };
    }

    private static <T> Observable<T> wrap(Observable<T> observable, final Retrofit retrofit) {
        return observable.onErrorResumeNext(new Func1<Throwable, Observable<? extends T>>() {
            @Override
            public Observable<? extends T> call(Throwable throwable) {
                return Observable.error(asRetrofitException(throwable, retrofit));
            }
        });
    }

    private static RetrofitException asRetrofitException(Throwable throwable, Retrofit retrofit) {
        if (throwable instanceof HttpException) {
            HttpException http = (HttpException) throwable;
            // A 404, for example, becomes the message "404 " plus the HTTP reason phrase. The
            // response is kept so getErrorBodyAs can read it.
            return new RetrofitException(http.code() + " " + http.message(), http.response(), throwable, retrofit);
        }
        if (throwable instanceof IOException) {
            // IOException covers failures such as timeouts or a lost connection, where no response
            // exists.
            return new RetrofitException("network error: " + throwable.getMessage(), null, throwable, retrofit);
        }
        return new RetrofitException("unexpected error: " + throwable.getMessage(), null, throwable, retrofit);
    }
}
