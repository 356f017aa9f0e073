/*
 * Requests native feed ads through BaiduNative and turns each NativeResponse into an MMUAdInfo
 * whose content map holds the fields the feed needs. Results reach the base class through
 * sendResult or sendResultWithFeedViewHeight. Each item gets an AdapterListener, which passes
 * impressions and clicks back to its NativeResponse and reports them. A timer starts once an
 * activity is found, and requestTimeOut reports failure. Optional RequestParameters can be
 * supplied through a config extra.
 */
package com.telnenor.natives.adapters.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.telnenor.adapters.MMUNativeAdapter;
import com.telnenor.config.MMUAdInfo;
import com.telnenor.config.MMUConfigInterface;
import com.telnenor.listener.MMUAdInfoOpenListener;
import com.telnenor.listener.MMUAdInfoStateReporter;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.telnenor.mobile.sdk.config.system.bridge.CMPluginBridge;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.taobao.newxp.network.SDKEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BaiduAdapter extends MMUNativeAdapter{
	/**
	 * A config extra stored under this key is used as the request parameters only if it is a
	 * RequestParameters instance.
	 */
	private final String REQUESTPARAMETERS_KEY="baidu_requestParameters";
	public BaiduAdapter(MMUConfigInterface configInterface,SDKEntity.Ration ration) {
		super(configInterface,ration);
	}

	@Override
	public void handle() {
		super.handle();
		try {
			Activity activity =configData.getActivity();
			if(activity == null){
				MMLog.e("activity is null!");
				return;
			}
			// With no activity, nothing is reported and no timer is started.
			startTimer();
			final JSONObject json = new JSONObject(getRation().netset);
			String placeId=json.getString("AdPlaceID");
			// A netset missing "AdPlaceID" or "AppID" throws into the catch below, which reports
			// the failure.
			AdView.setAppSid(activity, json.getString("AppID"));
			
			BaiduNative baidu=new BaiduNative(activity, placeId,
					new BaiduNative.BaiduNativeNetworkListener() {
				
						@Override
						public void onNativeLoad(List<NativeResponse> responses) {
							// One MMUAdInfo is built per response. click_url and rating are empty,
							// and click_type is always "10".
							List<MMUAdInfo> list = new ArrayList<MMUAdInfo>();
							for(NativeResponse bd:responses){
								MMUAdInfo mInfo = new MMUAdInfo();
								HashMap<String, Object> contentHashMap = new HashMap<String, Object>();
								// If a getter throws, the map keeps only the keys put so far and
								// the item is still added; e.g. a throw from getImageUrl leaves
								// title and sub_title but no img_url, icon_url, model_type or
								// common params.
								try {
									contentHashMap.put("ration_name", "百度");
									contentHashMap.put("title", bd.getTitle());
									contentHashMap.put("sub_title", bd.getDesc());
									contentHashMap.put("click_url", "");
									contentHashMap.put("click_type", "10");
									contentHashMap.put("rating", "");
									contentHashMap.put("img_url", bd.getImageUrl());
									contentHashMap.put("icon_url", bd.getIconUrl());
									contentHashMap.put("model_type", modelType);
									// The common params are merged last, so any key they share
									// with the entries above replaces that entry.
									contentHashMap.putAll(getCommonParam());

								} catch (Exception e) {
									MMLog.e(MMLog.ALIMM_TAG, "gdt fail error:" + e.getMessage());
								}

								mInfo.setStateReporter(new AdapterListener(bd));
								mInfo.rtid = modelType;
								mInfo.setContent(contentHashMap);
								mInfo.buildNetsetNode();
								list.add(mInfo);
							}
							
							MMLog.d(MMLog.ALIMM_TAG, "baidu request success");
							// A non-empty list is sent with the first item's "ration_netset" and
							// the value from getMMUConfigJSToolUrl; an empty list is still
							// reported as a success.
							if (list != null && list.size() > 0) {
								String viewHeight=CMPluginBridge.getMMUConfigJSToolUrl(configData);
								sendResultWithFeedViewHeight(configData.getActivity(), list, (String)list.get(0).getContentValue("ration_netset"), viewHeight);
							} else {
								sendResult(true, list, null);
							}
						
						}
						
						@Override
						public void onNativeFail(NativeErrorCode errorCode) {
							sendResult(false, null, String.format("ad request fail msg is %s", errorCode));
						}
					});
			Object params= configData.getExtra(REQUESTPARAMETERS_KEY);
			// Without a valid RequestParameters extra, the default request is made.
			if(params==null||!(params instanceof RequestParameters))
				baidu.makeRequest();
			else
				baidu.makeRequest((RequestParameters)params);
		} catch (Exception e) {
			e.printStackTrace();
			// Failures in setup or in the request call are reported with the exception message.
			sendResult(false, null, String.format("ad request Exception msg is %s", e.getMessage()));
		}
	}

	@Override
	public void requestTimeOut() {
		MMLog.e("baidu feed timeout");
		sendResult(false, null, "ad request timeout");
	}

	@Override
	public void finish() {
	}
	
	/**
	 * One listener per response. It keeps the attached view so that clicks can pass it to
	 * handleClick.
	 */
	private class AdapterListener implements MMUAdInfoStateReporter{

		NativeResponse nativeResponse;
		ViewGroup viewGroup;
		public AdapterListener(NativeResponse nResponse){
			this.nativeResponse=nResponse;
		}
		@Override
		public void onAttachAdView(ViewGroup adView) {
			this.viewGroup=adView;
			if(nativeResponse!=null)
				nativeResponse.recordImpression(adView);
			sendOnAttachAdView(getRation());
		}
		/**
		 * The click count is per ad: the first click reports 1, the second 2.
		 */
		private int clickNumber;
		@Override
		public void onClickAd(MMUAdInfoOpenListener listener) {
			if(nativeResponse!=null)
				nativeResponse.handleClick(viewGroup);
			clickNumber++;
			sendonClickAd(getRation(),clickNumber);
		}

		@Override
		public void onDestroy() {
			
		}
		
	}
	

}
