/*
 * Sets a process-wide default socket factory and hostname verifier for HttpsURLConnection, built
 * from CertStoreUtils' trust managers and AppHostnameVerifier.
 */
package ch.ls.si.controller;

import ch.ls.si.utilities.CertStoreUtils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SSLCertStore {

    protected static final String TAG = SSLCertStore.class.getSimpleName();

    /**
     * Init the {@link SSLContext} to check the certificate, and then sets
     * the default {@link javax.net.ssl.SSLSocketFactory}.
     */
    //@formatter:off
    public static void init() {
        try {
            final SSLContext ssl = SSLContext.getInstance("SSL");
            // Passing null key managers means the client presents no certificate of its own.
            ssl.init(null, CertStoreUtils.trustValidCerts(), new SecureRandom());

            // These defaults apply to every HttpsURLConnection created after this call, so init
            // must run before connections are opened.
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(AppHostnameVerifier.get());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {

        }
    }
}
