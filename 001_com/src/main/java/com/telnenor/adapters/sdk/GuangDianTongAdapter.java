/*
 * Loads a banner from the com.qq.e SDK through the MMU banner adapter. handle() rejects the larger
 * and medium banner sizes, reads "appid" and "pid" from the ration's netset, creates a BannerView
 * with a refresh value of 0 and starts loading it. It then adds the banner, centered, to the host
 * view with a size taken from mmuSize. The listener reports success on onADReceiv and failure on
 * onNoAD; the other callbacks do nothing. clearCache() tears the banner down before the base
 * cleanup.
 */
package com.telnenor.adapters.sdk;

import android.app.Activity;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.telnenor.adapters.MMUBannerAdapter;
import com.telnenor.config.MMUConfigInterface;
import com.telnenor.config.MMUSize;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.telnenor.mobile.sdk.config.system.bridge.CMPluginBridge;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.cfg.SDKSrcConfig;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class GuangDianTongAdapter extends MMUBannerAdapter {

	/**
	 * Created in handle(); it is still null when the timeout or an early exception is reported, so
	 * sendResult can receive null.
	 */
	private BannerView banner;
	/**
	 * Pixel sizes, or WRAP_CONTENT, stored as doubles and cast back to int for the layout params.
	 */
	private double px320;
	private double px50;

	public GuangDianTongAdapter(MMUConfigInterface interfaces, SDKEntity.Ration r) {
		super(interfaces, r);
	}

	@Override
	public void requestTimeOut() {
		MMLog.e(MMLog.ALIMM_TAG + "gdt requestTimeOut");
		sendResult(false, banner, "ad request timeout");
	}

	@Override
	public SDKEntity.Ration click() {
		// Unlike the interstitial adapters shown here, this returns the current ration.
		return getRation();
	}

	@Override
	public void finish() {
		MMLog.d(MMLog.ALIMM_TAG + "GuangDianTong finish");
	}
	
	@Override
	public void clearCache() {
		// Views are removed, the banner is destroyed, and the field is cleared, so a second
		// clearCache skips this block.
		if(banner!=null){
			banner.removeAllViews();
			banner.destroy();
			banner=null;
		}
		super.clearCache();
	}
	
	/**
     * ：请求广告
     */
	 @Override
     public void handle() {
		 MMLog.d(MMLog.ALIMM_TAG + "GuangDianTong handle");
		 try {
             super.handle();
         } catch (NullPointerException e) {
         	return;
         }
         Activity activity = configCenter.getActivity();
         if (activity == null) {
              sendResult(false, null, "activity is null");
         } else {
             try {
                 // 开始计时任务
             	startTimer();
             	// These two sizes fail at once with "not support size", after the timer starts but
             	// before parsing or creating a banner.
             	if (mmuSize == MMUSize.MMULargerBanner || mmuSize == MMUSize.MMUMediumBanner) {
             		String outError = "not support size";
             		sendResult(false, null, String.format("ad request Exception msg is %s", outError));
                 	return;
             	}
             	
             	JSONObject object = new JSONObject(getRation().netset);
             	String AppId = object.getString("appid");
             	String AdPlaceId = object.getString("pid");
             	
             	// The source tag is set before the BannerView is constructed.
             	SDKSrcConfig.setSdkSrc("ADSMOGO");;
             	banner = new BannerView(activity, ADSize.BANNER, AppId, AdPlaceId);
             	// The listener below is attached before loadAD() starts the request.
             	banner.setRefresh(0);
             	banner.setADListener(new BannerADListener() {

					@Override
					public void onADClicked() {
						
					}

					@Override
					public void onADClosed() {
						
					}

					@Override
					public void onADCloseOverlay() {
						
					}

					@Override
					public void onADExposure() {
						
					}

					@Override
					public void onADLeftApplication() {
					}

					@Override
					public void onADOpenOverlay() {
						
					}

					@Override
					public void onADReceiv() {
						MMLog.i(MMLog.ALIMM_TAG, "gdt Succeed");
						sendResult(true, banner, null);
					}

					@Override
					public void onNoAD(int code) {
						MMLog.e(MMLog.ALIMM_TAG, "gdt fail code:" + code);
						sendResult(false, banner, String.format("ad request fail code is %s", code));
					}
				});
             	// Loading starts before the view is added to the host.
             	banner.loadAD();
             	
             	
             	// Example: MMUAutomaticScreen gives WRAP_CONTENT (-2) for both sides. Every other
             	// allowed size gives 320x50 dip in pixels, for example 640x100 at density 2.0.
             	if(mmuSize == MMUSize.MMUAutomaticScreen) {
                	px320 = LayoutParams.WRAP_CONTENT;
                	px50 = LayoutParams.WRAP_CONTENT;
                } else {
                	if (mmuSize == MMUSize.MMUBanner) {
                		px320 = (int) CMPluginBridge.dipToPixels(320.0F);
                		px50 = (int) CMPluginBridge.dipToPixels(50.0F);
                	} else {
                		px320 = (int) CMPluginBridge.dipToPixels(320.0F);
                		px50 = (int) CMPluginBridge.dipToPixels(50.0F);
                	}
                }
             	
             	RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams((int) px320,
            			(int) px50);
            	// 居中
            	
            	bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            	mMUConfigInterface.addMogoView(banner, bannerParams);
         	
             } 
             catch (Exception e) {
            	 MMLog.e(MMLog.ALIMM_TAG + "gdt fail error:" + e.getMessage());
            	 // banner can still be null here if the exception came before it was created.
            	 sendResult(false, banner, String.format("ad request Exception msg is %s", e.getMessage()));
			}
         }
      }
	
}
