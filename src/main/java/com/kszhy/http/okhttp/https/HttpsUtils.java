/*
 * Builds the SSLSocketFactory and X509TrustManager for an HTTPS client. prepareTrustManager picks
 * the trust source, prepareKeyManager the optional client key, and getSslSocketFactory joins both
 * in a TLS SSLContext. Any GeneralSecurityException or IOException along the way surfaces as an
 * IllegalArgumentException.
 */
package com.kszhy.http.okhttp.https;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS set-up for the shared client: trust exactly the given certificates (the system's when none
 * is given), and optionally present a client key from a BKS key store.
 */
public class HttpsUtils {

    /**
     * Holds the factory together with the trust manager it was built from; OkHttp's
     * sslSocketFactory setter takes the two as a pair.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * @param certificates X.509 certificates (PEM or DER) to trust; each stream is closed
     * @param bksFile      client key store, or null
     * @param password     the key store's password
     * @throws IllegalArgumentException when a certificate or the key store can't be read
     */
    public static SSLParams getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        SSLParams sslParams = new SSLParams();
        try {
            X509TrustManager trustManager = prepareTrustManager(certificates);
            KeyManager[] keyManagers = prepareKeyManager(bksFile, password);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the platform choose its default source. When no key store
            // was given, the key managers are null and the platform's default applies.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            sslParams.sSLSocketFactory = sslContext.getSocketFactory();
            sslParams.trustManager = trustManager;
            return sslParams;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static X509TrustManager prepareTrustManager(InputStream[] certificates)
            throws GeneralSecurityException, IOException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        if (certificates == null || certificates.length == 0) {
            // With no certificates, the trust manager falls back to the platform's default trust
            // store.
            factory.init((KeyStore) null);
        } else {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // An in-memory key store must be loaded, here with null, before any entry can be set.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                try {
                    // The aliases are the array positions, "0", "1" and so on, so each certificate
                    // gets its own entry.
                    keyStore.setCertificateEntry(Integer.toString(index++),
                            certificateFactory.generateCertificate(certificate));
                } finally {
                    // Each stream is closed even when parsing it fails.
                    if (certificate != null) {
                        certificate.close();
                    }
                }
            }
            factory.init(keyStore);
        }
        // The first X509TrustManager is taken; a factory without one is reported as an error.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new GeneralSecurityException("no X509TrustManager");
    }

    private static KeyManager[] prepareKeyManager(InputStream bksFile, String password)
            throws GeneralSecurityException, IOException {
        // A client key is presented only when both the key store and its password are given.
        if (bksFile == null || password == null) {
            return null;
        }
        try {
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(bksFile, password.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same password opens the store and its private keys.
            factory.init(clientKeyStore, password.toCharArray());
            return factory.getKeyManagers();
        } finally {
            bksFile.close();
        }
    }
}
