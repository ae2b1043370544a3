/*
 * Fetches a URL over OkHttp, either as a whole string or streamed into a file, building a fresh
 * client per call with the certificate setup from SslUtil. Only status 200 counts as success. Any
 * other code, including other 2xx codes, becomes an IOException whose message is the code and
 * reason, such as "404 - Not Found".
 */
package org.vallevia.launcher.net;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {

    public static String fetchText(String urlString) throws IOException {
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // Ten-second limits on connecting, reading and writing; downloadFile keeps OkHttp's
        // defaults instead.
        clientBuilder.readTimeout(10, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(10, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(10, TimeUnit.SECONDS);

        OkHttpClient client = SslUtil.configureSsl(clientBuilder).build();
        Request request = new Request.Builder().url(urlString).get().build();
        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 200) {
                // Reads the whole body into memory before try-with-resources closes the response.
                return response.body().string();
            } else {
                throw new IOException(String.format("%d - %s", response.code(), response.message()));
            }
        }
    }

    public static void downloadFile(String urlString, String fileName) throws IOException {
        OkHttpClient client = SslUtil.configureSsl(new OkHttpClient().newBuilder()).build();

        Request request = new Request.Builder().url(urlString).build();
        try (Response response = client.newCall(request).execute()) {
            if (response.code() != 200) {
                throw new IOException(String.format("%d - %s", response.code(), response.message()));
            }

            InputStream in = response.body().byteStream();
            BufferedInputStream bis = new BufferedInputStream(in);

            // The status check above runs first, so an error response never creates or truncates
            // the target file; a failure mid-copy leaves a partial file.
            try (OutputStream output = new FileOutputStream(new File(fileName))) {
                byte[] data = new byte[1024];
                int count;
                while ((count = bis.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
            }

            bis.close();
        }
    }

}
