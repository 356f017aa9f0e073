package com.iflytek.autoupdate;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for iFlytek's auto-update (an update service, not to be had here): it reads the latest
 * version from the URL in the system property "iflytek.update.url" and compares it with the app's
 * versionCode. No URL, no update. The answer comes on a thread of its own.
 */
public class IFlytekUpdate {
    private final Context context;

    private IFlytekUpdate(Context context) {
        this.context = context;
    }

    public static IFlytekUpdate getInstance(Context context) {
        return new IFlytekUpdate(context);
    }

    public void setDebugMode(boolean debug) {
    }

    public void setParameter(String key, String value) {
    }

    public void forceUpdate(Activity activity, final IFlytekUpdateListener listener) {
        new Thread(() -> {
            String url = System.getProperty("iflytek.update.url");
            try {
                JSONObject json = new JSONObject();
                if (url != null && !url.isEmpty()) {
                    try (java.io.InputStream in = new URL(url).openStream()) {
                        json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
                int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                UpdateType type = json.optInt("versionCode") > current ? UpdateType.Available : UpdateType.NoNeed;
                listener.onResult(0, new UpdateInfo(type, json));
            } catch (Exception e) {
                e.printStackTrace();
                listener.onResult(1, null);
            }
        }).start();
    }
}
