/*
 * Decides whether an HTTPS host name is accepted. A host passes only if it appears in
 * TRUSTED_CERTIFICATES and the platform's own verifier also accepts it for the session. get hands
 * out one lazily created instance, and every decision is logged.
 */
package ch.ls.si.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import ch.ls.ProjectConfiguration;

import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AppHostnameVerifier implements HostnameVerifier
{
    /**
     * Created on the first call to get and reused afterwards.
     */
    @Nullable
    private static AppHostnameVerifier _instance;

    private static final String TAG = AppHostnameVerifier.class.getSimpleName();
    /**
     * The platform's verifier, read when the class loads, before SSLCertStore installs this one as
     * the default.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    /**
     * Holds host names. verify matches them exactly and case-sensitively, so a subdomain that is
     * not listed is rejected. The last entry is BASE_URL added as is, so it can only match if that
     * value is a bare host name.
     */
    public static final ArrayList<String> TRUSTED_CERTIFICATES = new ArrayList<String>()
    {
        {
            // For Google Play Services
            add("play.google.com");

            // For Instabug
            add("api.instabug.com");

            add("api.crashlytics.com");
            add("settings.crashlytics.com");
            add("reports.crashlytics.com");
            add("api.instabug.com");

            // For OneSignal
            add("onesignal.com");

            // For Parse
            add("api.parse.com");

            add((String) ProjectConfiguration.get("BASE_URL"));
        }
    };

    @NonNull
    public static AppHostnameVerifier get()
    {
        if (_instance == null)
        {
            _instance = new AppHostnameVerifier();
        }

        return _instance;
    }

    @Override
    public boolean verify(String certificate, SSLSession session)
    {
        // The list check runs first and short-circuits, so the platform verifier is asked only
        // about listed hosts. For example, "api.parse.com" passes the list check and still needs
        // the platform verifier's approval.
        boolean verified = TRUSTED_CERTIFICATES.contains(certificate)
                && PLATFORM_VERIFIER.verify(certificate, session);

        if (verified)
        {
            Log.v(TAG, "Host verified. Certificate=" + certificate + " session=" + session);
        } else
        {
            Log.w(TAG, "Host NOT verified. Certificate=" + certificate + " session=" + session);
        }

        return verified;
    }
}
