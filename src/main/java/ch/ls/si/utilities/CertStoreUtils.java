/*
 * Builds trust managers backed by the platform's default trust store, for use in TLS setup.
 */
package ch.ls.si.utilities;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class CertStoreUtils {

    /**
     * The platform's default trust managers, so only certificates that the system trusts pass.
     */
    public static TrustManager[] trustValidCerts() throws NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A null KeyStore makes the factory load the system's default trust store. A
            // KeyStoreException is rethrown as NoSuchAlgorithmException, so callers handle one
            // checked type.
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            throw new NoSuchAlgorithmException(e);
        }
        return factory.getTrustManagers();
    }
}
