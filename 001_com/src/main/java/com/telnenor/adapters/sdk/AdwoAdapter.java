/*
 * Wraps the AdwoAdView banner as an MMUBannerAdapter. handle starts the request timer, builds the
 * view from the ration's netset JSON and adds it to the host layout. The SDK's AdListener
 * callbacks then report the outcome through sendResult. Success, failure and timeout all go
 * through sendResult with the current adView, and clearCache later tears that view down and drops
 * the reference.
 */
package com.telnenor.adapters.sdk;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.telnenor.adapters.MMUBannerAdapter;
import com.telnenor.config.MMUConfigInterface;
import com.telnenor.config.MMUSize;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.sixth.adwoad.AdListener;
import com.sixth.adwoad.AdwoAdView;
import com.sixth.adwoad.ErrorCode;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class AdwoAdapter extends MMUBannerAdapter implements AdListener {

	private AdwoAdView adView;

	public AdwoAdapter(MMUConfigInterface configCenter, SDKEntity.Ration ration) {
		super(configCenter, ration);
	}

	@Override
	public void handle() {
		MMLog.i(MMLog.ALIMM_TAG + "adwo handle");
		try {
			// The parent handle can throw NullPointerException; that case ends the request at once
			// and sends no result.
			super.handle();
		} catch (NullPointerException e) {
			return;
		}
		Activity activity = configCenter.getActivity();
		if (activity == null) {
			sendResult(false, null, "activity is null");
			return;
		}
		try {

			// The timer starts before the appid is read, so a missing or malformed netset is
			// reported through the catch below while the timer is already running.
			startTimer();

			String pubId = null;
			JSONObject json = new JSONObject(getRation().netset);
			// getString throws JSONException when netset has no appid key. That lands in the catch
			// below, where adView may still be null.
			pubId = json.getString("appid");

			adView = new AdwoAdView(activity, pubId, false, 0);
			adView.setListener(this);
			// Only the MMUAutomaticScreen size stretches the banner to the screen width; every
			// other size keeps the SDK's own width.
			if (mmuSize == MMUSize.MMUAutomaticScreen) {
				adView.setBannerMatchScreenWidth(true);
			} else {
				adView.setBannerMatchScreenWidth(false);
			}

			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// -1 is RelativeLayout.TRUE, so the banner is centred in its parent.
			layout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			mMUConfigInterface.addMogoView(adView, layout);
		} catch (Exception e) {
			sendResult(false, adView,
					String.format("ad request Exception msg is %s", e.getMessage()));
		}

	}

	@Override
	public void onDismissScreen() {
	}

	@Override
	public void onFailedToReceiveAd(View view, ErrorCode error) {
		sendResult(false, adView, String.format("ad request fail msg is %s", 
				(error != null ? error.getErrorString() : "")));
	}

	@Override
	public void onReceiveAd(Object ad) {
		sendResult(true, adView, null);
	}

	@Override
	public void onPresentScreen() {
	}

	@Override
	public void finish() {
		MMLog.d(MMLog.ALIMM_TAG + "AdWo finish");

	}

	@Override
	public void clearCache() {
		try {
			// destroy the ad's WebView so it does not outlive the adapter
			MMLog.d(MMLog.ALIMM_TAG + "adwo clear clearCache");
			if (adView != null) {
				// Only the first WebView child is destroyed, because the loop breaks right after
				// it.
				for (int i = 0; i < adView.getChildCount(); i++) {
					View child = adView.getChildAt(i);
					if (child instanceof WebView) {
						((WebView) child).removeAllViews();
						((WebView) child).destroy();
						MMLog.d(MMLog.ALIMM_TAG + "adwo clear webview");
						break;
					}
				}

				adView.removeAllViews();
				// Once adView is null, a repeated clearCache skips this teardown and only runs the
				// parent call.
				adView = null;
			}
		} catch (Exception e) {
			// 开发人员不能将异常扔给应用层
			MMLog.e(MMLog.ALIMM_TAG + "adwo clear webview e:" + e.getMessage());
		}

		super.clearCache();
	}

	@Override
	public SDKEntity.Ration click() {
		return getRation();

	}

	@Override
	public void requestTimeOut() {
		MMLog.e(MMLog.ALIMM_TAG + "AdWo Time out");
		sendResult(false, adView, "ad request timeout");
	}
}
