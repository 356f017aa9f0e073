/*
 * Picks a splash ad as soon as it is constructed. It first looks for a cached ad for the first
 * space that is within the cache window, under its show limit, and has a non-empty adinfo with an
 * img, and reports that ad to the listener as a one-item list. If this check fails, mode 0 starts
 * an online load through OnlineSplashAd, mode 1 reports the failure code and message, and any
 * other mode does nothing. Show counts are read from PrefsHelper by show id.
 */
package com.uk.ads.core.splash;

import android.text.TextUtils;

import com.uk.ads.util.KeyBuilder;
import com.uk.ads.util.PrefsHelper;
import com.uk.ads.common.nati.OttoAdLoaderListener;
import com.uk.ads.common.splash.OttoNativeSplashAd;
import com.uk.ads.common.tinker.TinkerObjectProxy;
import com.uk.ads.core.ad.NativeAd;
import com.uk.ads.core.ad.UKNativeAdapter;
import com.uk.ads.engine.bean.AdData;
import com.uk.ads.engine.bean.ShowConf;
import com.uk.ads.engine.space.AdSpace;
import com.uk.ads.engine.space.Holder;

import java.util.ArrayList;
import java.util.List;

public final class SplashDecider {
    private AdSpace[] adInfos;
    private int mode;

    private long cacheWindow;
    private OttoAdLoaderListener<TinkerObjectProxy> listener;

    public SplashDecider(AdSpace[] adSpaces, int mode, long cacheWindow,
                  OttoAdLoaderListener<TinkerObjectProxy> listener) {
        this.mode = mode;
        this.cacheWindow = cacheWindow;
        this.listener = listener;
        this.adInfos = adSpaces;
        // Loading starts from the constructor, so the fields are assigned first and the listener
        // must be ready before construction.
        checkAndLoad();
    }

    private void checkAndLoad() {
        Holder<AdData> holder = checkAd(adInfos[0].getAdSpaceId(), cacheWindow);
        if (holder.status == Holder.Status.OK) {
            List splashAds = new ArrayList<>();
            UKNativeAdapter ad = new UKNativeAdapter(holder.data);
            OttoNativeSplashAd splashAd = new OttoNativeSplashAd(new NativeAd(ad), false);
            splashAds.add(splashAd);
            listener.onAdLoadSuccess(splashAds);
        } else {
            switch (mode) {
                case 0:
                    loadOnline();
                    break;
                case 1:
                    listener.onAdLoadFailed(holder.code, holder.message);
                    break;
                default:
                    break;
            }
        }
    }

    private static void recordShow(ShowConf info) {
        int count = PrefsHelper.getShowCount(info.showId);
        String todayId = info.showId;
        // The count is read by show id and written back as count plus one, under a key built from
        // KeyBuilder and that id.
        PrefsHelper.edit()
                .putInt(KeyBuilder.build("MMdd__") + todayId, count + 1)
                .apply();
    }

    private static boolean isUnderLimit(ShowConf info) {
        int count = PrefsHelper.getShowCount(info.showId);
        // With showCount 3, counts 0 to 2 pass and a count of 3 fails.
        return count < info.showCount;
    }

    private static Holder<AdData> checkAd(String adSpaceId, long cacheWindow) {
        AdData ad = AdCacheHelper.getCachedAd(adSpaceId, cacheWindow);

        Holder<AdData> holder = new Holder<>(ad);
        if (null != ad) {
            // The checks run in order without stopping, so when several fail, the message from the
            // last failing one is kept. For example, a missing img overrides a show-limit failure.
            if (!isUnderLimit(ad.showConf)) {
                holder.code = 0x00;
                holder.message = "到达限制展示次数";
                holder.status = Holder.Status.FAIL;
            }
            if (ad.getAdInfo().length() == 0) {
                holder.code = 0x00;
                holder.message = "adinfo为空";
                holder.status = Holder.Status.FAIL;
            }
            if (TextUtils.isEmpty(ad.getAdInfo().optString("img", ""))) {
                holder.code = 0x00;
                holder.message = "img为空";
                holder.status = Holder.Status.FAIL;
            }
        } else {
            holder.code = 0x00;
            holder.message = "没有离线广告";
            holder.status = Holder.Status.FAIL;
        }
        return holder;
    }

    private void loadOnline() {
        OnlineSplashAd onlineSplashAd = new OnlineSplashAd(adInfos, listener);
        onlineSplashAd.loadAds();
    }
}
