/*
 * Shows the SDK's InterstitialAd as a splash screen through MMUSplashAdapter. handle resolves the
 * activity from the WelcomeProperties config held behind mMUConfigInterfaceReference, starts the
 * splash timer and prepares the ad. onLoadAdComplete displays the ad immediately and reports both
 * request success and show. Failure, an exception and a timeout each end with sendReqFailAndClose,
 * while requestTimeOut and finish also dismiss and clear display.
 */
package com.telnenor.adapters.sdk;

import android.app.Activity;

import com.telnenor.adapters.MMUSplashAdapter;
import com.telnenor.config.MMUConfigInterface;
import com.telnenor.mobile.sdk.config.WelcomeProperties;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.sixth.adwoad.ErrorCode;
import com.sixth.adwoad.InterstitialAd;
import com.sixth.adwoad.InterstitialAdListener;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class AdwoSplashAdapter extends MMUSplashAdapter implements
		InterstitialAdListener {

	private InterstitialAd display;

	boolean isSucces = false;
	private MMUConfigInterface mMUConfigInterface;
	private WelcomeProperties configCenter;

	public AdwoSplashAdapter(MMUConfigInterface configCenter, SDKEntity.Ration ration) {
		super(configCenter, ration);
	}

	@Override
	public void handle() {
		MMLog.d(MMLog.ALIMM_TAG, "adwo splash handle");
		try {
			isSucces = false;
			// The reference can yield null. In that case, as with a missing config or activity, no
			// request is made and no result is sent.
			mMUConfigInterface = mMUConfigInterfaceReference.get();
			if (mMUConfigInterface != null) {
				// A config centre that is not a WelcomeProperties throws ClassCastException, which
				// the catch turns into a failed, closed splash.
				configCenter = (WelcomeProperties) mMUConfigInterface
						.getMMUConfigCenter();
				if (configCenter != null) {
					Activity activity = configCenter.getActivity();
					if (activity != null) {
						startSplashTimer();

						String pubId = null;
						JSONObject json = new JSONObject(getRation().netset);
						pubId = json.getString("appid");
						display = new InterstitialAd(activity, pubId, false,
								this);
						// Form byte 1 here, where the interstitial adapter requests 0.
						display.setDesireAdForm((byte) 1);
						display.setDesireAdType((byte) 0);
						display.prepareAd();

					}
				}
			}
		} catch (Exception e) {
			MMLog.e(MMLog.ALIMM_TAG, "adwo splash err" + e);
			// shoutdownTimer is called before sendReqFailAndClose, the same order used in
			// onFailedToReceiveAd.
			shoutdownTimer();
			sendReqFailAndClose(String.format("ad request Exception msg is %s",
					e.getMessage()));
		}
	}

	@Override
	public void requestTimeOut() {
		MMLog.e(MMLog.ALIMM_TAG, "AdWo splash Time out");
		// display is null if handle failed before creating the ad, so this check keeps the timeout
		// path from throwing.
		if (this.display != null) {
			this.display.dismiss();
			this.display = null;
		}
		sendReqFailAndClose("ad request timeout");
	}

	@Override
	public SDKEntity.Ration click() {
		// Returns null, unlike the banner and interstitial adapters, which return their ration.
		return null;
	}

	@Override
	public void finish() {
		MMLog.d(MMLog.ALIMM_TAG, "adwoSplash finish");
		if (this.display != null) {
			this.display.dismiss();
			this.display = null;
		}
	}

	@Override
	public void OnShow() {

	}

	@Override
	public void onAdDismiss() {
		MMLog.d(MMLog.ALIMM_TAG, "adwo splash onSplashDismiss");
		// Dismissal is the only path here that reports sendAdClosed; the failure paths use
		// sendReqFailAndClose instead.
		sendAdClosed();
	}

	@Override
	public void onFailedToReceiveAd(ErrorCode error) {
		MMLog.e(MMLog.ALIMM_TAG, "adwo splash onFailedToReceiveAd: " + error);
		shoutdownTimer();
		sendReqFailAndClose(String.format("ad request fail msg is %s", 
				(error != null ? error.getErrorString() : "")));
	}

	@Override
	public void onLoadAdComplete() {
		MMLog.i(MMLog.ALIMM_TAG, "adwo splash onLoadAdComplete");
		// Stop the timer before displaying so a slow show cannot trigger a timeout. display is
		// null if a timeout or finish came first, and then the late load is ignored.
		if (this.display == null)
			return;
		shoutdownTimer();
		this.display.displayAd();
		// Success is reported with a null argument, and the show is reported straight after
		// displayAd.
		sendRequestSuccess(null);
		sendAdShow();

	}

	@Override
	public void onReceiveAd() {
		MMLog.i(MMLog.ALIMM_TAG, "adwo splash onReceiveAd");
	}
}
