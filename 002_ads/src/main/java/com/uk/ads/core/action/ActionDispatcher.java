/*
 * Routes an ad's action by its action type. Type 1 reads a URL and an optional browser package
 * from the action JSON and opens the URL through a task posted to AppContext. Types 0 and 2 only
 * read the action payload, and any other type does nothing.
 */
package com.uk.ads.core.action;

import android.text.TextUtils;

import com.uk.ads.context.AppContext;
import com.uk.ads.context.SafeTask;
import com.uk.ads.util.UrlUtils;
import com.uk.ads.engine.listener.AdListener;
import com.uk.ads.engine.bean.AdBean;
import com.uk.ads.engine.bean.AdData;

import org.json.JSONObject;

/**
 * 广告跳转分派
 */
public final class ActionDispatcher implements AdListener<AdBean<AdData>> {
    private ActionHandler handler = new DefaultActionHandler();

    @Override
    public final void dispatch(AdBean<AdData> payload) {
        switch (payload.getActionType()) {
            case 0:
                payload.getActionPayload();
                break;
            case 1:
                final JSONObject action = payload.getAction().action;

                // The URL is opened inside a posted SafeTask rather than inline. The action
                // variable is final so the anonymous task can capture it.
                AppContext.post(new SafeTask() {
                    @Override
                    protected final void runTask() {
                        String url = action.optString("url", "");
                        String pkg = action.optString("browser_pkg", "");
                        if (!TextUtils.isEmpty(url)) {
                            // The URL reaches openUrl only when isHandledByApp returns false for
                            // this package and URL. An empty url skips both calls.
                            if (!UrlUtils.isHandledByApp(pkg, url)) {
                                UrlUtils.openUrl(url);
                            }
                        }
                    }
                });
                break;
            case 2:
                payload.getActionPayload();
                break;
            default:
                break;
        }
    }
}
