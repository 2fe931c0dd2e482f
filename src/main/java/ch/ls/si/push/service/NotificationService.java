/*
 * Registers this device for push notifications by posting a JSON body to the
 * "notification/adddevice" endpoint. The body comes from RequestDataRegisterDevice.Builder, and
 * the caller's callback is told when the request finishes, whatever the outcome. Obtain an
 * instance through create or the constructor, then call startRequestRegisterDevice.
 */
package ch.ls.si.push.service;

import android.support.annotation.NonNull;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.utilities.exceptions.BaseException;

import com.google.gson.Gson;

/**
 * Die Notification Factory
 */
public class NotificationService {
    /**
     * Called exactly once per request outcome, whether the request succeeded, failed or was
     * cancelled.
     */
    @NonNull
    private final NotificationServiceCallback mCallback;

    public static class NotificationServiceException extends BaseException {
        public NotificationServiceException(final String message) {
            super(message);
        }
    }

    public interface NotificationServiceCallback {
        void onResult();
    }

    /**
     * Unlike the public constructor, this factory rejects a null callback with a checked exception
     * instead of failing later when the request completes.
     */
    public static NotificationService create(final NotificationServiceCallback callback) throws NotificationServiceException {
        if (callback == null)
            throw new NotificationServiceException("callback can not be null");

        return new NotificationService(callback);
    }

    public NotificationService(@NonNull final NotificationServiceCallback callback) {
        this.mCallback = callback;
    }

    /**
     * The body is built at call time, so the device token is whatever the Parse installation holds
     * at that moment.
     */
    public void startRequestRegisterDevice() {
        final SIRequestBuilder requestBuilder = SIRequestBuilder.create();
        requestBuilder.setEndpoint("notification/adddevice");
        requestBuilder.setMethod(RequestMethod.POST);
        requestBuilder.setBodyParams(new Gson().toJson(new RequestDataRegisterDevice.Builder().build()));
        requestBuilder.addCallback(new Responsable() {
            // Success, error and cancellation all go to the same onResult, so the callback cannot
            // tell them apart and receives no response data.
            @Override
            public void onResult(ResponseInfo responseInfo, String result) {
                mCallback.onResult();
            }

            @Override
            public void onError(ResponseInfo responseInfo, String error) {
                mCallback.onResult();
            }

            @Override
            public void onCancelled(ResponseInfo responseInfo) {
                mCallback.onResult();
            }
        });
        // The request runs asynchronously, and this method returns before any callback fires.
        requestBuilder.build().execute();
    }
}
