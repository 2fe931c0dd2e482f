// Stand-in for the OneSignal push SDK (com.onesignal), which is not rebuilt here: only the members this
// app calls. It logs, and the device gets a made-up push user id. It keeps the opened handler that the
// app hands it, and the host opens a push through open() as a person tapping it would.
package com.onesignal;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public final class OneSignal {

    private static final String TAG = "OneSignal";
    private static final String USER_ID = UUID.randomUUID().toString();
    private static Context context;
    private static NotificationOpenedHandler openedHandler;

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
            openedHandler = handler;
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
        OneSignal.context = context;
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        Log.d(TAG, "sendTag " + key + "=" + value);
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(USER_ID, null);
    }

    /** A push is opened: the handler gets it, then the app's launcher activity starts, as the service does. */
    public static void open(String message, JSONObject additionalData) {
        if (openedHandler != null)
            openedHandler.notificationOpened(message, additionalData, false);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(launch);
    }
}
