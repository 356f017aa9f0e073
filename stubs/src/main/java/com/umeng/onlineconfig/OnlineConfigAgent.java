package com.umeng.onlineconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Umeng's online-settings agent (a remote settings service, not to be had here): it
 * fetches one JSON object from the URL in the system property "umeng.onlineconfig.url" and hands
 * it, on the main thread, to the listener set by then. No URL, no fetch.
 */
public class OnlineConfigAgent {
    private static OnlineConfigAgent instance;
    private volatile UmengOnlineConfigureListener listener;

    public static OnlineConfigAgent getInstance() {
        if (instance == null) {
            instance = new OnlineConfigAgent();
        }
        return instance;
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
        this.listener = listener;
    }

    public void updateOnlineConfig(Context context) {
        final String url = System.getProperty("umeng.onlineconfig.url");
        if (url == null || url.isEmpty()) {
            return;
        }
        new Thread(() -> {
            try (java.io.InputStream in = new URL(url).openStream()) {
                final JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (listener != null) {
                        listener.onDataReceived(data);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
