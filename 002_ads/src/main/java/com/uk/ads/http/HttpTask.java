/*
 * Runs one HTTP request, with retries and redirect handling, on the thread that calls run, and
 * reports through an HttpCallback. Subclasses supply openConnection and extend configureConnection
 * to set the method and write a body; run calls these two in that order on every attempt and then
 * reads the status code. A 2xx response is read in full, unzipped when the server declares gzip,
 * and passed to onSuccess. A 301, 302 or 303 replaces the request URL with the Location header and
 * clears the body. When every try fails, the listener gets onError if the last attempt threw,
 * otherwise onFailure with the last status code.
 */
package com.uk.ads.http;

import android.text.TextUtils;

import com.uk.ads.util.IoUtils;
import com.uk.ads.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

/**
 * HTTP取回类
 */
public abstract class HttpTask implements Runnable {
    /**
     * Redirects up to this count are followed without using up a retry.
     */
    private static final int MAX_REDIRECTS = 5;

    public HttpTask(HttpRequest httpRequest) {
        this.request = httpRequest;
    }

    /**
     * Optional; each callback is skipped while this is null.
     */
    protected HttpCallback listener;
    /**
     * Holds the connection of the current attempt and is overwritten on each try, so a single
     * HttpTask must not run on two threads at once.
     */
    protected HttpURLConnection connection = null;
    protected HttpRequest request;

    private HttpRequest getRequest() {
        return request;
    }

    protected HttpURLConnection configureConnection(HttpURLConnection urlConnection)
            throws Throwable {
        urlConnection.setDoInput(request.isDoInput());
        urlConnection.setReadTimeout(request.getReadTimeout());
        urlConnection.setConnectTimeout(request.getConnectTimeout());
        // With instance redirects on, HttpURLConnection follows same-protocol redirects by itself,
        // so mostly cross-protocol ones, such as http to https, reach run's 3xx branch.
        urlConnection.setInstanceFollowRedirects(true);
        if (!TextUtils.isEmpty(request.getUserAgent())) {
            urlConnection.setRequestProperty("User-Agent", request.getUserAgent());
        }

        if (!TextUtils.isEmpty(request.getCookie())) {
            urlConnection.setRequestProperty("Cookie", request.getCookie());
        }

        if (!TextUtils.isEmpty(request.getConnectionHeader())) {
            urlConnection.setRequestProperty("Connection", request.getConnectionHeader());
        }

        if (!TextUtils.isEmpty(request.getAcceptEncoding())) {
            urlConnection.setRequestProperty("Accept-Encoding", request.getAcceptEncoding());
        }

        if (!TextUtils.isEmpty(request.getContentType())) {
            urlConnection.setRequestProperty("Content-Type", request.getContentType());
        }

        // Custom headers are applied last, so an addHeader entry with the same name, such as
        // User-Agent, replaces the value set above.
        HashMap<String, String> headers = request.getHeaders();
        for (String k : headers.keySet()) {
            urlConnection.setRequestProperty(k, headers.get(k));
        }
        return urlConnection;
    }

    @SuppressWarnings({"resource", "ResultOfMethodCallIgnored"})
    private byte[] readResponse(HttpURLConnection log, int responseCode)
            throws Throwable {
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];

        // getInputStream throws for error statuses; run calls this method only for 2xx codes.
        InputStream input = log.getInputStream();

        String contentEncoding = log.getHeaderField("Content-Encoding");
        // Only a Content-Encoding of gzip, in any letter case, triggers decompression; other
        // encodings are returned as received.
        if (!TextUtils.isEmpty(contentEncoding)
                && contentEncoding.equalsIgnoreCase("gzip")) {
            input = new GZIPInputStream(input);
        }

