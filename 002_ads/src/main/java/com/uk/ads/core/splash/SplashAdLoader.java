/*
 * BaseAdLoader for splash ads. Each ad source is turned into a request config, and each returned
 * AdBean is wrapped as a UKNativeAdapter, then a NativeAd, then an OttoNativeSplashAd. getMaxAds
 * returns 2.
 */
package com.uk.ads.core.splash;

import android.support.annotation.Nullable;

import com.uk.ads.util.LogUtil;
import com.uk.ads.common.nati.OttoAdLoaderListener;
import com.uk.ads.common.splash.OttoNativeSplashAd;
import com.uk.ads.core.ad.NativeAd;
import com.uk.ads.core.ad.UKNativeAdapter;
import com.uk.ads.core.factory.AdLoaderFactory;
import com.uk.ads.engine.loader.BaseAdLoader;
import com.uk.ads.engine.bean.AdBean;
import com.uk.ads.engine.config.ConfigPayload;
import com.uk.ads.engine.request.RequestConfig;
import com.uk.ads.engine.space.AdSpace;

import org.json.JSONException;

public class SplashAdLoader extends BaseAdLoader {

    public SplashAdLoader(AdSpace[] adInfos, OttoAdLoaderListener listener) {
        super(adInfos, listener);
    }

    @Override
    protected int getMaxAds() {
        return 2;
    }

    @Override
    @Nullable
    protected final RequestConfig createAdApi( ConfigPayload.AdSource adSource) {
        RequestConfig config = null;
        try {
            // Only platform id 1 gets a config, built from apiConfig entry 1 and the source's
            // space id. Any other id, or a JSONException while building, returns null.
            switch (adSource.getPlId()) {
                case 1:
                    config = AdLoaderFactory.getInstance().withConfig(apiConfig.get(1)).build(adSource.getSpaceId());
                    break;
                default:

                    break;
            }
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
        return config;
    }


    @Nullable
    @Override
    protected final Object convertAd(AdBean ad) {
        return createSplashAd(ad);
    }

    /**
     * 将广告数据包装成开屏广告
     * @param ad ad
     */
    @Nullable
    private static OttoNativeSplashAd createSplashAd(AdBean ad) {
        UKNativeAdapter adapter = new UKNativeAdapter(ad);
        NativeAd nativeAd = new NativeAd(adapter);
        // Passes true, while the cached ads in OnlineSplashAd and SplashDecider are wrapped with
        // false.
        return new OttoNativeSplashAd(nativeAd, true);
    }
}
