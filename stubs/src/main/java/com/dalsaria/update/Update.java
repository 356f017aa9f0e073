package com.dalsaria.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the dalsaria update SDK (an update service, not to be had here): startUpdate reads
 * {"versionCode"} from the URL in the system property "dalsaria.update.url", compares it with the
 * app's versionCode and posts the answer to the main thread, to the update callback set by then.
 * No URL, no update.
 */
public class Update {
    private final Activity activity;
    private volatile UpdateCallback updateCallback;

    public Update(Activity activity, String appKey) {
        this.activity = activity;
    }

    public void showLog(boolean show) {
    }

    public void setUpdateLisener(UpdateCallback callback) {
        this.updateCallback = callback;
    }

    public void setInstallLinsener(InstallCallback callback) {
    }

    public void startUpdate(boolean silent) {
        new Thread(() -> {
            boolean newer = false;
            String url = System.getProperty("dalsaria.update.url");
            if (url != null && !url.isEmpty()) {
                try (java.io.InputStream in = new URL(url).openStream()) {
                    int latest = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optInt("versionCode");
                    newer = latest > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final boolean update = newer;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (updateCallback != null) {
                    updateCallback.whetherUpdate(update);
                }
            });
        }).start();
    }

    public interface UpdateCallback {
        void whetherUpdate(boolean update);
    }

    public interface InstallCallback {
        void installSucess();

        void installFail();
    }
}
