/*
 * Builds an SSLSocketFactory whose trust comes only from the single CA certificate in the app
 * asset city_car_app.crt, not from the platform trust store. The certificate is parsed as X.509
 * and placed in an empty in-memory KeyStore. A TrustManagerFactory built on that store then
 * initialises a TLS SSLContext, whose socket factory is returned. Each call re-reads the asset and
 * replaces the static field, so no earlier factory is reused.
 */
package com.example.bentel.taxiapp.background.ws;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class CustomSSLSocketFactory {

    /**
     * Holds the factory from the latest getSSLSocketFactory call; nothing in this class reads it
     * back.
     */
    private static SSLSocketFactory sslSocketFactory;

    private CustomSSLSocketFactory() {
    }

    public static SSLSocketFactory getSSLSocketFactory(Context appContext) throws CertificateException, IOException, GeneralSecurityException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // If the asset is missing, open throws an IOException, which propagates to the caller.
        InputStream caInput = new BufferedInputStream(appContext.getAssets().open("city_car_app.crt"));
        Certificate ca;

        try {
            ca = cf.generateCertificate(caInput);
            Log.d("SSL", "ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            // Runs in finally so the asset stream is closed even when parsing the certificate
            // throws.
            caInput.close();
        }

        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) initialises an empty store; without it, setCertificateEntry throws
        // KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is presented; a null SecureRandom selects
        // the default source.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

        sslSocketFactory = sslContext.getSocketFactory();
        return sslSocketFactory;
    }

}
