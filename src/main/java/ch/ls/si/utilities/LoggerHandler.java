/*
 * Dumps an Intent to the debug log: one line for the action and one indented line for each extra.
 */
package ch.ls.si.utilities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class LoggerHandler {

    private static final String TAG = LoggerHandler.class.getSimpleName();

    /**
     * Logs the intent's action and each extra.
     */
    public static void logIntent(Intent intent) {
        if (intent == null) {
            Log.d(TAG, "intent: null");
            return;
        }
        Log.d(TAG, "intent: " + intent.getAction());
        Bundle extras = intent.getExtras();
        // getExtras is null when the intent carries no extras, and then only the action is logged.
        if (extras != null)
            for (String key : extras.keySet())
                Log.d(TAG, "  " + key + " = " + extras.get(key));
    }
}
