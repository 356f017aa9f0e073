/*
 * Base ad presenter that wraps one AdBean and its AdListener and turns view events into reports
 * sent through TrackingReporter. A per-instance flag tells the first show apart from later ones,
 * and close events send their own report. Clicks go through a hook that has an empty body here.
 * App status, progress and app info are answered from the bean's action data. Results meant for an
 * ActionCallBack are handed to AppContext.post instead of being called in place.
 */
package com.uk.ads.engine.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.uk.ads.common.engine.base.ActionCallBack;
import com.uk.ads.common.engine.presenter.IAdPresenter;
import com.uk.ads.context.AppContext;
import com.uk.ads.context.SafeTask;
import com.uk.ads.engine.bean.AdBean;
import com.uk.ads.engine.model.AdListener;
import com.uk.ads.engine.report.AdType;
import com.uk.ads.engine.report.TrackingReporter;
import com.uk.ads.util.LogUtil;
import com.uk.ads.core.util.ObjectUtil;
import com.uk.ads.core.util.PackageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DefAdAdapter implements IAdPresenter {
    protected AdBean adBean;
    protected AdListener presenterConfig;
    // 曝光标记
    private boolean shown = false;

    public DefAdAdapter(AdBean adBean, AdListener adBeanListener) {
        this.adBean = adBean;
        presenterConfig = adBeanListener;
    }

    protected static void reportEvent(int type, AdBean bean) {
        TrackingReporter.newEvent(type).setAdBean(bean).report();
    }

    public AdBean getAdBean() {
        return adBean;
    }

    public void onAdClick(Activity ctx, View clickView) {
        // Delegates with no custom urls, a null callback and click source 0. The five-argument
        // form has an empty body here, so a click does nothing unless that form is overridden.
        this.onAdClick(ctx, clickView, 0x00, null, 0);
    }

    public void onAdClick(Activity ctx, View clickView, int customUrlCount, ActionCallBack listener,
                          int clickSource) {
    }

    public void onAdShowed(View showView) {
        // The first call reports TYPE_10 and sets the flag. Every later call on the same adapter
        // reports TYPE_11, so repeat showings of one ad are reported apart from the first.
        if (shown) {
            reportEvent(AdType.TYPE_11, adBean);
        } else {
            shown = !shown;
            reportEvent(AdType.TYPE_10, adBean);
        }
    }

    public void onAdClosed() {
        reportEvent(AdType.TYPE_31, adBean);
    }

    public int getActionType() {
        return adBean.getActionType();
    }

    public int getAPPStatus() {
        // Returns 6 only for action type 4 with a non-empty package name that PackageUtil reports
        // as installed; any other case, including an empty package, gives -1.
        if (getActionType() == 0x04 && !TextUtils.isEmpty(adBean.getAction().appPkg)
                && PackageUtil.isInstalled(adBean.getAction().appPkg)) {
            return 6;
        }
        return -1;
    }

    public int getProgress() {
        return 0;
    }

    public String getAdSpaceId() {
        return adBean.getAdSpaceId();
    }

    public JSONObject getAPPInfo() {
        // Only action type 2 gets app info. The result holds the action fields plus "key", which
        // equals getKey, with "path" and "md5" removed. Other types, and a logged JSONException,
        // return an empty object.
        if (getActionType() == 0x02) {
            try {
                // A copy of the ad's own action JSON, so the put and removes below leave the bean's
                // stored object as it is.
                JSONObject result = adBean.getAction().json == null ? null : new JSONObject(adBean.getAction().json.toString());
                if (result == null) {
                    result = new JSONObject();
                }
                result.put("key", adBean.getUrl());
                if (result.has("path")) {
                    result.remove("path");
                }
                if (result.has("md5")) {
                    result.remove("md5");
                }
                return result;
            } catch (JSONException e) {
                LogUtil.logException(e);
            }
        }
        return new JSONObject();
    }

    public String getKey() {
        return adBean.getUrl();
    }

    protected final void runCallback(final int code, final JSONObject jsonData,
                                     final ActionCallBack listener) {
        // The listener is not called here. A SafeTask is given to AppContext.post and calls
        // onAction when it runs, with -1 and a new JSONObject passed to ObjectUtil.firstNonEmpty
        // as second choices.
        AppContext.post(new SafeTask() {
            @Override
            protected final void runTask() {
                listener.onAction((Integer) ObjectUtil.firstNonEmpty(Integer.valueOf(code), Integer.valueOf(-1)),
                        (JSONObject) ObjectUtil.firstNonEmpty(jsonData, new JSONObject()));
            }
        });
    }
}
