/*
 * Splash loader for live requests that stores the first ad of each successful response in AdCache
 * under the first space's id. When a request fails, it falls back to that cached ad if the ad is
 * under 30 minutes old, wraps it as a splash ad and reports it as a load success. Otherwise it
 * moves on with loadNext. useCachedAd performs the same fallback check.
 */
package com.uk.ads.core.splash;

import com.uk.ads.util.LogUtil;
import com.uk.ads.common.nati.OttoAdLoaderListener;
import com.uk.ads.common.splash.OttoNativeSplashAd;
import com.uk.ads.common.tinker.TinkerObjectProxy;
import com.uk.ads.core.ad.NativeAd;
import com.uk.ads.core.ad.UKNativeAdapter;
import com.uk.ads.engine.cache.AdCache;
import com.uk.ads.engine.bean.AdBean;
import com.uk.ads.engine.space.AdSpace;

import java.util.ArrayList;
import java.util.List;

public class OnlineSplashAd extends SplashAdLoader {
    private String adKey;

    public OnlineSplashAd(AdSpace[] adInfos, OttoAdLoaderListener<TinkerObjectProxy> listener) {
        super(adInfos, listener);
        // Only the first space's id is used as the cache key, so adInfos needs at least one
        // element.
        adKey = adInfos[0].getAdSpaceId();
    }

    @Override
    protected final int getMaxAds() {
        return 2;
    }

    @Override
    public void onRequestSuccess(List<AdBean> ads) {
        super.onRequestSuccess(ads);
        if (ads != null && ads.size() != 0) {
            AdCache.put(adKey, ads.get(0));
        }
    }

    @Override
    public void onRequestFailed(int code, String msg) {
        LogUtil.logVerbose("errorCode=" + code + ";errorMsg=" + msg);

        // 30 * 60 * 1000 = 1,800,000 ms. An ad cached 29 minutes ago (1,740,000 ms) is reused, but
        // one cached 31 minutes ago is not.
        long cacheWindow = 30 * 60 * 1000;

        long ts = System.currentTimeMillis();
        AdBean cachedAd = AdCache.get(adKey);
        if (cachedAd != null && (ts - cachedAd.getCreateTime()) < cacheWindow) {
            List splashAds = new ArrayList<>();
            UKNativeAdapter ad = new UKNativeAdapter(cachedAd);
            // The second argument is false here, whereas SplashAdLoader.createSplashAd passes true
            // for ads from a live response.
            OttoNativeSplashAd splashAd = new OttoNativeSplashAd(new NativeAd(ad), false);
            splashAds.add(splashAd);
            listener.onAdLoadSuccess(splashAds);
        } else {
            loadNext();
        }
    }
    private void useCachedAd() {
        long cacheWindow = 30 * 60 * 1000;

        long ts = System.currentTimeMillis();
        AdBean cachedAd = AdCache.get(adKey);
        if (cachedAd != null && (ts - cachedAd.getCreateTime()) < cacheWindow) {
            List splashAds = new ArrayList<>();
            UKNativeAdapter ad = new UKNativeAdapter(cachedAd);
            OttoNativeSplashAd splashAd = new OttoNativeSplashAd(new NativeAd(ad), false);
            splashAds.add(splashAd);
            listener.onAdLoadSuccess(splashAds);
        } else {
            loadNext();
        }
    }
}
