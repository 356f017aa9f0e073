/*
 * Plays a video ad inside an OttoAdView. A MediaPlayer renders onto a TextureView held in
 * videoGroup, and an overlay (topView) above it carries a pause icon, a buffering spinner and an
 * optional control bar. init must run before any controller method that touches the overlay, since
 * init creates those views; it also starts async preparation, and onPrepared then starts playback.
 * The controller from getController is the handle for pause, seek, looping and fullscreen, which
 * moves both layers into the activity's content view. A timer-driven ProgressTask watches the
 * position to detect stalls and feeds periodic updates to an optional UI listener.
 */
package com.uk.ads.core.video;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.uk.ads.common.engine.presenter.INativeAdPresenter;
import com.uk.ads.common.video.OttoVideoAd;
import com.uk.ads.common.video.OttoVideoController;
import com.uk.ads.common.video.OttoVideoUpdateUIListener;
import com.uk.ads.common.view.OttoAdListener;
import com.uk.ads.common.view.OttoAdView;

import java.util.Timer;
import java.util.TimerTask;

public class VideoAd implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener {
    private Activity mActivity;
    private INativeAdPresenter ad;
    private OttoAdListener listener;
    private OttoAdView ottoAdView;
    private MediaPlayer mediaPlayer;
    /**
     * Set only in onPrepared; until then the controller's playback calls do nothing and its
     * queries return 0.
     */
    private boolean isPrepared;
    /**
     * Set on completion and cleared only by onPrepared; while it is true, start and pause send
     * nothing to the presenter.
     */
    private boolean isComplete;
    private boolean isWaitBuffering;
    private boolean isFullScreen;
    private boolean isLooping;
    /**
     * True after a user pause; it keeps ProgressTask from showing the spinner while the frozen
     * position looks like a stall.
     */
    private boolean isHandPause;
    private int bufferPercent;
    private OttoVideoUpdateUIListener mUpdateUIListener;
    private Timer timer;
    private OttoVideoAd ottoVideoAd;
    private ViewGroup.LayoutParams fullParams;
    /**
     * The activity's content root, which receives both layers in fullscreen.
     */
    private ViewGroup viewGroup;
    private OttoVideoController controller;
    private RelativeLayout videoGroup;
    private RelativeLayout topView;
    /**
     * Position seen at the previous ProgressTask tick; it starts at 0, so a first tick at position
     * 0 counts as stalled.
     */
    private int lastTime;
    private String url;
    private ProgressBar progressBar;
    private Surface videoSurface;
    private View pauseIcon;
    private View controllerBar;

    public VideoAd(Activity mActivity, OttoAdView ottoAdView, INativeAdPresenter ad, OttoAdListener listener) {
        this.mActivity = mActivity;
        this.listener = listener;
        this.ottoAdView = ottoAdView;
        this.ad = ad;
    }

    /**
     * Builds the controller lazily, so it can be fetched before init, but its view-touching
     * methods still need init to have created the overlay.
     */
    public OttoVideoController getController() {
        if (controller == null) {
            initController();
        }
        return controller;
    }

    private void startPlay() {
        // Does nothing until the player is prepared; the listener hears onVideoStart just before
        // the player starts.
        if (mediaPlayer != null && isPrepared) {
            listener.onVideoStart();
            mediaPlayer.start();
        }
    }

