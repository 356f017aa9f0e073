package com.minetro.http.builder;

import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A blocking GET: the URL, a tag, query parameters and headers.
 */
public class GetBuilder {
    private final OkHttpClient client;
    private String url;
    private Object tag;
    private Map<String, String> params;
    private Map<String, String> headers;

    public GetBuilder(OkHttpClient client) {
        this.client = client;
    }

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public GetBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public Response execute() throws IOException {
        // HttpUrl.get throws on a URL that is not a valid http or https one.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Appended after any query already in the URL, encoded by OkHttp.
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build()).tag(tag);
        if (headers != null) {
            // Headers.of throws on a null name or value.
            request.headers(Headers.of(headers));
        }
        // Blocks the calling thread; the caller has to close the returned response.
        return client.newCall(request.build()).execute();
    }
}
