/*
 * Parses the cached ad for a space into AdData, but only if it is young enough.
 */
package com.uk.ads.core.splash;

import com.uk.ads.util.LogUtil;
import com.uk.ads.engine.cache.AdCache;
import com.uk.ads.engine.bean.AdBean;
import com.uk.ads.engine.bean.AdData;

import org.json.JSONException;

public final class AdCacheHelper {
    public static AdData getCachedAd(String adSpaceId, long window) {
        long ts = System.currentTimeMillis();
        try {
            AdBean cachedAd = AdCache.get(adSpaceId);
            if (null != cachedAd) {
                // A window of 0 turns off the age check. With a window of 60000, an ad created
                // 59999 ms ago is returned and one 60000 ms old gives null, as do a missing entry
                // and a JSON parse error.
                if (0 == window)
                    return AdData.fromJson(cachedAd.getJson());
                else if (ts - cachedAd.getCreateTime() < window)
                    return AdData.fromJson(cachedAd.getJson());
            }
        } catch (JSONException e) {
            LogUtil.log("cacheAd: " + e.toString());
        }
        return null;
    }
}
