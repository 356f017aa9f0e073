/*
 * Shows a Baidu splash ad inside a full-screen dialog for the MMU splash flow. handle() resolves
 * the config interface from its reference and the WelcomeProperties config center, starts the
 * splash timer and validates "AppID" and "AdPlaceID" from the ration's netset. It then builds a
 * dialog whose content is either the custom welcome container or a bare RelativeLayout, shows it,
 * and hands the ad container to a new SplashAd. The listener maps present, failure, dismissal and
 * click to the base class reports. Failure, timeout, finish and dismissal all go through
 * closeAd(), which dismisses the dialog and clears its reference.
 */
package com.telnenor.adapters.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.telnenor.adapters.MMUSplashAdapter;
import com.telnenor.config.MMUConfigInterface;
import com.telnenor.mobile.sdk.config.WelcomeProperties;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class BaiduSplashAdapter extends MMUSplashAdapter {
	
	private String AdPlaceID;
	
	/**
	 * Set in handle(); closeAd() reads it, so a closeAd() before handle() throws on the null and
	 * ends in its catch.
	 */
	private WelcomeProperties configCenter;
	
	private MMUConfigInterface mMUConfigInterface;
	
	/**
	 * Created anew on each handle() call that gets past key validation; only closeAd() dismisses
	 * it.
	 */
	private Dialog umWelcomeDialog;
	

	public BaiduSplashAdapter(MMUConfigInterface interfaces, SDKEntity.Ration r) {
		super(interfaces, r);
	}

	@Override
	public void requestTimeOut() {
		MMLog.e(MMLog.ALIMM_TAG, "baidu splash Time out");
		sendReqFailAndClose("ad request timeout");
	}

	@Override
	public SDKEntity.Ration click() {
		return null;
	}

	@Override
	public void finish() {
		MMLog.d(MMLog.ALIMM_TAG, "baidu splash finish");
		// The timer is shut down first, then the dialog is dismissed.
		shoutdownTimer();
		closeAd();
	}
	
	/**
     * 请求失败后 需要执行的逻辑，主要用于回调
     * @param reason
     */
	@Override
    public void sendReqFailAndClose(String reason) {
        // The dialog is dismissed before the base failure callback is sent.
        closeAd();
        super.sendReqFailAndClose(reason);
    }
	
	/**
     * 关闭广告视图
     */
    private void closeAd() {
            // Dismissal is skipped when the activity is gone, leaving the dialog reference set; a
            // finishing activity still has its dialog dismissed.
            try {
                    Activity activity  = configCenter.getActivity();
                    if (activity == null)
                            return;
                    // A dialog that is not showing, for example because show() failed with
                    // BadTokenException, is not dismissed and its reference stays set.
                    if (umWelcomeDialog != null && umWelcomeDialog.isShowing()) {
                            umWelcomeDialog.dismiss();
                            umWelcomeDialog = null;
                    }
            } catch (Exception e) {
                    MMLog.e(e, "");
            }
    }
	
    /**
     * 请求广告
     */
	@Override
    public void handle() {
		MMLog.d(MMLog.ALIMM_TAG, "baidu splash handle");
		// When the reference, the config center or the activity is null, handle() returns with no
		// result sent.
		mMUConfigInterface = mMUConfigInterfaceReference.get();
		if (null != mMUConfigInterface) {
			configCenter = (WelcomeProperties) mMUConfigInterface.getMMUConfigCenter();
			if (null  != configCenter) {
				final Activity activity = configCenter.getActivity();
		        if (activity != null) {
		            try {
		            	startSplashTimer();
		                
		            	String appid = null;
						JSONObject object = new JSONObject(getRation().netset);
		            	appid = object.getString("AppID");
		            	AdPlaceID = object.getString("AdPlaceID");
						// A missing key throws JSONException and is handled by the catch below; an
						// empty string fails this check. In both cases failure is reported and
						// handle() returns before any dialog exists.
						if (TextUtils.isEmpty(AdPlaceID) || TextUtils.isEmpty(appid)) {
		            		sendReqFailAndClose(String.format("ad request fail msg is %s", "baidu key is error"));
		            		return;
		            	}
						SplashAd.setAppSid(activity, appid);
		            } catch (Exception e) {
		                MMLog.e(MMLog.ALIMM_TAG, "baidu splash err" + e);
		                sendReqFailAndClose(String.format("ad request Exception msg is %s", e.getMessage()));
		                return;
		            }
		            SplashAdListener splashListener = new SplashAdListener() {

		        		public void onAdPresent() {
		        			MMLog.e(MMLog.ALIMM_TAG, "baidu splash onAdPresent");
		        			// Presentation counts as both the request success and the show.
		        			sendRequestSuccess(null);
		        			sendAdShow();
		        		}

		        		public void onAdFailed(String reason) {
		        			MMLog.e(MMLog.ALIMM_TAG, "baidu splash onAdFailed:  " + reason);
		        			sendReqFailAndClose(String.format("ad request fail msg is %s", reason));
		        		}
		        		
		        		public void onAdDismissed() {
		        			MMLog.e(MMLog.ALIMM_TAG, "baidu splash onAdDismissed");
		        			// The dialog is closed before the close is reported.
		        			closeAd();
		        			sendAdClosed();
		        		}
		        		
		        		@Override
		        		public void onAdClick() {
		        			MMLog.e(MMLog.ALIMM_TAG, "baidu splash onAdClick");
		        			sendAdClicked(getRation());
		        		}
		        	};
		        	
		        	//init dialog
					umWelcomeDialog = new Dialog(activity, configCenter.getStyle()) {
						// Returning true consumes every key-down event, back included, so key
						// presses skip the dialog's default handling.
						@Override
						public boolean onKeyDown(int keyCode, KeyEvent event) {
			        		return true;
						}
			        };
			        umWelcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        ViewGroup contentView = null;
			        ViewGroup adContainer = null;
			        contentView = configCenter.getWelcomeContainer();
			        // Without a custom welcome view a bare RelativeLayout becomes both content and
			        // ad container; otherwise the container is looked up by the
			        // "telnenor_layout_iv" id.
			        if (contentView == null) {
			        	adContainer = new RelativeLayout(activity);
			        	contentView = adContainer;
			        } else {
			        	// The welcome layout must contain a view with this id in the app's
			        	// package, and the cast expects it to be a ViewGroup.
			        	adContainer = (ViewGroup) contentView.findViewById(activity.getResources().getIdentifier("telnenor_layout_iv", "id", activity.getPackageName()));
			        }
			        try {
						// A failure to set the content is only logged; the dialog is still shown
						// and the ad still requested.
						umWelcomeDialog.setContentView(contentView);
			        } catch (Exception e) {
			        	MMLog.e("can't open welcome with customer viewgroup.", e);
			        }
			        try {
			        	// BadTokenException comes from a window whose activity is gone; it is
			        	// logged and the SplashAd is still created.
			        	umWelcomeDialog.show();
			        } catch (WindowManager.BadTokenException e) {
			        	MMLog.e("can`t open welcome ads,the parent activity has finished.", e);
			        }
			        // The SplashAd instance is not stored; its results reach the listener built
			        // above.
			        new SplashAd(activity, adContainer, splashListener, AdPlaceID, true);
		        } 
			}
		}
    }
    
	
	
}
