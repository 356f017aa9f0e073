/*
 * Wraps the SDK's InterstitialAd as an MMUInterstitalAdapter in two phases. handle prepares the
 * ad, and success is reported only when onLoadAdComplete fires. The host later calls
 * showInterstitialAd to put it on screen. The ad field links the two phases, so showInterstitialAd
 * expects a preceding handle that created the ad.
 */
package com.telnenor.adapters.sdk;

import android.app.Activity;

import com.telnenor.adapters.MMUInterstitalAdapter;
import com.telnenor.config.MMUConfigInterface;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.sixth.adwoad.ErrorCode;
import com.sixth.adwoad.InterstitialAd;
import com.sixth.adwoad.InterstitialAdListener;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class AdwoInterstitialAdapter extends MMUInterstitalAdapter implements
		InterstitialAdListener {

	private InterstitialAd ad;

	public AdwoInterstitialAdapter(MMUConfigInterface configCenter,
			SDKEntity.Ration ration) {
		super(configCenter, ration);
	}

	@Override
	public void handle() {
		try{
		// Any exception from the parent handle, not only NullPointerException, aborts the request
		// without reporting a result.
		super.handle();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		Activity activity = configCenter.getActivity();
		if (activity != null) {
			try {

				startFullTimer();

				String pubId = null;
				JSONObject json = new JSONObject(getRation().netset);
				pubId = json.getString("appid");

				// This adapter is passed as the listener, so the load outcome arrives through the
				// callbacks below rather than from prepareAd.
				ad = new InterstitialAd(activity, pubId, false, this);
				ad.setDesireAdForm((byte) 0);
				ad.setDesireAdType((byte) 0);
				ad.prepareAd();

				MMLog.d("FullScreenActivity", "onCreate");
			} catch (Exception e) {
				sendInterstitialRequestResult(false, String.format("ad request fail msg is %s", e.getMessage()));
			}
		}
	}

	@Override
	public void onFailedToReceiveAd(ErrorCode error) {
		MMLog.d(MMLog.ALIMM_TAG, "AdWo failure, code is " + (error != null ? error.getErrorString() : ""));
		sendInterstitialRequestResult(false, String.format("ad request fail msg is %s", 
				(error != null ? error.getErrorString() : "")));
	}

	@Override
	public void onReceiveAd() {
		// Receiving the ad reports nothing; the request counts as successful only in
		// onLoadAdComplete.
		MMLog.i(MMLog.ALIMM_TAG, "AdWo onReceiveAd");
	}

	@Override
	public void OnShow() {
	}

	@Override
	public void onAdDismiss() {
		MMLog.i(MMLog.ALIMM_TAG, "adwo onAdDismiss");
		sendInterstitialCloseed(false);
	}

	@Override
	public void onLoadAdComplete() {
		MMLog.i(MMLog.ALIMM_TAG, "adwo onLoadAdComplete");
		sendInterstitialRequestSuccess();
	}

	@Override
	public void finish() {
		MMLog.d(MMLog.ALIMM_TAG, "AdWo finish");
	}

	@Override
	public SDKEntity.Ration click() {
		return getRation();
	}

	@Override
	public void requestTimeOut() {
		MMLog.e(MMLog.ALIMM_TAG, "AdWo Time out");
		sendInterstitialRequestResult(false, "ad request timeout");
	}

	@Override
	public void showInterstitialAd() {
		try{
			super.showInterstitialAd();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		// Runs only after the parent check passes. Show success is reported right after displayAd
		// returns, not from the empty OnShow callback.
		ad.displayAd();
		sendInterstitialShowSucceed();
	}

	@Override
	public void sendAdapterCancel() {
		// ad is null when handle never created it, and then cancel does nothing.
		if(ad != null) {
			ad.dismiss();
		}
	}

}
