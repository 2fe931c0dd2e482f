/*
 * Turns a failure from a Retrofit call into the parsed RetrofitError body when possible, and logs
 * it otherwise.
 */
package ch.ls.si.utilities;

import android.util.Log;

import ch.ls.si.utilities.retrofit.RetrofitError;
import ch.ls.si.utilities.retrofit.RetrofitException;

import java.io.IOException;

public class ErrorUtils {

    private static final String TAG = ErrorUtils.class.getSimpleName();

    public static RetrofitError toRetrofitError(Throwable throwable){

        if(throwable instanceof RetrofitException) {
            try {
                // Only a RetrofitException carries a response body to parse. If parsing throws
                // IOException, the code falls through, logs the error and returns null.
                return ((RetrofitException) throwable).getErrorBodyAs(RetrofitError.class);
            } catch (IOException e) {

                // ignore this error
                Log.w(TAG,"Error while trying to create response body", e);
            }
        }
        Log.e(TAG, "Error when sending pdf", throwable);

        return null;
    }

}
