/*
 * Routes event calls that arrive as an untyped argument array: args[0] picks the event code, and
 * the other slots are cast to the types each handler expects. Every handler except the progress
 * one looks up the ad for the given key in AdCache. If the ad is found, the handler sends tracking
 * events or an error report for it; an unknown key is only logged. Progress events are logged and
 * nothing else.
 */
package com.uk.ads.engine.events;

import com.uk.ads.util.LogUtil;
import com.uk.ads.engine.bean.AdBean;
import com.uk.ads.engine.cache.AdCache;
import com.uk.ads.engine.report.ErrorReporter;
import com.uk.ads.engine.report.AdType;
import com.uk.ads.engine.report.TrackingReporter;

public final class EventDispatcher {

	public static void dispatch(Object... args) {
		
		if (args == null || args.length <= 0) {
			return;
		}
		
		// args[0] must be an Integer, and each case reads a fixed number of slots, so a short
		// array or a wrong type throws instead of being skipped. Unknown codes fall through to
		// default and do nothing.
		switch ((Integer) args[0]) {
		case 1:
			onDownloadStarted((Integer) args[1], (String) args[2]);
			break;
		case 2:
			// the tracking state is not used here, but it must still be an Integer
			((Integer) args[1]).intValue();
			onDownloadProgress((String) args[2], (Integer) args[3]);
			break;
		case 4:
			((Integer) args[1]).intValue();
			onDownloadError((String) args[2], (Integer) args[3],
					(String) args[4]);
			break;
		case 3:
			onDownloadCompleted((Integer) args[1], (String) args[2]);
			break;
		case 5:
			onApkInstalled((Integer) args[1], (String) args[2]);
			break;
		case 6:
			onApkActivated((Integer) args[1], (String) args[2]);
			break;

		default:

			break;
		}
		
		
	}
	
	
	private static void onDownloadStarted(int trackingState, String key){
		LogUtil.logVerbose("onDownloadStarted: key"  + key);
		AdBean ad = AdCache.getAd(key);
		if(ad != null){
			// A started download sends two tracking events, TYPE_41 and then TYPE_42, both with
			// the same tracking state.
			reportAdEvent(AdType.TYPE_41, ad, trackingState);
			reportAdEvent(AdType.TYPE_42, ad, trackingState);
		}
	}
	
	private static void onDownloadProgress(String key, int progress) {
		LogUtil.logVerbose("onDownloadProgress: progress:" + progress + " key:" + key);

	}
	
	private static void onDownloadCompleted(int trackingState, String key) {
		LogUtil.logVerbose("onDownloadCompleted: key" + key);
		AdBean ad = AdCache.getAd(key);
		if(ad != null){
			reportAdEvent(AdType.TYPE_43, ad, trackingState);
		}
	}

	private static void onDownloadError(String key, int eventType, String desc) {
		LogUtil.logVerbose("onDownloadError: key" + key);
		AdBean ad = AdCache.getAd(key);
		if(ad != null){
			// download error codes are reported with an offset of 600000
			ErrorReporter.report( 600000 + eventType, desc, ad.getAdSpaceId(), ad.getAdId());
		}
	}
	
	private static void onApkInstalled(int trackingState, String key) {
		LogUtil.logVerbose("onApkInstalled: key" + key);
		AdBean ad = AdCache.getAd(key);
		if(ad != null){
			reportAdEvent(AdType.TYPE_51, ad, trackingState);
		}

	}
	
	private static void onApkActivated(int trackingState, String key) {
		LogUtil.logVerbose("onApkActived: key" + key);
		AdBean ad = AdCache.getAd(key);
		if(ad != null){
			reportAdEvent(AdType.TYPE_61, ad, trackingState);
		}
	}
	
	
	
	/**
	 * Each call builds a new tracking event, attaches the ad and state, and sends it at once.
	 */
	private static void reportAdEvent(int eventType, AdBean ad, int trackingState) {
		TrackingReporter.newEvent(eventType).setAdBean(ad).setValue(trackingState).send();
	}
	
}
