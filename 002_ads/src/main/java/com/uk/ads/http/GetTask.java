/*
 * Sends a GET request for HttpTask. It appends any request body to the URL as a query string and
 * opens an HTTPS or HTTP connection according to the scheme.
 */
package com.uk.ads.http;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP取回类
 */
public final class GetTask extends HttpTask {

    public GetTask(HttpRequest request) {
        super(request);
    }

    @Override
    protected final HttpURLConnection configureConnection(HttpURLConnection urlConnection)
            throws Throwable {
        // The method is set before the shared header setup, while the connection is not yet
        // connected.
        urlConnection.setRequestMethod("GET");
        return super.configureConnection(urlConnection);
    }

    @Override
    protected final HttpURLConnection openConnection() throws Throwable {
        URL url = null;
        if ((request.getBody() != null) && (request.getBody().length > 0)) {
            url = new URL(request.getUrl() + "?" + new String(request.getBody()));
        } else {
            url = new URL(request.getUrl());
        }
        if (url.getProtocol().equalsIgnoreCase("HTTPS")) {
            return (HttpsURLConnection) url.openConnection();
        } else {
            return (HttpURLConnection) url.openConnection();
        }
    }
}
