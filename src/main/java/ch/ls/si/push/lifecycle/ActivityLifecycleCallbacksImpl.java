/*
 * Writes a debug log line with the activity's local class name when an activity is created,
 * resumed, paused or destroyed. The started, stopped and save-state callbacks do nothing. Events
 * arrive only once the class is registered with Application.registerActivityLifecycleCallbacks.
 */
package ch.ls.si.push.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs the activities' lifecycle, so that the log shows which screen a push notification reached.
 */
public class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = ActivityLifecycleCallbacksImpl.class.getSimpleName();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "created " + activity.getLocalClassName());
    }

    /**
     * Left empty, as are stopped and save-state; only these four transitions are logged.
     */
    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "resumed " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "paused " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "destroyed " + activity.getLocalClassName());
    }
}
