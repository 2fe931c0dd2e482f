package ch.ls.si.config;

import android.app.Application;
import android.util.Log;

/**
 * Screen views and caught exceptions for the analytics backend. The backend is not part of this
 * build: the configuration and every report are written to the log.
 */
public class Analytics {

    private static final String TAG = Analytics.class.getSimpleName();

    public enum Screen {
        LOGIN, OVERVIEW, INVOICES, RECURRING_INVOICES, OFFERS, CONFIRMATIONS, RECIPT, CATALOGS,
        CLIENTS_INVOICING, CLIENTS_REPORTING, DOCUMENT_PREVIEW, PDF_PREVIEW
    }

    public static void initialize(Application application, GoogleAnalyticsConfiguration configuration) {
        Log.i(TAG, "analytics for " + application.getPackageName() + ": " + configuration);
    }

    public static void sendScreen(Screen screen) {
        Log.i(TAG, "screen " + screen);
    }

    public static void reportException(Throwable e) {
        Log.w(TAG, "exception reported", e);
    }
}
