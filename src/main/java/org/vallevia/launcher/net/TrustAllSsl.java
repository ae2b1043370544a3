package org.vallevia.launcher.net;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

class TrustAllSsl {

    private static final TrustManager[] trustManagers = new TrustManager[] { new TrustAllManager() };

    private static final SSLContext sslContext;

    static {
        try {
            // Install the all-trusting trust manager
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new java.security.SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new RuntimeException(e);
        }
    }

    // Create an ssl socket factory with our all-trusting manager
    private static final SSLSocketFactory socketFactory = sslContext.getSocketFactory();

    public static OkHttpClient.Builder configureTrustAll(OkHttpClient.Builder builder) {

        builder.sslSocketFactory(socketFactory, (X509TrustManager)trustManagers[0]);
        builder.hostnameVerifier(new TrustAllHostnames());

        return builder;
    }
}
