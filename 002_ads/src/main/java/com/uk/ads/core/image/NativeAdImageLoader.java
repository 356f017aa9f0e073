/*
 * Wraps a NativeAdLoader for a single ad space built from a JSON object and registers itself as
 * the loader's listener. It forwards both success and failure to the caller's listener. On success
 * it keeps the first native ad returned and removes its own image view from the container if one
 * was set.
 */
package com.uk.ads.core.image;

import android.app.Activity;

import com.uk.ads.common.nati.OttoAdLoaderListener;
import com.uk.ads.common.nati.OttoNativeAd;
import com.uk.ads.common.view.OttoAdView;
import com.uk.ads.core.ad.NativeAdLoader;
import com.uk.ads.engine.space.AdSpace;

import java.util.List;

import org.json.JSONObject;

/**
 * 加载原生广告
 */
public final class NativeAdImageLoader implements OttoAdLoaderListener<OttoNativeAd> {
    protected Activity activity = null;
    protected OttoAdView adView;
    protected NativeAdLoader loader;
    protected FocusImageView imageView = null;
    protected OttoAdLoaderListener listener;
    protected OttoNativeAd nativeAd;


    private NativeAdImageLoader(Activity activity, OttoAdView adView, JSONObject obj,
                                OttoAdLoaderListener listener) {
        this.activity = activity;
        this.adView = adView;
        this.listener = listener;
        AdSpace adSpace = new AdSpace(obj);
        // Passing this as the listener makes the callbacks below run when the loader finishes.
        this.loader     = new NativeAdLoader(new AdSpace[]{adSpace} , this);
    }

    // 移除指定view下的ImageView
    private void removeImageView() {
        if (adView.getChildCount() != 0) {
            if (null != imageView) {
                adView.removeView(imageView);
            }
        }
    }

    private static void reset() {}

    @Override
    public void onAdLoadSuccess(List<OttoNativeAd> ottoNativeAds) {
        listener.onAdLoadSuccess(ottoNativeAds);
        // get(0) requires a non-empty list. The caller's listener is told before the ad is stored
        // here.
        nativeAd = ottoNativeAds.get(0);
        removeImageView();
    }

    @Override
    public void onAdLoadFailed(int errorCode, String msg) {
        listener.onAdLoadFailed(errorCode, msg);
    }


}
