package com.minetro.http;

import android.os.Handler;
import android.os.Looper;

import com.minetro.http.builder.GetBuilder;

import okhttp3.OkHttpClient;

/**
 * Holds the app's OkHttp client and hands out request builders. Download results are delivered
 * through handler, on the main thread.
 */
public class HttpManager {
    /**
     * Bound to the main looper, so posted results run on the UI thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    private static HttpManager instance;
    private final OkHttpClient client;

    private HttpManager(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Must run before getInstance, which returns null until then.
     */
    public static void init(OkHttpClient client) {
        instance = new HttpManager(client);
    }

    public static HttpManager getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public GetBuilder get() {
        return new GetBuilder(client);
    }

    public HttpRequest download() {
        return new HttpRequest(this);
    }
}
