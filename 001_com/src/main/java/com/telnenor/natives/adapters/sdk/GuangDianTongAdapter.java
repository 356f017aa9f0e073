/*
 * Requests native feed ads through NativeAD and converts each NativeADDataRef into an MMUAdInfo
 * content map. The list is then reported through sendResult or sendResultWithFeedViewHeight. Each
 * item's AdapterListener passes impressions and clicks back to its data ref and reports them with
 * a per-ad click count. onNoAD, an exception or the timeout reports failure; onADError and
 * onADStatusChanged report nothing.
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
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.taobao.newxp.network.SDKEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GuangDianTongAdapter extends MMUNativeAdapter {

	/**
	 * A new NativeAD is created and stored on every handle() call.
	 */
	private NativeAD gdtnativead;

	public GuangDianTongAdapter(MMUConfigInterface configInterface, SDKEntity.Ration ration) {
		super(configInterface, ration);
	}

	@Override
	public void handle() {
		super.handle();
		// This check runs outside the try, so a null activity returns before any timer or report.
		Activity activity = configData.getActivity();
		if (activity == null) {
			MMLog.e("activity is null!");
			return;
		}
		try {
			JSONObject json = new JSONObject(getRation().netset);
			String appId = json.getString("appid");
			String pid = json.getString("pid");

			// The timer starts only after "appid" and "pid" are parsed; if either is missing, the
			// catch below reports the failure without a timer.
			startTimer();

			gdtnativead = new NativeAD(activity, appId, pid, new NativeAD.NativeAdListener() {

								@Override
								public void onADLoaded(List<NativeADDataRef> ads) {
									// Each data ref becomes one MMUAdInfo with fixed keys: empty
									// click_url and rating, and click_type "10".
									List<MMUAdInfo> list = new ArrayList<MMUAdInfo>();
									for (NativeADDataRef gdtd : ads) {
										MMUAdInfo mInfo = new MMUAdInfo();
										HashMap<String, Object> contentHashMap = new HashMap<String, Object>();
										// A throwing getter leaves a partial map that is still
										// added; e.g. if getImgUrl throws, there is no img_url,
										// icon_url, model_type or common params.
										try {
											contentHashMap.put("ration_name", "广点通");
											contentHashMap.put("title", gdtd.getTitle());
											contentHashMap.put("sub_title", gdtd.getDesc());
											contentHashMap.put("click_url", "");
											contentHashMap.put("click_type", "10");
											contentHashMap.put("rating", "");
											contentHashMap.put("img_url", gdtd.getImgUrl());
											contentHashMap.put("icon_url", gdtd.getIconUrl());
											contentHashMap.put("model_type", modelType);
											// The common params go in last and replace any entry
											// above that has the same key.
											contentHashMap.putAll(getCommonParam());

										} catch (Exception e) {
											MMLog.e(MMLog.ALIMM_TAG, "gdt fail error:" + e.getMessage());
										}

										mInfo.setStateReporter(new AdapterListener(gdtd));
										mInfo.rtid = modelType;
										mInfo.setContent(contentHashMap);
										mInfo.buildNetsetNode();
										list.add(mInfo);
									}

									MMLog.d(MMLog.ALIMM_TAG, "gdt request success");
									// A non-empty list carries the first item's "ration_netset"
									// and the config JS tool value; an empty list is reported as a
									// successful empty result.
									if (list != null && list.size() > 0) {
										String viewHeight = CMPluginBridge
												.getMMUConfigJSToolUrl(configData);
										sendResultWithFeedViewHeight(
												configData.getActivity(),
												list,
												(String) list.get(0).getContentValue(
														"ration_netset"), viewHeight);
									} else {
										sendResult(true, list, null);
									}

								}

								// Reports nothing, so this error alone does not end the request.
								@Override
								public void onADError(NativeADDataRef ad, int errorCode) {
									
								}

								@Override
								public void onADStatusChanged(NativeADDataRef ad) {
								}

								@Override
								public void onNoAD(int errorCode) {

									// The code is passed on in the message, e.g. 3001 gives "ad
									// request fail code is 3001".
									MMLog.e(MMLog.ALIMM_TAG, "gdt request fail ,errorCode is" + errorCode);
									sendResult(false, null,
											String.format("ad request fail code is %s", errorCode));
								}
							});
			// reqAD is the inherited value handed to loadAD as the request argument.
			gdtnativead.loadAD(reqAD);
		} catch (Exception e) {
			MMLog.e(MMLog.ALIMM_TAG, "gdt fail error:" + e.getMessage());
			sendResult(false, null, String
					.format("ad request Exception msg is %s", e.getMessage()));
		}
	}

	@Override
	public void requestTimeOut() {
		MMLog.e(MMLog.ALIMM_TAG, "gdt requestTimeOut");
		// Reports the timeout as a failed request with a fixed message.
		sendResult(false, null, "ad request timeout");
	}

	@Override
	public void finish() {
		// finish only logs; there is no timer stop or release here.
		MMLog.d(MMLog.ALIMM_TAG, "gdt finished");
	}
	
	@Override
	public void clearCache() {
		super.clearCache();
	}
	
	/**
	 * One listener per data ref. It holds the view from onAttachAdView so that onClicked gets the
	 * same view.
	 */
	private class AdapterListener implements MMUAdInfoStateReporter{

		NativeADDataRef ref;
		private int clickNumber;
		public AdapterListener(NativeADDataRef ref){
			this.ref=ref;
		}
		private ViewGroup view;
		@Override
		public void onAttachAdView(ViewGroup adView) {
			this.view=adView;
			ref.onExposured(view);
			sendOnAttachAdView(getRation());
		}

		@Override
		public void onClickAd(MMUAdInfoOpenListener listener) {
			// view is still null if a click arrives before onAttachAdView.
			ref.onClicked(view);
			clickNumber++;
			sendonClickAd(getRation(), clickNumber);
		}

		@Override
		public void onDestroy() {
		}
		
	}
}
