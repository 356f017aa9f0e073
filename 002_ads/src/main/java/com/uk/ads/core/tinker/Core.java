/*
 * Receives numbered calls through the tinker proxy and turns each into an SDK operation: starting
 * the SDK, setting debug and test flags, building a native ad loader, and forwarding download and
 * tracking events. initSdk records the project id before the SdkManager singleton starts up, and
 * setConfig passes its test flag to that same singleton. The remaining public methods build splash
 * and banner ads directly from their arguments.
 */
package com.uk.ads.core.tinker;

import android.app.Activity;
import android.content.Context;

import com.uk.ads.util.LogUtil;
import com.uk.ads.common.banner.OttoBannerListener;
import com.uk.ads.common.nati.OttoAdLoaderListener;
import com.uk.ads.common.nati.OttoNativeAd;
import com.uk.ads.common.tinker.TinkerObject;
import com.uk.ads.common.tinker.TinkerObjectProxy;
import com.uk.ads.common.view.OttoAdView;
import com.uk.ads.core.ad.NativeAdLoader;
import com.uk.ads.core.banner.UKBannerAd;
import com.uk.ads.core.splash.SplashDecider;
import com.uk.ads.engine.config.AdConfig;
import com.uk.ads.engine.events.EventDispatcher;
import com.uk.ads.engine.fingerprint.Fingerprint;
import com.uk.ads.engine.report.TrackingManager;
import com.uk.ads.engine.space.AdSpace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Core implements TinkerObject {

    private boolean testAd;
    private boolean debugMode;


    // Dispatches calls made through the tinker proxy by their numeric method code
    @Override
    public Object invoke(int method, Object... args) {
        // Arguments are cast by position with no checks, so wrong types or too few arguments raise
        // ClassCastException or ArrayIndexOutOfBoundsException. Only 50003 returns a value; every
        // other code, unknown ones included, yields null.
        switch (method) {
            case 50001:
                initSdk((Context) args[0], (String) args[1]);
                break;
            case 50002:
                setConfig((Boolean) args[0], (Boolean) args[1]);
                break;
            case 50003:
                return getNativeAdLoader((Context) args[0], (OttoAdLoaderListener<OttoNativeAd>) args[1], (ArrayList<JSONObject>) args[2]);
            case 50009:
                userTrackingRelevant(args);
                break;
            case 50004:
                downloadRelevant(args);
            default:
                break;
        }
        return null;
    }

    public void initSdk(Context context, String projectId) {
        // The project id goes into the shared config before the SdkManager starts.
        AdConfig.projectId = projectId;
        SdkManager.getInstance().init(context);
    }

    public void setConfig(boolean debugMode, boolean testAd) {
        LogUtil.logVerbose("---------isDebugModel:" + debugMode + "-isTestAd:" + testAd + "-------------------------");
        // The logger's second flag comes from Fingerprint.enabled, not from either argument.
        LogUtil.setConfig(debugMode, Fingerprint.enabled, "OTTOAD");
        SdkManager.getInstance().setTestMode(testAd);
    }

    public NativeAdLoader getNativeAdLoader(Context context, OttoAdLoaderListener<OttoNativeAd> listener, ArrayList<JSONObject> adSpaceArray) {

        // Only the first JSON entry becomes an ad space; extra entries are ignored and an empty
        // list throws IndexOutOfBoundsException.
        AdSpace[] adSpaces = new AdSpace[1];
        adSpaces[0] = new AdSpace(adSpaceArray.get(0));


        return new NativeAdLoader(adSpaces, listener);
    }

    public void downloadRelevant(Object... args) {
        EventDispatcher.dispatch(args);
    }


    public void userTrackingRelevant(Object... args) {
        TrackingManager.getInstance().track(args);
    }

    public void initSplashAdOfflineTask(Context context, String projectId) {
    }

    public void getNativeSplashAd(Context context, String adSpaceId, int timeout, long deadline, OttoAdLoaderListener<TinkerObjectProxy> adLoaderListener) {
        // A single ad space is built from the id with an empty JSON array; the decider is not
        // kept, so anything it does must begin in its constructor.
        AdSpace[] adSpaces = {new AdSpace(adSpaceId, new JSONArray())};
        new SplashDecider(adSpaces, timeout, deadline, adLoaderListener);
    }

    public void showBannerAd(Activity activity, OttoAdView adView, int adCloseResId, OttoNativeAd nativeAd, OttoBannerListener adLoaderListener) {
        // The banner is shown as soon as it is built, and no reference to it is kept.
        UKBannerAd bannerAd = new UKBannerAd(activity, adView, adCloseResId, nativeAd, adLoaderListener);
        bannerAd.show();
    }
}
