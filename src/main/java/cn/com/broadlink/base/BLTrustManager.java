/*
 * An X509TrustManager that checks a server chain's leaf certificate for its validity period and
 * then hands the chain to the platform's default trust manager. Any failure in either step is
 * rethrown as a CertificateException with a generic message.
 */
package cn.com.broadlink.base;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class BLTrustManager implements X509TrustManager {

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // An empty chain or auth type throws IllegalArgumentException before the try block, so it
        // is not turned into a CertificateException.
        if ((chain == null) || (chain.length == 0)) {
            throw new IllegalArgumentException("parameter is not used");
        }
        if ((authType == null) || (authType.length() == 0)) {
            throw new IllegalArgumentException("parameter is not used");
        }

        try {
            // Only chain[0] has its dates checked here; the rest of the chain is left to the
            // default trust manager.
            chain[0].checkValidity();
            defaultTrustManager().checkServerTrusted(chain, authType);
        } catch (Exception exception) {
            throw new CertificateException("Certificate not valid or trusted.");
        }
    }

    // The platform's trust store decides whether the chain is trusted
    private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        // A new factory is built on each server check; the null KeyStore selects the default set
        // of trusted CAs, and the first X509 manager found is returned.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }
}
