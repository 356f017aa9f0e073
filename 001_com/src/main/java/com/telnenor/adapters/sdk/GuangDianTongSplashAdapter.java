/*
 * Shows a splash ad in a dialog over the activity supplied by the welcome configuration, then
 * reports how the ad ended. handle() reads the configuration, starts the splash timer and parses
 * "appid" and "pid" from the ration's netset JSON. It then builds and shows a dialog that holds
 * the ad container and creates a SplashAD whose listener reports when the ad is presented,
 * dismissed or unavailable. Every failure, timeout and close path runs closeAd() to dismiss the
 * dialog before the superclass reports the outcome.
 */
package com.telnenor.adapters.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.telnenor.adapters.MMUSplashAdapter;
import com.telnenor.config.MMUConfigInterface;
import com.telnenor.mobile.sdk.config.WelcomeProperties;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.qq.e.ads.cfg.SDKSrcConfig;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class GuangDianTongSplashAdapter extends MMUSplashAdapter {
	private MMUConfigInterface mMUConfigInterface;
	private WelcomeProperties configCenter;
	private Dialog umWelcomeDialog;

	public GuangDianTongSplashAdapter(MMUConfigInterface configInterface,SDKEntity.Ration ration) {
		super(configInterface,ration);
	}

	@Override
	public void handle() {
		MMLog.d(MMLog.ALIMM_TAG, "gdt splash handle");
		try {
			// A null result ends handle() without starting the timer or reporting any outcome; the
			// checks below for config center and activity do the same.
			mMUConfigInterface = mMUConfigInterfaceReference.get();
			if(mMUConfigInterface == null)
				return;

			this.configCenter = (WelcomeProperties)mMUConfigInterface.getMMUConfigCenter();
			if(configCenter == null)
				return;
			final Activity splashActivity = configCenter.getActivity();

			if (splashActivity == null)
				return;
			
          // The timer starts before the JSON is parsed, so a netset without "appid" or "pid"
          // throws into the outer catch and is reported as a failure.
          startSplashTimer();
			final JSONObject json = new JSONObject(getRation().netset);
			String appId = json.getString("appid");
			String pid = json.getString("pid");

			SDKSrcConfig.setSdkSrc("ADSMOGO");

			// Returning true from onKeyDown consumes every key, Back included, so the user cannot
			// close the dialog; only closeAd() dismisses it.
			umWelcomeDialog = new Dialog(splashActivity,configCenter.getStyle()) {
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					return true;
				}
			};

			umWelcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			ViewGroup welcomeContainer = null;
			ViewGroup adContainer = null;

			// With no custom container a bare RelativeLayout is both the dialog content and the ad
			// host; with one, the ad goes into its "telnenor_layout_iv" child, which may be null if
			// that id is absent.
			welcomeContainer = configCenter.getWelcomeContainer();
			if (welcomeContainer == null) {
				welcomeContainer = new RelativeLayout(splashActivity);
				adContainer = welcomeContainer;
			} else {
				adContainer = (ViewGroup) welcomeContainer.findViewById(splashActivity.getResources().getIdentifier("telnenor_layout_iv",
						"id", splashActivity.getPackageName()));
			}
			// A failure here is only logged; the dialog is still shown and the ad still loads into
			// adContainer.
			try {
				umWelcomeDialog.setContentView(welcomeContainer);
			} catch (Exception e) {
				MMLog.e("can't open welcome with customer viewgroup.", e);
			}
			// BadTokenException arises when the activity window is gone; it is logged and the
			// SplashAD is still created.
			try {
				umWelcomeDialog.show();
			} catch (WindowManager.BadTokenException e) {
				MMLog.e("can`t open welcome ads,the parent activity has finished.", e);
			}
			
			// Presenting the ad reports request success and then the show, in that order. A
			// dismissal reports the close, and no ad reports a failure with the code, e.g. 5004
			// becomes "ad request fail code is 5004". Clicks and ticks are ignored.
			new SplashAD(splashActivity, adContainer, appId, pid, new SplashADListener(){
	            @Override
	            public void onADDismissed() {
	            	MMLog.e(MMLog.ALIMM_TAG, "onAdDismissed ");
					sendAdClosed();
	            }
	            @Override
	            public void onNoAD(int errorCode) {
	            	MMLog.e(MMLog.ALIMM_TAG, "onAdFailed code: "+errorCode);
					sendReqFailAndClose(String.format("ad request fail code is %s", errorCode));
	            }
	            @Override
	            public void onADPresent() {
	            	sendRequestSuccess(null);
	            	sendAdShow();
	            	MMLog.i(MMLog.ALIMM_TAG, "gdt onAdPresent");
	            }
	            @Override
	            public void onADClicked() {
	            }
				@Override
				public void onADTick(long millisUntilFinished) {
				}
			});

		} catch (Exception e) {
			// Any exception in the steps above is reported as a failure, and the dialog is
			// dismissed if it is already showing.
			MMLog.e(MMLog.ALIMM_TAG, "gdt splash err" + e);
			sendReqFailAndClose(String.format("ad request Exception msg is %s", e.getMessage()));
		}
	}

	@Override
	public void requestTimeOut() {
		MMLog.e(MMLog.ALIMM_TAG, "gdt splash Time out");
		// This goes through this class's override, so the dialog is dismissed before the timeout
		// is reported.
		sendReqFailAndClose("ad request timeout");
	}

	@Override
	public void finish() {
		// finish stops the timer and closes the dialog but reports nothing.
		shoutdownTimer();
		MMLog.d(MMLog.ALIMM_TAG, "gdt finish");
		closeAd();
	}

	@Override
	public SDKEntity.Ration click() {
		return null;
	}

	/**
	 * 请求失败和关闭都用这个
	 *
	 */
	public void sendReqFailAndClose(String result)
	{
		// The dialog is dismissed first, then the superclass reports the failure or close.
		closeAd();
		super.sendReqFailAndClose(result);
	}

	/**
	 * 广告关闭
	 */
	public void sendAdClosed()
	{
		closeAd();
		super.sendAdClosed();
	}


	public void closeAd() {
		try {
			// If handle() returned before configCenter was set, this access throws and the catch
			// below only logs it.
			Activity splashActivity = configCenter.getActivity();
			// The dialog is dismissed only while its activity is still live and the dialog is
			// actually showing.
			if (splashActivity != null
					&& !(splashActivity.isFinishing())
					&& umWelcomeDialog != null && umWelcomeDialog.isShowing()) {
				umWelcomeDialog.dismiss();
			}
		} catch (Exception e) {
			MMLog.e(e, "");
		}
	}
}
