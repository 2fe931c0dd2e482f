package ch.ls.si.config;

import android.app.Application;
import android.util.Log;

import ch.ls.core.fragments.UIBaseFragment;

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

    /**
     * The fragment's screen; fragments that name none are not reported.
     */
    public static void sendScreen(UIBaseFragment fragment) {
        if (fragment.getScreen() != null)
            sendScreen(fragment.getScreen());
    }

    public static void reportException(Throwable e) {
        Log.w(TAG, "exception reported", e);
    }
}
