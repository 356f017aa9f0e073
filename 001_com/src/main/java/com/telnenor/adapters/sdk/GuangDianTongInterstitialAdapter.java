/*
 * Wraps the com.qq.e interstitial SDK in the MMU interstitial adapter flow. handle() reads "appid"
 * and "pid" from the ration's netset, starts the full timer, tags the SDK source, and creates and
 * loads the InterstitialAD with a listener. showInterstitialAd() calls show() after the base class
 * check; the show is reported from onADExposure, not at the call. Click, close, receive and no-ad
 * callbacks map to the base class send* methods.
 */
package com.telnenor.adapters.sdk;

import android.app.Activity;

import com.telnenor.adapters.MMUInterstitalAdapter;
import com.telnenor.config.MMUConfigInterface;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.qq.e.ads.cfg.SDKSrcConfig;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class GuangDianTongInterstitialAdapter extends MMUInterstitalAdapter {

	/**
	 * Created in handle(); showInterstitialAd() uses it directly, so handle() has to run first.
	 */
	private InterstitialAD iad;

	public GuangDianTongInterstitialAdapter(MMUConfigInterface interfaces,
			SDKEntity.Ration r) {
		super(interfaces, r);
	}

	@Override
	public void requestTimeOut() {
		// The base timeout handling runs before this adapter's own failure report.
		super.requestTimeOut();
		MMLog.e(MMLog.ALIMM_TAG, "gdt requestTimeOut");

		sendInterstitialRequestResult(false, "ad request timeout");
	}

	@Override
	public SDKEntity.Ration click() {
		return null;
	}

	@Override
	public void finish() {
		MMLog.d(MMLog.ALIMM_TAG, "GuangDianTong finish");
	}

	@Override
	public void handle() {
		try {
			super.handle();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		final Activity activity =configCenter.getActivity();
		if (activity != null) {
			try {
				// Parsing comes before startFullTimer, so a malformed netset fails without
				// starting the timer.
				JSONObject object = new JSONObject(getRation().netset);
				String appid = object.getString("appid");
				String AdPlaceID = object.getString("pid");
				
				startFullTimer();
				SDKSrcConfig.setSdkSrc("ADSMOGO");;
				// The source tag is set before the ad is constructed.
				iad = new InterstitialAD(activity, appid, AdPlaceID);

				iad.setADListener(new InterstitialADListener() {
					@Override
					public void onADClicked() {
						MMLog.d(MMLog.ALIMM_TAG, "GuangDianTong onClicked");
						sendInterstitialClickCount();
					}

					@Override
					public void onADClosed() {
						sendInterstitialCloseed(false);
					}

					@Override
					public void onADExposure() {
						MMLog.i(MMLog.ALIMM_TAG,"GuangDianTong onExposure show");
						// The show is counted from the SDK exposure event rather than from the
						// show() call.
						sendInterstitialShowSucceed();
					}

					@Override
					public void onADLeftApplication() {

					}

					@Override
					public void onADOpened() {

					}

					@Override
					public void onADReceive() {
						sendInterstitialRequestSuccess();
					}

					@Override
					public void onNoAD(int code) {
						MMLog.e(MMLog.ALIMM_TAG, "GuangDianTong onFail code:" + code);
						sendInterstitialRequestResult(false, String.format("ad request fail code is %s", code));
					}
				});
				iad.loadAD();
				
			} catch (Exception e) {
				MMLog.e(MMLog.ALIMM_TAG, "gdt fail error:" + e.getMessage());
            	// Any exception here, including a missing key, becomes a failed request result.
            	sendInterstitialRequestResult(false, String.format("ad request Exception msg is %s", e.getMessage()));
			}
		}
	}
	
	@Override
	public void showInterstitialAd() {
		try {
			// If the base check throws, show() is skipped.
			super.showInterstitialAd();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		iad.show();
		
	}
	
	@Override
	public void sendAdapterCancel() {
		
	}

}
