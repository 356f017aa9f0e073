/*
 * Bridges the Baidu interstitial SDK into the MMU interstitial adapter flow. handle() reads
 * "AppID" and "AdPlaceID" from the ration's netset JSON, registers the app id, builds the ad and
 * starts loading it. The listener turns the SDK's ready, failed, dismissed and clicked callbacks
 * into the base class send* reports. showInterstitialAd() later displays the loaded ad on the
 * current activity and reports the show. A timeout becomes a failed request result.
 */
package com.telnenor.adapters.sdk;

import android.app.Activity;
import android.os.Handler;

import com.telnenor.adapters.MMUInterstitalAdapter;
import com.telnenor.config.MMUConfigInterface;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class BaiduInterstitialAdapter extends MMUInterstitalAdapter {

	/**
	 * Created in handle() and used by showInterstitialAd(), so handle() has to run before a show.
	 */
	private InterstitialAd interAd;
	private String AdPlaceID;
	/**
	 * Taken from the config interface in handle(); click reports are posted through it and are
	 * dropped when it is null.
	 */
	private Handler handler;

	public BaiduInterstitialAdapter(MMUConfigInterface interfaces, SDKEntity.Ration r) {
		super(interfaces, r);
	}

	@Override
	public void requestTimeOut() {
		MMLog.e(MMLog.ALIMM_TAG, "Baidu Time out");
		
		sendInterstitialRequestResult(false, "ad request timeout");
	}

	@Override
	public SDKEntity.Ration click() {
		return null;
	}

	@Override
	public void finish() {
		MMLog.d(MMLog.ALIMM_TAG, "BaiDu Finished");
	}

	@Override
    public void handle() {
        // If the base handle() throws, the request is abandoned with no result sent.
        try {
            super.handle();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        final Activity activity = configCenter.getActivity();
        if (activity != null) {
            try {
            	handler = mMUConfigInterface.getHandler();
            	startFullTimer();
				// netset must be a JSON object with "AdPlaceID" and "AppID" strings; bad JSON or a
				// missing key throws JSONException, which the catch below reports as a failed
				// request after the timer has already started.
				JSONObject object = new JSONObject(getRation().netset);
				AdPlaceID = object.getString("AdPlaceID");
            	// The app id is registered before the InterstitialAd is constructed.
            	InterstitialAd.setAppSid(activity, object.getString("AppID"));
            	interAd = new InterstitialAd(activity, AdPlaceID);
        		interAd.setListener(new InterstitialAdListener() {
        			@Override
        			public void onAdClick(InterstitialAd ad) {
						MMLog.i(MMLog.ALIMM_TAG,"baidu InterstitialAd onAdClick");
						if(handler!=null){
							// Click counting is posted to the handler instead of running on the
							// SDK callback thread.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									sendInterstitialClickCount();
									
								}
							});
						}
					}
					
					@Override
					public void onAdDismissed() {
						MMLog.i(MMLog.ALIMM_TAG,"baidu InterstitialAd onAdDismissed");
						sendInterstitialCloseed(false);
					}
					
					@Override
					public void onAdFailed(String reason) {
						MMLog.e(MMLog.ALIMM_TAG,"baidu InterstitialAd onAdFailed :" + reason);
						sendInterstitialRequestResult(false, String.format("ad request fail msg is %s", reason));
					}
					
					@Override
					public void onAdPresent() {
						MMLog.i(MMLog.ALIMM_TAG,"baidu InterstitialAd onAdPresent");
						
					}
					
					@Override
					public void onAdReady() {
						// Only readiness is reported; the ad is not shown until
						// showInterstitialAd() is called.
						sendInterstitialRequestSuccess();
						
					}
				});
            	interAd.loadAd();
            } catch (Exception e) {
            	MMLog.e(MMLog.ALIMM_TAG,"Bidu fail");
            	sendInterstitialRequestResult(false, String.format("ad request Exception msg is %s", e.getMessage()));
			}
        }
    }
	
	@Override
	public void showInterstitialAd() {
		Activity activity = configCenter.getActivity();
        if (activity != null) {
        	try {
        		// If the base check throws, nothing is shown and no show is reported.
        		super.showInterstitialAd();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
        	interAd.showAd(activity);
        	// Success is reported as soon as showAd returns; onAdPresent above only logs.
        	sendInterstitialShowSucceed();
        }
	}
	
	@Override
	public void sendAdapterCancel() {
	}
}