        if (input != null) {
            try {
                while (true) {
                    int bytesRead = input.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }

                    // Copies in 1024-byte chunks until read returns -1, so the whole body is held
                    // in memory.
                    outBytes.write(buffer, 0, bytesRead);
                }
            } finally {
                IoUtils.close(input);
            }
            try {
                outBytes.close();
            } catch (IOException e) {
            }
        }

        byte[] result = outBytes.toByteArray();

        // onSuccess fires from here, so it is called only for 2xx responses and before the retry
        // loop ends; what the listener throws is logged, not retried.
        if (listener != null) {
            try {
                listener.onSuccess(responseCode, result);
            } catch (Throwable e) {
                LogUtil.logException(e);
            }
        }

        return result;
    }

    private HttpURLConnection getConnection() {
        return connection;
    }

    protected abstract HttpURLConnection openConnection() throws Throwable;

    @Override
    public void run() {
        // Renames whichever thread calls run, for example a pool thread from TaskExecutor, and the
        // name is not restored afterwards.
        if (TextUtils.isEmpty(request.getThreadName())) {
            Thread.currentThread().setName("uk_http");
        } else {
            Thread.currentThread().setName(request.getThreadName());
        }

        boolean success = false;
        int responseCode = -1;
        // currentTry counts finished attempts; with retryCount 2 the loop repeats while currentTry
        // <= 2, giving at most three attempts.
        int currentTry = 0;
        int redirects = 0;
        Throwable err = null;

        do {
            // Reset each pass so the final callback reflects only the last attempt.
            err = null;

            // The first attempt starts at once; each retry first sleeps retryDelay (5000 ms by
            // default) and then calls onRetry. An interrupt during the sleep is logged and the
            // retry goes ahead immediately.
            if (currentTry > 0) {
                try {
                    Thread.sleep(request.getRetryDelay());
                } catch (InterruptedException e) {
                    LogUtil.logException(e);
                }
                if (listener != null) {
                    listener.onRetry();
                }
            }

            try {
                // Opens a new connection per attempt; each is disconnected when its attempt ends.
                connection = configureConnection(openConnection());

                responseCode = connection.getResponseCode();
                // Trace: 200 sets success, reads the body and ends the loop; 404 leaves success
                // false, so the loop retries while retries remain and finally calls
                // onFailure(404).
                if (responseCode >= 200 && responseCode < 300) {
                    success = true;
                    readResponse(connection, responseCode);
                } else {
                    success = false;
                }

                if (responseCode == 302 || responseCode == 301
                        || responseCode == 303) {
                    // Location is used as given; a missing or relative value makes new URL throw
                    // on the next attempt, which is then handled as an error.
                    String location = connection.getHeaderField("Location");
                    // The continue jumps to the loop condition, skipping currentTry++, so up to
                    // MAX_REDIRECTS redirects do not use up retries; later ones count as tries.
                    request.setUrl(location);
                    request.clearBody();
                    success = false;
                    // 重定向不计入重试次数
                    if (++redirects <= MAX_REDIRECTS) {
                        continue;
                    }
                }
            } catch (Throwable e) {
                // Keeps the exception so that, if no later attempt succeeds, onError receives its
                // toString.
                LogUtil.logException(err = e);
                success = false;
            } finally {
                // Runs after success, failure and the redirect continue alike; on success
                // readResponse has already consumed the body by this point.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            currentTry++;
        } while (!success && (request.getRetryCount() >= currentTry));

        // No callback runs here on success, since onSuccess already fired from readResponse.
        if (!success) {
            if (err != null) {
                if (listener != null) {
                    listener.onError(err.toString());
                }
            } else {
                if (listener != null) {
                    listener.onFailure(responseCode);
                }
            }
        }
    }

    private static InputStream openInputStream(HttpURLConnection connection)
            throws Exception {
        InputStream is = connection.getInputStream();
        String contentEncoding = connection.getHeaderField("Content-Encoding");
        if (!TextUtils.isEmpty(contentEncoding)
                && contentEncoding.equalsIgnoreCase("gzip")) {
            return new GZIPInputStream(is);
        } else {
            return is;
        }
    }

    private void dispatch() {
        TaskExecutor.getInstance();
        TaskExecutor.execute(this);
    }

    public final HttpTask setListener(HttpCallback listener) {
        this.listener = listener;
        return this;
    }
}
