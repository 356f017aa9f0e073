/*
 * Takes clicks whose URL passes UrlUtils.isAdUrl and reports a TYPE_71 tracking event for the ad
 * cached under the click's key.
 */
package com.uk.ads.core.action;

import com.uk.ads.util.UrlUtils;
import com.uk.ads.engine.cache.AdCache;
import com.uk.ads.engine.bean.AdBean;
import com.uk.ads.engine.report.AdType;
import com.uk.ads.engine.report.TrackingReporter;

public final class DefaultActionHandler extends ActionHandler {

    @Override
    public final boolean handleClick(String adKey, String url) {
        boolean handled = false;
        // Any ad URL returns true, even when no cached ad is found, in which case nothing is
        // reported. Every other URL returns false.
        if (UrlUtils.isAdUrl(url)) {
            AdBean cachedAd = AdCache.get(adKey);
            if (null != cachedAd) {
                TrackingReporter.newEvent(AdType.TYPE_71)
                        .withAd(cachedAd)
                        .report();
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }
}
