/*
 * Base class for click handlers. Here handleClick returns false, meaning the click is not taken,
 * and onStart and onStop are empty hooks that subclasses such as DefaultActionHandler override.
 */
package com.uk.ads.core.action;

import android.text.TextUtils;

import com.uk.ads.context.AppContext;
import com.uk.ads.context.SafeTask;
import com.uk.ads.util.UrlUtils;

import org.json.JSONObject;

public abstract class ActionHandler {
    // 打开Browser
    private void openInBrowser(final JSONObject action) {
        // An empty url, which is optString's default, stops the task. Otherwise the URL is opened
        // only when isHandledByApp returns false for it.
        AppContext.post(new SafeTask() {
            @Override
            protected final void runTask() {
                String url = action.optString("url", "");
                String pkg = action.optString("browser_pkg", "");
                if (!TextUtils.isEmpty(url)) {
                    if (!UrlUtils.isHandledByApp(pkg, url)) {
                        UrlUtils.openUrl(url);
                    }
                }
            }
        });
    }
    // 处理广告点击
    public boolean handleClick(String adKey, String url) {
        return false;
    }

    public void onStart() {}
    public void onStop(){}

    private static void reset() {}
}
