/*
 * Shows a full-screen splash ad over the activity's content view and drives its lifetime with one
 * Handler whose message codes overlap in meaning. The code equal to perShowTime switches to the
 * next picture, 0 ends the ad, -1 dismisses it with nothing shown, and any other positive code is
 * the number of seconds left. open shows the ad already cached in AdInfoStore and starts a network
 * fetch that refreshes the store and preloads images for later opens. The countdown starts once
 * the first picture loads. When it ends, the show count is saved and sent with the click count to
 * the stats endpoint, whose reply either resets the counters or drops the ad.
 */
package com.dalsaria.ad.type;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalsaria.ad.AdHttpClient;
import com.dalsaria.ad.AdInfoStore;
import com.dalsaria.ad.AdSessionController;
import com.dalsaria.ad.core.RequestSigner;
import com.dalsaria.ad.callback.ApiCallback;
import com.dalsaria.ad.callback.ImageCallback;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.listener.AdListener;
import com.dalsaria.ad.listener.AdVisibleListener;
import com.dalsaria.ad.url.ApiUrls;
import com.dalsaria.ad.utils.IntentUtils;
import com.dalsaria.ad.utils.Logger;
import com.dalsaria.ad.view.SplashAdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SplashAd extends BaseAd implements AdVisibleListener{
	public static final int NO_ADD_MESSAGE = -1;
	/**
	 * Seconds of countdown; open replaces it with the entity's seconds.
	 */
	public int showTime = 6;
	/**
	 * Index of the next picture in mAdimageurl; it is only ever incremented, never reset.
	 */
	public int picIndex = 0;
	Activity activity;
	SplashAdView adView;

	String adId;

	/**
	 * Stays 0 until the first picture appears, so the key listener's 1.5-second guard lets keys
	 * through before then.
	 */
	long showStartTime;
	AdListener listener;
	ViewGroup container;

	/**
	 * Any visibility change takes focus back so key events keep reaching adView's key listener.
	 */
	@Override
	public void onVisibleListener(View view, int visibility) {

		Logger.info("visibility :" + visibility);

		if (adView != null) {
			adView.setFocusable(true);
			adView.requestFocus();
		}
	}

	public SplashAd(Activity activity) {
		super(activity);
		this.activity = activity;
		container = (ViewGroup) this.activity
				.findViewById(android.R.id.content);

	}

	private SplashAd() {

	}

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * the SplashAd. Example: 6 seconds and three images give perShowTime 2000. Ticks 6 down to 1
	 * update the label each second. Message 2000 at 2 s and 4 s loads pictures 2 and 3; at 6 s it
	 * finds picIndex equal to picNum and does nothing, and tick 0 closes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (adView == null) {
				return;
			}
			adView.setFocusable(true);
			adView.requestFocus();
			int what = msg.what;
			AdInfoEntity entity = AdInfoStore.getInstance(activity).getAd(adId);
			// The picture switch also requires the URL list to still hold an entry at picIndex,
			// and then reschedules itself.
			if (entity != null && what == perShowTime && picIndex != picNum && !TextUtils.isEmpty(mAdimageurl) && mAdimageurl.split(",").length > picIndex) {
				loadImage(entity, mAdimageurl.split(",")[picIndex++]);
				handler.sendEmptyMessageDelayed(perShowTime, perShowTime);
			} else if (what == perShowTime && picIndex == picNum) {
				// every picture has been shown; nothing to switch
			} else if (isShowing && what > 0) {
				adView.setText(what);
				Logger.info("time:" + what);

				// Each positive tick schedules the next lower one a second later, so the chain
				// ends at 0.
				handler.sendEmptyMessageDelayed(what - 1, 1000);
			} else if (what == 0) {
				if (adView != null) {
					adView.setFocusable(false);
					adView.clearFocus();
				}
				// Once isShowing is false, a positive tick still queued matches no branch, so a
				// countdown cut short by a key press sending 0 stops here.
				isShowing = false;
				if (listener != null) {
					listener.onAdCloseed();
				}
				if (entity != null && entity.getIsopenadmaster() == 1) {
					AdHttpClient.getInstance(activity)
							.reportMonitor(1,
									2,
									entity.getAdmasterurl());
				}
				if (entity != null && entity.getIsopenmiaozheng() == 1) {
					AdHttpClient.getInstance(activity)
							.reportMonitor(1,
									1,
									entity.getMiaozhengurl());
				}
				if (isAutoRemove) {
					close();
				}
				// The show is counted and saved before postDatatoNet, which reads the entity back
				// from the store by adId.
				if (entity != null) {
					entity.setShowTimes(entity.getShowTimes() + 1);
					AdInfoStore.getInstance(activity).save(entity);
					postDatatoNet();
				}

			} else if (what == NO_ADD_MESSAGE) {

				// The -1 path: nothing is shown, so focus is released and the view is closed
				// whatever isAutoRemove says.
				if (adView != null) {
					adView.setFocusable(false);
					adView.clearFocus();
				}
				close();
			}

		};
	};

	public void open() {
		open(true);
	}

	/**
	 * isAutoRemove decides whether the view is removed automatically when the countdown reaches 0.
	 */
	public void open(boolean isAutoRemove) {
		this.isAutoRemove = isAutoRemove;
		adView = new SplashAdView(activity);
		adView.setVisibleListener(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		adView.setLayoutParams(lp);
		container.addView(adView);
		// Blocking descendants keeps focus on adView itself, where the key listener below is
		// attached.
		adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		adView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// keys are swallowed during the first 1.5 seconds of the ad
				if (System.currentTimeMillis() - showStartTime < 1500) {
					return true;
				}
				// Enter and D-pad center run the same click path; these and Back are always
				// consumed, and only other keys pass through.
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					if (listener != null) {
						if (!TextUtils.isEmpty(adId)) {
							// Acts on key release only. The listener gets the click parameters
							// when clickable is 1. Monitor reports, the click count and the early
							// end only happen when IntentUtils.canLaunch accepts those parameters.
							if (event.getAction() == KeyEvent.ACTION_UP) {
								AdInfoEntity entity = AdInfoStore.getInstance(
										activity).getAd(adId);
								if (entity != null
										&& entity.getClickable() == 1) {
									if (!TextUtils.isEmpty(entity
											.getClickparams())) {
										listener.onAdOkPressed(entity
												.getClickparams());
									}
									if (IntentUtils.canLaunch(activity, entity
											.getClickparams())) {
										if (entity.getIsopenadmaster() == 1) {
											AdHttpClient
													.getInstance(activity)
													.reportMonitor(
															2,
															2,
															entity.getAdmasterclickurl());
										}
										if (entity.getIsopenmiaozheng() == 1) {
											AdHttpClient
													.getInstance(activity)
													.reportMonitor(
															2,
															1,
															entity.getMiaozhengclickurl());
										}
										entity.setClicktimes(entity
												.getClicktimes() + 1);
										AdInfoStore.getInstance(activity).save(
												entity);
										// Removing the view and sending 0 ends the ad at once
										// instead of waiting for the countdown.
										container.removeView(adView);
										handler.sendEmptyMessage(0);

									}

								}
							}

						}
					}
					return true;
				case KeyEvent.KEYCODE_BACK:
					if (listener != null) {
						// Back is only forwarded; the handler is not told, so the countdown keeps
						// running.
						if (event.getAction() == KeyEvent.ACTION_UP) {
							listener.onAdBackPressed();

						}
					}
					return true;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if (listener != null) {
						if (!TextUtils.isEmpty(adId)) {
							if (event.getAction() == KeyEvent.ACTION_UP) {
								AdInfoEntity entity = AdInfoStore.getInstance(
										activity).getAd(adId);
								if (entity != null
										&& entity.getClickable() == 1) {
									if (!TextUtils.isEmpty(entity
											.getClickparams())) {
										listener.onAdOkPressed(entity
												.getClickparams());
									}
									if (IntentUtils.canLaunch(activity, entity
											.getClickparams())) {
										if (entity.getIsopenadmaster() == 1) {
											AdHttpClient
													.getInstance(activity)
													.reportMonitor(
															2,
															2,
															entity.getAdmasterclickurl());
										}
										if (entity.getIsopenmiaozheng() == 1) {
											AdHttpClient
													.getInstance(activity)
													.reportMonitor(
															2,
															1,
															entity.getMiaozhengclickurl());
										}
										entity.setClicktimes(entity
												.getClicktimes() + 1);
										AdInfoStore.getInstance(activity).save(
												entity);
										container.removeView(adView);
										handler.sendEmptyMessage(0);

									}

								}
							}

						}
					}
					return true;
				default:
					break;
				}
				return false;
			}
		});
		// The ad shown now comes from the store. The fetch started next only refreshes the store
		// and preloads images.
		final AdInfoEntity entity = AdInfoStore.getInstance(activity)
				.getCurrentAd();
		getJsonFromNet();
		if (entity != null) {
			adView.setCloseVisible(entity.getIscloseadtag() == 1 ? true : false);
			adId = entity.getAdId();
			showTime = entity.getSeconds();
			mAdimageurl = entity.getAdImageUrl();
			// split always returns at least one element, so picNum is at least 1 and the division
			// is safe. For example, 5 seconds over 3 images gives 5000 / 3 = 1666 ms per picture.
			picNum = mAdimageurl.split(",").length;
			perShowTime = showTime * 1000 / picNum;
			Logger.info("picNum:" + picNum + ",perShowTime:" + perShowTime);
			// With picNum at least 1, the else branch runs only when an earlier open on this
			// object already advanced picIndex.
			if (picNum > picIndex) {
				loadImage(entity, mAdimageurl.split(",")[picIndex++]);
			} else {
				handler.sendEmptyMessage(NO_ADD_MESSAGE);
				if (listener != null) {
					listener.onAdOpened(false);
				}
			}
		} else {
			handler.sendEmptyMessage(NO_ADD_MESSAGE);
			if (listener != null) {
				listener.onAdOpened(false);
			}
		}
	}

	/**
	 * Only the first success starts the show: it sets isShowing, stamps showStartTime, sends the
	 * first tick and schedules the first picture switch. Later pictures only refocus the view. A
	 * failure before the show removes the ad from the store and dismisses it; a failure after that
	 * is ignored.
	 */
	final void loadImage(final AdInfoEntity entity, String url) {
		Logger.debug("url:" + url);

		AdSessionController.getInstance(activity).loadImage(adView.imageView,
				url, new ImageCallback() {

					@Override
					public void onFail(int errorCode, String errorMsg) {
						if (!isShowing) {
							if (listener != null)
								listener.onAdError(errorCode, errorMsg);
							AdInfoStore.getInstance(activity).remove(entity);
							handler.sendEmptyMessage(NO_ADD_MESSAGE);
							if (listener != null)
								listener.onAdOpened(false);
						}
					}

					@Override
					public void onImageSuccess(String url, ImageView imageView,
							Bitmap bitmap) {
						if (!isShowing) {
							isShowing = true;
							showStartTime = System.currentTimeMillis();
							handler.sendEmptyMessage(showTime);
							handler.sendEmptyMessageDelayed(perShowTime,
									perShowTime);
							if (listener != null) {

								listener.onAdOpened(true);
							}
						}
						if (adView != null) {
							adView.setFocusable(true);
							adView.requestFocus();
						}

					}
				});
	}

	/**
	 * Runs from tick 0 only when isAutoRemove is set, and always on the -1 path.
	 */
	@Override
	void close() {
		container.removeView(adView);
		adView.clear();
		AdSessionController.getInstance(activity).release();
	}


	/**
	 * Besides returning the flag, it requests focus for adView as a side effect.
	 */
	public boolean isShowing() {
		if (adView != null) {
			adView.setFocusable(true);
			adView.requestFocus();
		}
		return isShowing;
	}

	public void setmListener(AdListener mListener) {
		this.listener = mListener;
	}

	public String mAdimageurl;
	public int perShowTime;
	public int picNum;
	/**
	 * Requests ads of type 1 with the common parameters, signed. Each returned ad updates the
	 * stored entity with the same adid, or a new one, so existing show and click counts carry
	 * over. Its images are then preloaded.
	 */
	@Override
	public void getJsonFromNet() {
		Map<String, String> params = new HashMap<String, String>();
		AdHttpClient.getInstance(activity).addCommonParams(params);
		params.put("adtype", "1");
		AdHttpClient.getInstance(activity)
				.post(ApiUrls.ADS, RequestSigner.sign(params), new ApiCallback() {
					@Override
					public void onFail(int errorCode, String errorMsg) {
						if (errorCode==2) {
							// The store is cleared only for code 2 with exactly this message;
							// other errors just reach the listener.
							if (!TextUtils.isEmpty(errorMsg)&&"appkey not exist".equals(errorMsg)) {
								AdInfoStore.getInstance(activity).clear();
							}
						}
						
						Logger.info("onfail: code:" + errorCode + ",msg:"
								+ errorMsg);
						if (listener != null) {
							listener.onAdError(errorCode, errorMsg);
						}

					}

					@Override
					public void onSuccess(String tag, String response) {

						Logger.info("rawJson:" + response);
						try {
							JSONObject obj = new JSONObject(response);
							JSONArray adsArray = obj.optJSONArray("ads");
							for (int i = 0; adsArray != null && i < adsArray.length(); i++) {
								JSONObject subobj = (JSONObject) adsArray
										.get(i);
								String id = subobj.optString("adid");
								AdInfoEntity entity = AdInfoStore.getInstance(
										activity).getAd(id);
								if (entity == null) {
									entity = new AdInfoEntity();

								}

								entity.setAdId(id);
								Logger.info("adid:"+ id);								
								JSONArray adimageArray = subobj.optJSONArray("adimageurl");
								StringBuffer sb = new StringBuffer();
								// Image URLs are joined with commas, so ["a.jpg","b.jpg"] gives
								// "a.jpg,b.jpg", which open splits back into pictures. A missing
								// or empty array gives "".
								if (adimageArray!=null&&adimageArray.length()>0) {
									for (int j = 0; j < adimageArray.length(); j++) {
										sb.append((String)adimageArray.get(j));
										if ((j+1)!=adimageArray.length()) {
											sb.append(",");
										}
									}
								}
								entity.setAdImageUrl(TextUtils.isEmpty(sb.toString())?"":sb.toString());
								entity.setSeconds(subobj.optInt("seconds"));
								entity.setAdmasterurl(subobj
										.optString("admasterurl"));
								entity.setType(1);
								// The close-tag flag is read from the isshowad key.
								entity.setIscloseadtag(subobj
										.optInt("isshowad"));
								entity.setMd5(subobj.optString("md5"));
								entity.setOpendate(subobj.optString("opendate"));
								entity.setClosedate(subobj
										.optString("closedate"));
								entity.setCtime(System.currentTimeMillis() + "");
								entity.setAdmasterclickurl(subobj
										.optString("admasterclickurl"));
								entity.setClickable(subobj.optInt("clickable"));
								entity.setIsopenadmaster(subobj.optInt("isopenadmaster"));
								entity.setClickparams(subobj.optString("clickparams"));
								entity.setMiaozhengurl(subobj.optString("miaozhengurl"));
								entity.setMiaozhengclickurl(subobj.optString("miaozhengclickurl"));
								entity.setIsopenmiaozheng(subobj
										.optInt("isopenmiaozheng"));
								AdInfoStore.getInstance(activity).save(entity);
								AdSessionController.getInstance(activity)
										.preload(activity, entity.getAdId());

							}

						} catch (JSONException e) {
							// A parse error reports code 10003; ads saved before it stay in the
							// store.
							if (listener != null) {
								listener.onAdError(10003,
										e.getMessage());
							}
							e.printStackTrace();
						}
					}
				});
	};

	/**
	 * Sends the stored counts for adId. A reply msg of "available" zeroes both counters because
	 * they have now been sent; any other reply removes the ad and its cached images. On a failure
	 * other than the missing-appkey case, the entity is saved so its counts go out next time.
	 */
	public void postDatatoNet() {
		final AdInfoEntity entity = AdInfoStore.getInstance(activity).getAd(
				adId);
		String url = ApiUrls.STATS;
		Map<String, String> map = new HashMap<String, String>();
		AdHttpClient.getInstance(activity).addCommonParams(map);
		map.put("adid", entity.getAdId());
		map.put("showtimes", entity.getShowTimes() + "");
		map.put("clicktimes", entity.getClicktimes() + "");
		map.put("adtype", entity.getType() + "");
		AdHttpClient.getInstance(activity).post(url, RequestSigner.sign(map),
				new ApiCallback() {
					@Override
					public void onFail(int errorCode, String errorMsg) {
						if (errorCode==2) {
							if (!TextUtils.isEmpty(errorMsg)&&"appkey not exist".equals(errorMsg)) {
								AdInfoStore.getInstance(activity).clear();
							}
						}else{
							AdInfoStore.getInstance(activity).save(entity);
						}
						
						Logger.info("postDatatoNet failcode:" + errorCode
								+ ",msg:" + errorMsg);
						if (errorCode != 2)
							AdInfoStore.getInstance(activity).save(entity);
					}

					@Override
					public void onSuccess(String tag, String response) {
						Logger.info("postDatatoNet success" + response);
						try {
							JSONObject jsonObj = new JSONObject(response);
							String msg = jsonObj.optString("msg");
							if (!TextUtils.isEmpty(msg)
									&& msg.equals("available")) {
								entity.setShowTimes(0);
								entity.setClicktimes(0);
								AdInfoStore.getInstance(activity).save(entity);
							} else {
								AdInfoStore.getInstance(activity).remove(entity);
								AdSessionController.getInstance(activity)
										.removeCache(entity.getAdImageUrl());

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
