// Stand-in for the OneSignal push SDK (com.onesignal), which is not rebuilt here: only the members this
// app calls. It only logs; no push is ever received, and the device gets a made-up push user id.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public final class OneSignal {

    private static final String TAG = "OneSignal";
    private static final String USER_ID = UUID.randomUUID().toString();

    public enum LOG_LEVEL { DEBUG, WARN }

    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            return this;
        }

        public Builder setAutoPromptLocation(boolean autoPrompt) {
            return this;
        }

        public void init() {
            Log.d(TAG, "init (stand-in, no push service)");
        }
    }

    private OneSignal() {
    }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        Log.d(TAG, "sendTag " + key + "=" + value);
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(USER_ID, null);
    }
}
