/*
 * Sends a POST request for HttpTask. configureConnection sets the method and output mode, applies
 * the shared headers, then writes the request body, gzip-compressed if the request asks for it,
 * before run reads the status code.
 */
package com.uk.ads.http;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP取回类
 */
public final class PostTask extends HttpTask {
    public PostTask(HttpRequest request) {
        super(request);
    }

    @SuppressWarnings("resource")
    @Override
    protected final HttpURLConnection configureConnection(HttpURLConnection urlConnection)
            throws Throwable {
        urlConnection.setRequestMethod("POST");
        urlConnection.setUseCaches(false);
        urlConnection.setDoOutput(true);

        // Request headers must all be set before getOutputStream connects the connection, because
        // properties set after that throw IllegalStateException; that is why the body is written
        // last.
        super.configureConnection(urlConnection);

        // A null or empty body, such as after a redirect cleared it, sends the POST with no
        // content.
        if ((request.getBody() != null) && (request.getBody().length > 0)) {
            OutputStream ops = null;
            if (request.isGzipBody()) {
                // The header goes on before the stream is opened, for the same reason. Closing the
                // GZIP stream finishes it by writing its trailer.
                urlConnection.setRequestProperty("Content-Encoding", "gzip");
                ops = new GZIPOutputStream(urlConnection.getOutputStream());
            } else {
                ops = new BufferedOutputStream(urlConnection.getOutputStream());
            }
            ops.write(request.getBody());
            ops.flush();
            try {
                ops.close();
            } catch (IOException ignore) {
            }
        }
        return urlConnection;
    }

    @Override
    protected final HttpURLConnection openConnection() throws Throwable {
        URL url = new URL(request.getUrl());
        if (url.getProtocol().equalsIgnoreCase("HTTPS")) {
            return (HttpsURLConnection) url.openConnection();
        } else {
            return (HttpURLConnection) url.openConnection();
        }
    }
}
