package ch.ls.si.utilities.retrofit;

import android.support.annotation.Nullable;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Every error of an Rx Retrofit call, wrapped by RxErrorHandlingCallAdapterFactory. Only an HTTP
 * error has a response; network and unexpected errors carry their cause.
 */
public class RetrofitException extends RuntimeException {

    @Nullable
    private final Response<?> response;
    private final Retrofit retrofit;

    RetrofitException(String message, @Nullable Response<?> response, Throwable cause, Retrofit retrofit) {
        super(message, cause);
        this.response = response;
        this.retrofit = retrofit;
    }

    /**
     * Converts the HTTP error body with the converter of the failed call. Null when there is no
     * response or no error body.
     */
    @Nullable
    public <T> T getErrorBodyAs(Class<T> type) throws IOException {
        if (response == null || response.errorBody() == null) {
            return null;
        }
        return retrofit.<T>responseBodyConverter(type, new Annotation[0]).convert(response.errorBody());
    }
}
