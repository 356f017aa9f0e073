/*
 * Serves a Baidu banner through the MMU banner adapter by acting as the AdViewListener of a Baidu
 * AdService. handle() parses "AppID" and "AdPlaceID" from the ration's netset, builds an invisible
 * RelativeLayout for the AdService to fill, and adds that layout to the host view with sizes
 * chosen from mmuSize and screen orientation. The SDK callbacks then decide the outcome: onAdShow
 * makes the layout visible and reports success, onAdFailed and requestTimeOut report failure, and
 * onAdClick forwards the ration to the core listener. clearCache() destroys the AdService before
 * the base cleanup.
 */
package com.telnenor.adapters.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.telnenor.adapters.MMUBannerAdapter;
import com.telnenor.config.MMUConfigInterface;
import com.telnenor.config.MMUSize;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.telnenor.mobile.sdk.config.system.bridge.CMPluginBridge;
import com.baidu.mobads.AdService;
import com.baidu.mobads.AdSize;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class BaiduJsonAdapter extends MMUBannerAdapter implements AdViewListener {
	AdView adView;
	/**
	 * Container handed to the AdService; it stays INVISIBLE from creation in handle() until
	 * onAdShow.
	 */
	private RelativeLayout adViewrelativeLayout;
	/**
	 * Kept so clearCache() can destroy it; null before handle() and after a successful
	 * clearCache().
	 */
	AdService mAdService;
	
	private String AdPlaceID;

	public BaiduJsonAdapter(MMUConfigInterface interfaces, SDKEntity.Ration r) {
		super(interfaces, r);
	}

	@Override
	public void requestTimeOut() {
		MMLog.e(MMLog.ALIMM_TAG + "Baidu Time out");
		// The timer starts before the layout is created, so this can report a null layout.
		sendResult(false, adViewrelativeLayout, "ad request timeout");
	}

	@Override
	public void onAdClick(JSONObject object) {
		if(mmuBaseCoreListener!=null){
			mmuBaseCoreListener.onClick(getRation());
		}
	}

	@Override
	public void onAdFailed(String reason) {
		MMLog.e(MMLog.ALIMM_TAG + "Baidu Fail msg is " + reason);
		Activity activity = configCenter.getActivity();
	    // The failure is reported only while the activity exists and is not finishing; otherwise
	    // it is only logged.
	    if (activity != null) {
	    	if (!activity.isFinishing()) {
	    		sendResult(false, adViewrelativeLayout, String.format("ad request fail msg is %s", reason));
        	}
        }
	}

	@Override
	public void onAdReady(AdView view) {
		
	}

	@Override
	public void onAdShow(JSONObject object) {
		MMLog.d(MMLog.ALIMM_TAG + "Baidu Success");
		
		Activity activity = configCenter.getActivity();
        if (activity != null) {
        	if (!activity.isFinishing()) {
        		// The layout is made visible before success is reported, so the view passed to
        		// sendResult is already shown.
        		if(adViewrelativeLayout!=null)
        			adViewrelativeLayout.setVisibility(View.VISIBLE);
        		sendResult(true, adViewrelativeLayout, null);
        	}
        }
	}

	@Override
	public void onAdSwitch() {
		
	}

	@Override
	public void onAdClose(JSONObject object) {
		
	}

	@Override
	public SDKEntity.Ration click() {
		return null;
	}

	@Override
	public void finish() {
	}
	
	@Override
	public void clearCache() {

		// An exception from destroy() is caught so that super.clearCache() below still runs.
		try{
			if(mAdService!=null){
			mAdService.destroy();
			mAdService=null;
			}
		}
		catch(Exception e){
			if(adView!=null){
				adView=null;
			}
			
		}
		super.clearCache();
		MMLog.d(MMLog.ALIMM_TAG + "BaiDu Finished");
	}
	
	@Override
    public void handle() {
		MMLog.i(MMLog.ALIMM_TAG + "baidu handle");
		try {
            super.handle();
        } catch (NullPointerException e) {
        	return;
        }
        final Activity activity = configCenter.getActivity();
        if (activity == null) {
             sendResult(false, null, "activity is null");;
        } else {
            try {
            	startTimer();
            	JSONObject object = new JSONObject(getRation().netset);
            	AdPlaceID = object.getString("AdPlaceID");
            	AdView.setAppSid(activity, object.getString("AppID"));
            	adViewrelativeLayout = new RelativeLayout(activity);
            	// width and height are dip values; the pixel results are used only where
            	// fixed-size params are built.
            	int adWidth = (int) CMPluginBridge.dipToPixels(width);
    			int adHeight = (int) CMPluginBridge.dipToPixels(height);
            	RelativeLayout.LayoutParams params = null;
            	RelativeLayout.LayoutParams autoParams = null;
            	// For MMUAutomaticScreen in landscape, the ad is adWidth x adHeight inside a
            	// wrap-content container; in portrait, both are full width with wrap-content
            	// height; any other size uses the fixed ad size and a wrap-content container.
            	if (mmuSize == MMUSize.MMUAutomaticScreen) {
            		if (!CMPluginBridge.isScreenPortrait()) {
            			params = new RelativeLayout.LayoutParams(adWidth, adHeight);
            			autoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            		} else {
            			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            			autoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            		}
            	} else {
            		params = new RelativeLayout.LayoutParams(adWidth, adHeight);
            		autoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            	}
            	// -1 is RelativeLayout.TRUE, so both the ad and the container are centered in
            	// their parents.
            	params.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
            	autoParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
            	// The AdService gets the container, the ad params and this listener, so the SDK
            	// callbacks arrive at the methods above.
            	mAdService = new AdService(activity, adViewrelativeLayout, params, this, AdSize.Banner, AdPlaceID);

            	adViewrelativeLayout.setVisibility(View.INVISIBLE);
            	// autoParams size the container inside the host view, while params size the ad
            	// inside the container.
            	mMUConfigInterface.addMogoView(adViewrelativeLayout, autoParams);
            } catch (Exception e) {
				MMLog.e(MMLog.ALIMM_TAG + "Bidu fail");
				sendResult(false, null, String.format("ad request Exception msg is %s", e.getMessage()));
			}
        }
    }
}
