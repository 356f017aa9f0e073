/*
 * Shows a full-screen video ad over the activity's content view, runs a seconds countdown through
 * a Handler, and syncs ad data and show/click counts with a server. open() builds the VideoAdView
 * and wires its key and MediaPlayer callbacks. It then plays the stored video ad or signals that
 * there is none, and in every case calls getJsonFromNet(), which saves the listed ads and
 * downloads their media. The countdown ending, playback completing, a successful OK-key launch and
 * a playback error all send messages to countdownHandler. There it fires monitor URLs, counts the
 * show, closes the view and reports stats via postDatatoNet(). adId, adView and isShowing are the
 * state these callbacks share.
 */
package com.dalsaria.ad.type;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.ad.AdHttpClient;
import com.dalsaria.ad.AdInfoStore;
import com.dalsaria.ad.AdSessionController;
import com.dalsaria.ad.callback.ApiCallback;
import com.dalsaria.ad.core.RequestSigner;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.listener.AdListener;
import com.dalsaria.ad.listener.AdVisibleListener;
import com.dalsaria.ad.url.ApiUrls;
import com.dalsaria.ad.utils.IntentUtils;
import com.dalsaria.ad.utils.Logger;
import com.dalsaria.ad.view.VideoAdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class VideoAd extends BaseAd implements AdVisibleListener {
	/**
	 * Used as a Handler message's what value to mean that no ad can play; countdownHandler treats
	 * it as an immediate close, separate from 0 (finished) and positive values (seconds left).
	 */
	public final static int NO_ADD_MESSAGE = -1;
	VideoAdView adView;

	ViewGroup container;
	Context context;
	AdListener listener;
	String adId;

	/**
	 * Wall-clock milliseconds at which playback was prepared and started; it stays 0 until then,
	 * so before playback the key guard never blocks.
	 */
	long showStartTime;
	/**
	 * Video length rounded to whole seconds: 15600 ms gives 15 + 1 = 16 because the remainder 600
	 * is over 500, while 15500 ms gives 15.
	 */
	int durationSeconds;

	public VideoAd(Activity context) {
		super(context);
		this.context = context;
		// The ad is laid over the activity's android.R.id.content view, which is why the
		// constructor needs an Activity.
		container = (ViewGroup) context.findViewById(android.R.id.content);

	}

	@Override
	void close() {
		// Expects open() to have created adView; reached from the countdown's finish path when
		// autoRemove is set, and from the no-ad path.
		container.removeView(adView);
		adView.clear();
		AdSessionController.getInstance(context).onAdFinished();
	}
	public void  clear(){

	}
	@Override
	void getJsonFromNet() {

		Map<String, String> map = new HashMap<String, String>();
		AdHttpClient.getInstance(context).addCommonParams(map);
		// adtype 2 matches the setType(2) stored below for every entry from this list.
		map.put("adtype", "2");
		AdHttpClient.getInstance(context).post(ApiUrls.VIDEO_AD_LIST,
				RequestSigner.sign(map), new ApiCallback() {

					@Override
					public void onSuccess(String url, String rawJson) {
						Logger.d("rawJson:" + rawJson);
						try {
							JSONObject jobj = new JSONObject(rawJson);
							JSONArray jarray = jobj.optJSONArray("ads");

							// A missing "ads" array skips the loop, so nothing is saved or
							// downloaded.
							for (int i = 0; jarray != null && i < jarray.length(); i++) {
								JSONObject object = (JSONObject) jarray.get(i);
								String adid = object.optString("adid");
								AdInfoStore store = AdInfoStore.getInstance(context);
								// Reusing the stored entity keeps fields the JSON doesn't set,
								// such as the show and click counts.
								AdInfoEntity oldEntity = store.getAd(adid);
								if(oldEntity==null)
									oldEntity = new AdInfoEntity();
								oldEntity.setAdId(adid);
								Logger.d("adid:" + adid);
								JSONArray imageurlArray = object
										.optJSONArray("adimageurl");

								// Joins the media URLs with commas, e.g. ["a","b"] gives "a,b"; a
								// missing or empty array gives "".
								StringBuffer buffer = new StringBuffer();
								if (imageurlArray != null
										&& imageurlArray.length() > 0) {
									for (int j = 0; j < imageurlArray.length(); j++) {
										buffer.append((String) imageurlArray
												.get(j));
										if ((j + 1) != imageurlArray.length()) {
											buffer.append(",");
										}
									}
								}
								oldEntity.setAdImageUrl(buffer.toString());
								oldEntity
										.setAdmasterurl(object
												.optString("admasterurl"));
								oldEntity.setType(2);
								oldEntity.setMd5(object.optString("md5"));
								oldEntity
										.setOpendate(object.optString("opendate"));
								oldEntity.setClosedate(object
										.optString("closedate"));
								oldEntity.setCtime(System
										.currentTimeMillis() + "");
								oldEntity
										.setAdmasterclickurl(object
												.optString("admasterclickurl"));

								oldEntity.setClickable(object
										.optInt("clickable"));
								oldEntity.setIsopenadmaster(object
										.optInt("isopenadmaster"));
								oldEntity.setClickparams(object
										.optString("clickparams"));
								oldEntity.setMiaozhengurl(object
										.optString("miaozhengurl"));
								oldEntity.setMiaozhengclickurl(object
										.optString("miaozhengclickurl"));
								oldEntity.setIsopenmiaozheng(object
										.optInt("isopenmiaozheng"));
								// The server's isshowad value is stored as iscloseadtag, which
								// open() uses to show the ad tag when it is 1.
								oldEntity.setIscloseadtag(object
										.optInt("isshowad"));
								AdInfoStore.getInstance(context).save(oldEntity);
								AdHttpClient client = AdHttpClient.getInstance(context);
								AdHttpClient.getInstance(context);
								// Saves the media to the path getLocalPath derives from the joined
								// URL string; open() plays from that same derived path.
								client.download(
										context,
										oldEntity.getAdImageUrl(),
										AdHttpClient
												.getLocalPath(oldEntity.getAdImageUrl()),
												oldEntity);

							}
						} catch (JSONException e) {
							// Parse errors are reported as 10003, and entries saved before the
							// failing one stay saved.
							if (listener != null)
								listener.onAdError(10003,
										e.getMessage());
							e.printStackTrace();
						}

					}

					@Override
					public void onFail(int ErrorCode, String msg) {
						// Code 2 with "appkey not exist" wipes every stored ad. Code 1 reaches the
						// listener here, every other code below.
						if(ErrorCode==2){
							if(!TextUtils.isEmpty(msg)&&"appkey not exist".equals(msg)){
								AdInfoStore.getInstance(context).clearAll();
							}
						}else if(ErrorCode==1){
							if(listener!=null)
								listener.onAdError(ErrorCode, msg);
						}
						
						Logger.d("onfail: code:" + ErrorCode + ",msg:" + msg);
						if (listener != null && ErrorCode != 1)
							listener.onAdError(ErrorCode, msg);
					}

				});
	}

	@Override
	public void onVisibleListener(View v, int visible) {
		// Takes focus back on each visibility change so the OnKeyListener keeps getting key
		// events.
		if (adView != null) {
			adView.setFocusable(true);
			adView.requestFocus();
		}
	}

	public boolean isShowing(){
		// Asking whether the ad is showing also pulls focus back to adView as a side effect.
		if (adView != null) {
			adView.setFocusable(true);
			adView.requestFocus();
		}
		return isShowing;
	}

	public void open() {
		open(true);
	}

	public void open(boolean autoRemove) {
		// Decides whether the countdown's finish path closes the view itself.
		this.isAutoRemove = autoRemove;
		adView = new VideoAdView(context);
		adView.setOnVisibleListener(this);
		android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		adView.setLayoutParams(params);

		container.addView(adView);
		// Blocking descendant focus keeps key events on adView, where the key listener is
		// attached.
		adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		adView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Keys are swallowed during the first 1.5 s of playback
				if (System.currentTimeMillis() - showStartTime < 1500)
					return true;
				boolean result = true;
				switch (keyCode) {
				
				case KeyEvent.KEYCODE_BACK:
					// Action 1 is ACTION_UP, so Back reacts only on release.
					if (event.getAction() != 1)
						break;
					if (listener != null){
						listener.onAdBackPressed();
					}
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					if (listener != null && !TextUtils.isEmpty(adId)
							&& event.getAction() == 1) {
						AdInfoStore store = AdInfoStore.getInstance(context);
						AdInfoEntity entity = store.getAd(adId);
						// Only ads marked clickable == 1 react to OK.
						if (entity == null || entity.getClickable() != 1)
							break;
						
						listener.onAdOkPressed(entity.getClickparams());
						
						boolean isStartSuccess = IntentUtils
								.startByClickParams(context,
										entity.getClickparams());
						// Monitoring, the click count and removal happen only if the click target
						// actually launched.
						if (isStartSuccess) {
							if (entity.getIsopenadmaster() == 1)
								AdHttpClient
										.getInstance(context)
										.sendMonitorUrl(2,
												2,
												entity.getAdmasterclickurl());
							if (entity.getIsopenmiaozheng() == 1)
								AdHttpClient
										.getInstance(context)
										.sendMonitorUrl(2,
												1,
												entity.getMiaozhengclickurl());
							entity.setClicktimes(entity.getClicktimes() + 1);
							AdInfoStore.getInstance(context).save(entity);
							container.removeView(adView);
							// Sending 0 runs the finish path, which fires the show monitors,
							// counts a show and posts stats.
							countdownHandler.sendEmptyMessage(0);
						}
					}

					break;

				default:
					result = false;
					break;
				}
				return result;
			}
		});
		AdInfoStore mStore = AdInfoStore.getInstance(context);
		// The adId recorded here is what the key listener, countdownHandler and postDatatoNet look
		// up.
		AdInfoEntity entity = mStore.getVideoAd();
		if (entity != null) {
			adId = entity.getAdId();

			adView.setAdTagVisible(entity.getIscloseadtag() == 1 ? true : false);

			AdHttpClient.getInstance(context);
			// Plays the file downloaded earlier by getJsonFromNet rather than the remote URL.
			adView.videoView.setVideoPath(AdHttpClient.getLocalPath(entity.getAdImageUrl()));
			adView.videoView.setOnErrorListener(errorListener);
			adView.videoView.setOnPreparedListener(preparedListener);
			adView.videoView.setOnCompletionListener(completionListener);
		} else {
			Logger.d("clear:sendEmptyMessage");
			// With no stored ad, NO_ADD_MESSAGE closes the view straight away and the listener
			// gets onAdOpened(false).
			countdownHandler.sendEmptyMessage(NO_ADD_MESSAGE);
			if (listener != null)
				listener.onAdOpened(false);
		}

		// The list is refreshed whether or not an ad played, so a later open() can use newly
		// downloaded ads.
		getJsonFromNet();
	}

	// Counts down the remaining seconds; the message's "what" holds the seconds left
	Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (adView != null) {
				adView.setFocusable(true);
				adView.requestFocus();
			}
			// For a 16 s video the ticks show 16, 15 and so on, one per second, and the 0 message
			// arrives about 16 s after the start.
			int time = msg.what;
			AdInfoStore store = AdInfoStore.getInstance(context);
			final AdInfoEntity mEntity = store.getAd(adId);
			// Ticks need isShowing, so once an error or the finish path clears it, any pending
			// positive message does nothing.
			if (time > 0 && isShowing) {
				if (adView != null && adView.countdownView != null) {
					adView.countdownView.setText(time + "");
				}
				Logger.d("time:" + time);
				countdownHandler.sendEmptyMessageDelayed(--time, 1000);
			} else if (time == 0 && isShowing) {

				if (listener != null)
					listener.onAdCloseed();
				if (adView != null && adView.countdownView != null) {
					adView.countdownView.setText(time + "");

				}
				if (mEntity!=null && mEntity.getIsopenadmaster() == 1)
					AdHttpClient
							.getInstance(context)
							.sendMonitorUrl(1,
									2,
									mEntity.getAdmasterurl());
				if (mEntity!=null && mEntity.getIsopenmiaozheng() == 1)
					AdHttpClient
							.getInstance(context)
							.sendMonitorUrl(1,
									1,
									mEntity.getMiaozhengurl());
				if (VideoAd.this.isAutoRemove)
					close();
				Logger.d("clear1");
				// Clearing isShowing here means a later 0 message, for example from completion
				// after the countdown, falls through, so the show is counted once.
				isShowing = false;
				if ( mEntity != null) {
					mEntity.setShowTimes(mEntity.getShowTimes() + 1);
					AdInfoStore.getInstance(context).save(mEntity);
					postDatatoNet();
				}
				return;

			} else if (time == NO_ADD_MESSAGE) {
				close();
				if (listener != null)
					listener.onAdCloseed();
			}

		}

	};

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Playback is stopped and marked finished before the finish message is queued; the
			// player is released afterwards.
			adView.videoView.stopPlayback();
			adView.videoView.setFinished(true);
			Logger.d("clear:onCompletionListener");
			// Takes the countdown's finish path, which runs once and closes only with autoRemove.
			countdownHandler.sendEmptyMessage(0);
			Logger.d("onCompletion:");
			mp.release();
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			adView.videoView.pause();
			adView.videoView.stopPlayback();
			adView.videoView.setFinished(true);
			// isShowing is cleared first, so the check below always sends NO_ADD_MESSAGE and the
			// view closes.
			isShowing = false;
			Logger.d("clear:mOnErrorListener");
			Logger.d("onError: what:" + what + ",extra:" + extra);
			if (!isShowing)
				countdownHandler.sendEmptyMessage(NO_ADD_MESSAGE);
			if(!TextUtils.isEmpty(adId)){
				// Deleting the ad removes the file that failed from the store.
				AdInfoStore.getInstance(context).deleteAd(adId);
			}
			// Returning true marks the error as handled, so MediaPlayer does not then call the
			// completion listener.
			return true;
		}
	};

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			Logger.d("onPrepared:" + " length:" + mp.getDuration());
			durationSeconds = mp.getDuration() / 1000;
			if (mp.getDuration() % 1000 > 500) {
				durationSeconds += 1;
			}
			// The message is queued and handled after this method returns, so isShowing is already
			// true when the first tick runs on the handler's thread.
			countdownHandler.sendEmptyMessage(durationSeconds);
			isShowing = true;
			showStartTime = System.currentTimeMillis();
			if (listener != null)
				listener.onAdOpened(true);
			mp.start();
		}
	};



	public void setmListener(AdListener mListener) {
		this.listener = mListener;
	}

	/**
	 * Reports the ad's id, type, click count and show count. The "available" reply resets both
	 * counts so the next report carries only new ones, and any other reply removes the ad from the
	 * store.
	 */
	public void postDatatoNet() {
		AdInfoStore store = AdInfoStore.getInstance(context);
		final AdInfoEntity entity = store.getAd(adId);

		Map<String, String> map = new HashMap<String, String>();
		AdHttpClient.getInstance(context).addCommonParams(map);
		map.put("adid", entity.getAdId());
		map.put("clicktimes", "" + entity.getClicktimes());
		map.put("showtimes", "" + entity.getShowTimes());
		map.put("adtype", "" + entity.getType());
		AdHttpClient.getInstance(context).post(ApiUrls.AD_STATISTICS,
				RequestSigner.sign(map), new ApiCallback() {

					@Override
					public void onSuccess(String url, String rawJson) {
						Logger.d("postDatatoNet success" + rawJson);
						try {
							JSONObject object = new JSONObject(rawJson);
							String msg = object.optString("msg");
						if(!TextUtils.isEmpty(msg)&&msg.equals("available")){
							entity.setShowTimes(0);
							entity.setClicktimes(0);
							AdInfoStore.getInstance(context).save(entity);
						}else {
							AdInfoStore.getInstance(context).remove(entity);
						}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFail(int ErrorCode, String msg) {
						// "appkey not exist" wipes every stored ad; other failures re-save the
						// entity so its counts are sent in a later report.
						if(ErrorCode==2){
							if(!TextUtils.isEmpty(msg)&&"appkey not exist".equals(msg)){
								AdInfoStore.getInstance(context).clearAll();
							}
						}else {
							AdInfoStore.getInstance(context).save(entity);
						}
					
						Logger.d("postDatatoNet failcode:" + ErrorCode
								+ ",msg:" + msg);

					}

				});
	}
}