    private void initController() {
        if (controller == null) {
            controller = new OttoVideoController() {
                @Override
                public void start() {
                    // Only resumes a prepared player that is not playing. The presenter hears
                    // onVideoConti only before completion, so replaying a finished video is not
                    // reported as a continue. Clearing isHandPause lets the spinner appear again
                    // on stalls.
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()
                            && isPrepared) {
                        mediaPlayer.start();
                        if (!isComplete) {
                            ad.onVideoConti();
                        }
                        topView.setBackgroundColor(Color.TRANSPARENT);
                        pauseIcon.setVisibility(View.INVISIBLE);
                        isHandPause = false;
                    }
                }

                @Override
                public void reStart() {
                    // Starts the player if needed and rewinds to 0; unlike start, it sends no
                    // presenter or listener event, and isComplete keeps its value.
                    if (mediaPlayer != null && isPrepared) {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }
                        mediaPlayer.seekTo(0);
                        topView.setBackgroundColor(Color.TRANSPARENT);
                        pauseIcon.setVisibility(View.INVISIBLE);
                        isHandPause = false;
                    }
                }

                @Override
                public void pause() {
                    if (mediaPlayer != null && isPrepared) {
                        mediaPlayer.pause();
                        if (!isComplete) {
                            ad.onVideoPause();
                        }
                        if (listener != null) {
                            listener.onVideoPause();
                        }
                        // Dims the overlay with a black tint at alpha 0x50 and swaps the spinner
                        // for the pause icon.
                        topView.setBackgroundColor(Color.parseColor("#50000000"));
                        pauseIcon.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        isHandPause = true;
                    }
                }

                public void destroy() {
                    if (mediaPlayer != null) {
                        // The timer is cancelled before release. Nulling the player afterwards
                        // turns every other controller method into a no-op or a zero result.
                        clearTask();
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        Runtime.getRuntime().gc();
                    }
                }

                @Override
                public int getDuration() {
                    // Report 0 before preparation instead of querying a player that has no media
                    // ready yet.
                    return mediaPlayer != null && isPrepared ? mediaPlayer.getDuration() : 0;
                }

                @Override
                public int getCurrentPosition() {
                    return mediaPlayer != null && isPrepared ? mediaPlayer.getCurrentPosition() : 0;
                }

                public boolean isPlaying() {
                    return mediaPlayer == null ? false : mediaPlayer.isPlaying();
                }

                @Override
                public int getBufferPercent() {
                    // Last percent stored by onBufferingUpdate; 0 once the player is destroyed.
                    return mediaPlayer == null ? 0 : bufferPercent;
                }

                public void seekTo(int msec) {
                    // Targets outside 0..duration are ignored; for example, -1 or duration+1 leave
                    // the position unchanged.
                    if (mediaPlayer != null && isPrepared && msec >= 0 && msec <= mediaPlayer.getDuration()) {
                        mediaPlayer.seekTo(msec);
                    }
                }

                public void forward(int msec) {

                    if (mediaPlayer != null && isPrepared) {
                        int currentTime = mediaPlayer.getCurrentPosition();
                        int forwardLen = currentTime + msec;
                        // Clamps to the end: at 9000 of 10000 ms, forward(3000) gives 12000, so it
                        // seeks to 10000. A sum exactly equal to the duration causes no seek.
                        if (forwardLen < mediaPlayer.getDuration()) {
                            mediaPlayer.seekTo(forwardLen);
                        } else if (forwardLen != mediaPlayer.getDuration()) {
                            mediaPlayer.seekTo(mediaPlayer.getDuration());
                        }
                    }
                }

                public void backward(int msec) {
                    if (mediaPlayer != null && isPrepared) {
                        int currentTime = mediaPlayer.getCurrentPosition();
                        int backwardLen = currentTime - msec;
                        // Clamps to the start: at 2000 ms, backward(5000) gives -3000 and seeks to
                        // 0. A result of exactly 0 causes no seek.
                        if (backwardLen > 0) {
                            mediaPlayer.seekTo(backwardLen);
                        } else if (backwardLen != 0) {
                            mediaPlayer.seekTo(0);
                        }
                    }
                }

                public void startFullScreen() {
                    if (mediaPlayer != null && !isFullScreen) {

                        // The flag is set before the views are detached. If detaching the texture
                        // view fires onSurfaceTextureDestroyed, no exit is reported to the
                        // presenter.
                        isFullScreen = true;

                        ottoAdView.removeView(topView);
                        ottoAdView.removeView(videoGroup);
                        // The video is added first and the overlay after, which keeps the overlay
                        // on top; both already use MATCH_PARENT, so they fill the content view.
                        viewGroup.addView(videoGroup);

                        viewGroup.addView(topView);
                    }
                }

                public void exitFullScreen() {
                    if (mediaPlayer != null && isFullScreen) {

                        viewGroup.removeView(topView);
                        viewGroup.removeView(videoGroup);
                        ottoAdView.addView(videoGroup);
                        ottoAdView.addView(topView);
                        // Playback resumes and the flag is cleared only after both views are back
                        // in the ad view.
                        controller.start();
                        isFullScreen = false;
                    }
                }

                public boolean isFullScreen() {
                    return isFullScreen;
                }

                public void setLooping(boolean isLooping) {
                    VideoAd.this.isLooping = isLooping;
                }

                public void setUpdateUIListener(OttoVideoUpdateUIListener listener, int updateInterval) {
                    clearTask();
                    mUpdateUIListener = listener;
                    if (mUpdateUIListener != null) {
                        // The interval is capped at 1000 ms and non-positive values become 1000:
                        // 5000 and 0 both give 1000, while 250 stays 250. A null listener leaves
                        // no timer running.
                        if (updateInterval > 1000) {
                            updateInterval = 1000;
                        } else if (updateInterval <= 0) {
                            updateInterval = 1000;
                        }
                        startTask(updateInterval);
                    }
                }

                public void setMediaControlBar(View view) {
                    controllerBar = view;
                    setShowControllBar(true);
                }

                public void setIsShowMediaControlBar(boolean isShow) {
                    setShowControllBar(isShow);
                }
            };
        }
    }

    private void setShowControllBar(boolean isShow) {
        if (controllerBar != null) {
            if (isShow) {
                // The bar is removed first, so one already in the overlay is not added twice
                // (addView throws for a child that already has a parent), and it ends up above the
                // other overlay children.
                topView.removeView(controllerBar);
                topView.addView(controllerBar);
            } else {
                topView.removeView(controllerBar);
            }
        }
    }

    private void showProgressBar() {
        // The visibility guard stops repeated timer ticks from resetting the overlay colour each
        // time.
        if (progressBar.getVisibility() != View.VISIBLE) {
            topView.setBackgroundColor(Color.parseColor("#50000000"));
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hiddenProgressBar() {
        // Because of this guard, a paused overlay, whose spinner pause already hid, keeps its dim
        // tint when later ticks call this method.
        if (progressBar.getVisibility() != View.INVISIBLE) {
            topView.setBackgroundColor(Color.TRANSPARENT);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void init() {
        initController();

        // The controller exists and is handed to the ad view before any of the views it
        // manipulates are created.
        ottoAdView.setController(controller);
        ottoAdView.setBackgroundColor(Color.BLACK);
        fullParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);

        videoGroup = new RelativeLayout(mActivity);
        videoGroup.setLayoutParams(fullParams);
        videoGroup.setBackgroundColor(Color.BLACK);
        ottoVideoAd = new OttoVideoAd(mActivity);
        ottoVideoAd.setLayoutParams(fullParams);
        ottoVideoAd.setSurfaceTextureListener(this);
        videoGroup.addView(ottoVideoAd);

        videoGroup.setFocusable(true);
        videoGroup.setClickable(true);
        // videoGroup is clickable and takes the touch itself, so clicks are forwarded to the ad
        // view.
        videoGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ottoAdView.performClick();
            }
        });

        ottoAdView.addView(videoGroup);


        int screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        viewGroup = (ViewGroup) mActivity.findViewById(android.R.id.content);
        topView = new RelativeLayout(mActivity);
        topView.setLayoutParams(fullParams);
        topView.setBackgroundColor(Color.TRANSPARENT);


        pauseIcon = new View(mActivity);
        // The icon's side is a quarter of the shorter screen side; for example, 1080x1920 gives
        // 270 px.
        int pauseSize = Math.min(screenHeight, screenWidth);
        int len = pauseSize / 4;
        RelativeLayout.LayoutParams pauseLayout = new RelativeLayout.LayoutParams(len, len);
        pauseLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        pauseIcon.setLayoutParams(pauseLayout);


        // A drawable named play in the app's own package is preferred; getIdentifier returns 0
        // when none exists, and then the system play icon is used.
        int drawId = mActivity.getResources().getIdentifier("play", "drawable", mActivity.getPackageName());
        if (drawId == 0) {
            drawId = android.R.drawable.ic_media_play;
        }

        pauseIcon.setBackgroundResource(drawId);
        pauseIcon.setVisibility(View.INVISIBLE);
        topView.addView(pauseIcon);

        progressBar = new ProgressBar(mActivity, null, 0, android.R.style.Widget_ProgressBar_Large);
        // The spinner is a fifth of the ad view's current size; for example, 500x300 gives 100x60.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ottoAdView.getWidth() / 5, ottoAdView.getHeight() / 5);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressParams);
        progressBar.setVisibility(View.INVISIBLE);
        topView.addView(progressBar);

        ottoAdView.addView(topView);

        // The spinner shows while the player prepares; ProgressTask hides it once the position
        // starts moving.
        showProgressBar();


        // A missing "video" key or a bad URL hides the spinner and is reported as a failure.
        try {
            // onSuccess fires once preparation is queued, before the media is known to play. If
            // the key lookup itself fails, url is still null in the failure callback.
            url = ad.getContent().getString("video");
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            listener.onSuccess(1, url);
        } catch (Exception e) {
            e.printStackTrace();
            hiddenProgressBar();
            listener.onFailed(1, url, 80001, "播放出错");
        }
    }


    @Override
    public void onBufferingUpdate(MediaPlayer aMediaPlayer, int aPercent) {
        bufferPercent = aPercent;
    }

    @Override
    public void onCompletion(MediaPlayer aMediaPlayer) {
        // controller.pause runs while isComplete is still false, so the presenter gets a pause
        // before the completion events. With looping on, reStart rewinds and plays again without
        // resetting isComplete.
        if (isPrepared) {
            controller.pause();
            listener.onVideoComplete();
            ad.onVideoComplete();
            isComplete = true;
            if (isLooping) {
                controller.reStart();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer aMediaPlayer, int aWhat, int aExtra) {
        // Returning false makes MediaPlayer call onCompletion as well, so an error after
        // preparation also runs the completion path.
        listener.onFailed(1, url, 80001, "播放出错");
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer aMediaplayer) {

        // The default 1 s timer starts only when no UI listener has already set up its own.
        if (mUpdateUIListener == null) {
            startTask(1000);
        }
        isPrepared = true;
        isComplete = false;
        startPlay();
        ad.onVideoStart();
    }


    private void startTask(int interval) {
        clearTask();
        // Any earlier timer is cancelled first, so only one ticks, and the first tick runs at
        // once. A new Timer is built each time because a cancelled one cannot be rescheduled.
        timer = new Timer();
        timer.scheduleAtFixedRate(new ProgressTask(), 0, interval);
    }

    private void clearTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int arg1, int arg2) {
        // Each new texture gets a fresh Surface for the player, including the one created when the
        // views are re-attached.
        videoSurface = new Surface(surface);

        mediaPlayer.setSurface(videoSurface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Exit is reported only when a prepared, unfinished video loses its surface outside
        // fullscreen, so fullscreen moves and finished videos do not count.
        if (!isComplete && isPrepared) {
            if (!isFullScreen) {
                ad.onVideoExit();
            }
        }
        // The player's Surface is released here; returning true lets the view release the
        // SurfaceTexture.
        videoSurface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    public class ProgressTask extends TimerTask {
        @Override
        public void run() {

            // The timer runs on its own thread, so all view and player work is posted to the UI
            // thread.
            mActivity.runOnUiThread(new Runnable() {


                @Override
                public void run() {
                    int currentPosition = controller.getCurrentPosition();
                    // A position equal to the previous tick's counts as a stall before completion;
                    // for example, two ticks that both read 4200 set isWaitBuffering.
                    if (currentPosition == lastTime && !isComplete) {
                        isWaitBuffering = true;
                    } else {
                        isWaitBuffering = false;
                    }

                    lastTime = currentPosition;
                    // User pauses are never treated as stalls. Without a UI listener, the timer
                    // cancels itself on the first tick that sees movement, having served only to
                    // hide the initial spinner.
                    if (isWaitBuffering && !isHandPause) {
                        showProgressBar();
                    } else {
                        hiddenProgressBar();
                        if (mUpdateUIListener != null) {
                            mUpdateUIListener.onUpdate(currentPosition, controller.getDuration(), controller.getBufferPercent(), isWaitBuffering);
                        } else {
                            clearTask();
                        }
                    }
                }
            });

        }
    }

}
