/*
 * Builds an SSL context once, at class load, around the platform's default trust managers, and
 * hands its socket factory to OkHttp client builders. A failure to create the factory or context
 * is rethrown unchecked, which fails class initialization.
 */
package org.vallevia.launcher.net;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

class SslUtil {

    private static final TrustManager[] trustManagers;

    private static final SSLContext sslContext;

    static {
        // Statics initialize in source order, so this block must stay above the socketFactory
        // field, which reads sslContext.
        try {
            // Install the platform's default trust manager, which checks the server's certificate
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            trustManagers = factory.getTrustManagers();
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new java.security.SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            throw new RuntimeException(e);
        }
    }

    // Create an ssl socket factory with that trust manager
    private static final SSLSocketFactory socketFactory = sslContext.getSocketFactory();

    /**
     * Mutates and returns the same builder; the cast requires the first default trust manager to
     * be an X509TrustManager.
     */
    public static OkHttpClient.Builder configureSsl(OkHttpClient.Builder builder) {

        // OkHttp's own hostname verifier stays in place
        builder.sslSocketFactory(socketFactory, (X509TrustManager)trustManagers[0]);

        return builder;
    }
}
