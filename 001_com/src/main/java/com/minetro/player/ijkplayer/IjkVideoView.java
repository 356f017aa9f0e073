/*
 * Hosts a render surface and one media player, opening a URI only once a surface exists and
 * starting playback only once the player is prepared. setVideoPath stores the URI and calls
 * openVideo, which returns early until the render callback supplies a holder; onSurfaceCreated
 * then performs the open. currentState tracks the player while targetState records what callers
 * asked for, so a start call made early is honoured later from onPrepared or onSurfaceChanged.
 * Player events update the size, rotation and buffering fields and are forwarded to a single
 * PlayerListener. createPlayer builds either the system player or an IjkMediaPlayer configured
 * from PlayerSettings.
 */
package com.minetro.player.ijkplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.minetro.common.PlayerListener;
import com.minetro.player.media.PlayerSettings;
import com.minetro.player.media.RenderView;
import com.minetro.player.media.SurfaceRenderView;
import com.minetro.player.media.TextureRenderView;
import com.minetro.startup.Logger;
import com.minetro.startup.Prefs;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

  /**
   * Set by setVideoUri and kept across surface loss, so openVideo can reopen the same source when
   * a new surface arrives.
   */
  private Uri uri;
  /**
   * Null through the public setters; passed to setDataSource on API 14 and later.
   */
  private Map<String, String> headers;
  private Context appContext;
  /**
   * The render view currently attached as a child; render callbacks coming from any other view are
   * ignored.
   */
  private RenderView renderView;
  private PlayerListener playerListener;

  /**
   * Last size reported by onSurfaceChanged, compared with the video size before a fixed-size
   * render may start.
   */
  private int surfaceWidth;
  private int surfaceHeight;
  /**
   * Video size and sample aspect ratio read from the player and reapplied when the render view is
   * replaced; zero means unknown.
   */
  private int videoWidth;
  private int videoHeight;
  private int videoSarNum;
  private int videoSarDen;
  /**
   * Last rotation from MEDIA_INFO_VIDEO_ROTATION_CHANGED, also reapplied to a new render view.
   */
  private int videoRotationDegree;

  /**
   * Latest percent from the buffering listener, reset to 0 on each open.
   */
  private int bufferPercentage;
  // states: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed
  private int currentState = 0; /** The current state of the video. */
  private int targetState = 0; /** The state the user want the video be in. */
  /**
   * Non-null only while a surface exists; openVideo waits for it.
   */
  private RenderView.RenderHolder renderHolder = null;

  /** The player used to play the video. */
  private IMediaPlayer mediaPlayer = null;

  public IjkVideoView(Context context) {
    super(context);
    initVideoView(context);
  }

  public IjkVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initVideoView(context);
  }

  public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initVideoView(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initVideoView(context);
  }

  /**
   * Shared by every constructor; audio services are later looked up through the application
   * context stored here.
   */
  private void initVideoView(Context context) {
    appContext = context.getApplicationContext();

    // init player
    try {
      // A failure to load the native libraries is only printed, and the view still sets up its
      // render.
      IjkMediaPlayer.loadLibrariesOnce(null);
      IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    } catch (Exception e) {
      e.printStackTrace();
    }

    // create render
    setDefaultRender();

    videoWidth = 0;
    videoHeight = 0;
    setFocusable(true);
    setFocusableInTouchMode(true);
    requestFocus();
    currentState = 0;
    targetState = 0;
  }

  public void setOnVideoViewEvent(PlayerListener listener) {
    playerListener = listener;
  }

  /**
   * Replacing a render view first clears the player's display and drops the old callback, so the
   * player stops drawing into the removed surface and that view's later events are not handled.
   * Passing null only detaches.
   */
  public void setRenderView(RenderView renderView) {
    if (this.renderView != null) {
      if (mediaPlayer != null) {
        mediaPlayer.setDisplay(null);
      }

      View renderUIView = this.renderView.getView();
      this.renderView.removeRenderCallback(mRenderCallback);
      this.renderView = null;
      removeView(renderUIView);
    }

    if (renderView == null) {
      return;
    }

    this.renderView = renderView;
    renderView.setAspectRatio(PlayerSettings.getInstance().getAspectRatio());
    // Known size, sample aspect ratio and rotation are copied to the new view so its layout
    // matches the stream at once.
    if (videoWidth > 0 && videoHeight > 0) {
      renderView.setVideoSize(videoWidth, videoHeight);
    }
    if (videoSarNum > 0 && videoSarDen > 0) {
      renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
    }

    View renderUIView = this.renderView.getView();
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT,
        Gravity.CENTER);
    renderUIView.setLayoutParams(lp);
    addView(renderUIView);

    // The callback is registered after renderView points at the new view, which the holder checks
    // in mRenderCallback compare against.
    renderView.addRenderCallback(mRenderCallback);
    renderView.setVideoRotation(videoRotationDegree);
  }

  public void setRender(int render) {
    switch (render) {
      case 1: {
        SurfaceRenderView renderView = new SurfaceRenderView(getContext());
        setRenderView(renderView);
        break;
      }
      case 2: {
        TextureRenderView renderView = new TextureRenderView(getContext());
        // A texture view can take the existing player right away, so switching renders mid-stream
        // keeps the current size and aspect.
        if (mediaPlayer != null) {
          renderView.getSurfaceHolder().bindToMediaPlayer(mediaPlayer);
          renderView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
          renderView.setVideoSampleAspectRatio(mediaPlayer.getVideoSarNum(), mediaPlayer.getVideoSarDen());
          renderView.setAspectRatio(PlayerSettings.getInstance().getAspectRatio());
        }
        setRenderView(renderView);
        break;
      }
      default:
        // Unknown render values are logged and leave the current render view in place.
        Logger.log("invalid render %d\n");
        break;
    }
  }

  /**
   * Generated once and stored under gwsn together with the &sn= prefix, so every later call
   * returns the same suffix: path?a=1 becomes path?a=1&sn= followed by the stored UUID.
   */
  private String getSN() {
    String sn = Prefs.getInstance().getString("gwsn", null);
    if (sn == null) {
      sn = "&sn=" + UUID.randomUUID().toString();
      Prefs.getInstance().putString("gwsn", sn);
    }
    return sn;
  }

  public void setVideoPath(String path) {
      // Only paths containing this host get the stored suffix appended.
      if (path.contains("wheel.duolebo.com")) {
          path = path + getSN();
      }
    setVideoURI(Uri.parse(path));
  }

  public void setVideoURI(Uri uri) {
    setVideoUri(uri, null);
  }

  /**
   * requestLayout and invalidate follow so the view re-measures for the new source even when
   * openVideo had to wait for a surface.
   */
  private void setVideoUri(Uri uri, Map<String, String> headers) {
    this.uri = uri;
    this.headers = headers;
    openVideo();
    requestLayout();
    invalidate();
  }

  public void stopPlayback() {
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
      currentState = 0;
      targetState = 0;
      AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
      am.abandonAudioFocus(null);
    }
    IjkMediaPlayer.native_profileEnd();
  }

  @TargetApi(Build.VERSION_CODES.M)
  private void openVideo() {
    // With no URI or no surface holder nothing is opened; onSurfaceCreated calls back here once a
    // holder exists.
    if (uri == null) {
      return;
    }
    if (renderHolder == null) {
      // not ready for playback just yet, will try again later
      return;
    }
    // we shouldn't clear the target state, because somebody might have
    // called start() previously
    resetPlayer(false);

    // Focus is requested for the music stream and is given up again in resetPlayer and
    // stopPlayback.
    AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
        AudioManager.AUDIOFOCUS_GAIN);

    try {
      Logger.log(uri.toString());
      mediaPlayer = createPlayer();
      // Applies the stored aspect ratio to the render view before the new player is wired.
      setVideoScalingMode(PlayerSettings.getInstance().getAspectRatio());

      // Listeners are attached before prepareAsync so the prepared, size, error and info callbacks
      // of this open reach the view.
      mediaPlayer.setOnPreparedListener(mPreparedListener);
      mediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
      mediaPlayer.setOnCompletionListener(mCompletionListener);
      mediaPlayer.setOnErrorListener(mErrorListener);
      mediaPlayer.setOnInfoListener(mInfoListener);
      mediaPlayer.setOnBufferingUpdateListener(mBufferingListener);
      bufferPercentage = 0;
      // Headers can only be passed on API 14 and later; older devices get the URI string alone.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        mediaPlayer.setDataSource(appContext, uri, headers);
      } else {
        mediaPlayer.setDataSource(uri.toString());
      }

      // The surface is bound before preparing starts, so decoded frames have a target as soon as
      // they arrive.
      attachDisplay(mediaPlayer, renderHolder);
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setScreenOnWhilePlaying(true);
      mediaPlayer.prepareAsync();

      // Set after prepareAsync returns; onPrepared moves it to 2 and start moves it to 3.
      currentState = 1;
    } catch (IOException | IllegalArgumentException | IllegalStateException ex) {
      ex.printStackTrace();
      Logger.logError("Unable to open content: " + uri);
      currentState = -1;
      targetState = -1;
      // Open failures take the same route as player errors, so the PlayerListener receives onError
      // with MEDIA_ERROR_UNKNOWN.
      mErrorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }
  }

  private void attachDisplay(IMediaPlayer mp, RenderView.RenderHolder renderHolder) {
    if (mp == null)
      return;

    // A null holder clears the display instead of binding one.
    if (renderHolder == null) {
      mp.setDisplay(null);
      return;
    }

    renderHolder.bindToMediaPlayer(mp);
  }

  /**
   * Keeps the player alive without a surface; attachDisplay binds it again when a new surface is
   * created.
   */
  public void detachDisplay() {
    if (mediaPlayer != null)
      mediaPlayer.setDisplay(null);
  }

  IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener =
      new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                       int sar_num, int sar_den) {
          // Values are read back from the player rather than taken from the callback arguments; a
          // zero width or height leaves the render view untouched.
          videoWidth = mp.getVideoWidth();
          videoHeight = mp.getVideoHeight();
          videoSarNum = mp.getVideoSarNum();
          videoSarDen = mp.getVideoSarDen();
          if (videoWidth != 0 && videoHeight != 0) {
            if (renderView != null) {
              renderView.setVideoSize(videoWidth, videoHeight);
              renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
            }
            requestLayout();
          }
        }
      };

  IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(IMediaPlayer mp) {
      // The listener runs before the size is read; PlayerHolder's onPrepared calls start here,
      // which plays at once because state 2 counts as a playback state, and it sets targetState to
      // 3.
      currentState = 2;
      if (playerListener != null) {
        playerListener.onPrepared();
      }
      videoWidth = mp.getVideoWidth();
      videoHeight = mp.getVideoHeight();

      if (videoWidth != 0 && videoHeight != 0) {
        if (renderView != null) {
          renderView.setVideoSize(videoWidth, videoHeight);
          renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
          // With a fixed-size render, start waits until the surface matches the video;
          // onSurfaceChanged starts it then.
          if (!renderView.hasFixedSize() ||
              (surfaceWidth == videoWidth && surfaceHeight == videoHeight)) {
            if (targetState == 3) {
              start();
            }
          }
        }
      } else {
        // We don't know the video size yet, but should start anyway.
        // The video size might be reported to us later.
        if (targetState == 3) {
          start();
        }
      }
    }
  };

  private IMediaPlayer.OnCompletionListener mCompletionListener =
      new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
          // Both states become 5, so a later surface change does not restart the finished stream,
          // while start and seekTo still work in state 5.
          currentState = 5;
          targetState = 5;
          if (playerListener != null) {
            playerListener.onComplete();
          }
        }
      };

  private IMediaPlayer.OnInfoListener mInfoListener =
      new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
          // Every info event is forwarded before logging, so PlayerHolder sees buffering start and
          // end.
          if (playerListener != null) {
            playerListener.onInfo(arg1, arg2);
          }

          switch (arg1) {
            case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
              Logger.logInfo("MEDIA_INFO_VIDEO_TRACK_LAGGING:");
              break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
              Logger.logInfo("MEDIA_INFO_VIDEO_RENDERING_START:");
              break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
              Logger.logInfo("MEDIA_INFO_BUFFERING_START:");
              break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
              Logger.logInfo("MEDIA_INFO_BUFFERING_END:");
              break;
            case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
              Logger.logInfo("MEDIA_INFO_NETWORK_BANDWIDTH: " + arg2);
              break;
            case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
              Logger.logInfo("MEDIA_INFO_BAD_INTERLEAVING:");
              break;
            case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
              Logger.logInfo("MEDIA_INFO_NOT_SEEKABLE:");
              break;
            case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
              Logger.logInfo("MEDIA_INFO_METADATA_UPDATE:");
              break;
            case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
              Logger.logInfo("MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
              break;
            case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
              Logger.logInfo("MEDIA_INFO_SUBTITLE_TIMED_OUT:");
              break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
              Logger.logInfo("MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + arg2);
              // Stored so a later replacement render view gets the same rotation.
              videoRotationDegree = arg2;
              if (renderView != null)
                renderView.setVideoRotation(arg2);
              break;
            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
              Logger.logInfo("MEDIA_INFO_AUDIO_RENDERING_START:");
              break;
          }
          return true;
        }
      };

  private IMediaPlayer.OnErrorListener mErrorListener =
      new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
          Logger.logInfo("Error: " + framework_err + "," + impl_err);
          // Setting targetState to -1 stops onPrepared and onSurfaceChanged from starting this
          // player.
          currentState = -1;
          targetState = -1;
          if (playerListener != null) {
            playerListener.onError(framework_err, impl_err);
          }
          return true;
        }
      };

  private IMediaPlayer.OnBufferingUpdateListener mBufferingListener =
      new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
          bufferPercentage = percent;
        }
      };

  RenderView.RenderCallback mRenderCallback = new RenderView.RenderCallback() {
    @Override
    public void onSurfaceChanged(@NonNull RenderView.RenderHolder holder, int format, int w, int h) {
      // Events from a render view that is no longer attached are ignored.
      if (holder.getRenderView() != renderView) {
        Logger.log("onSurfaceChanged: unmatched render callback\n");
        return;
      }

      surfaceWidth = w;
      surfaceHeight = h;
      // A player that was asked to play starts only when the surface fits: any size for a
      // free-size render, or the exact video size for a fixed one, so a 1280x720 video waits for a
      // 1280x720 surface.
      boolean isValidState = (targetState == 3);
      boolean isValidSize = !renderView.hasFixedSize() || (videoWidth == w && videoHeight == h);
      if (mediaPlayer != null && isValidState && isValidSize) {
        start();
      }
    }

    @Override
    public void onSurfaceCreated(@NonNull RenderView.RenderHolder holder, int width, int height) {
      if (holder.getRenderView() != renderView) {
        Logger.log("onSurfaceCreated: unmatched render callback\n");
        return;
      }

      // A new surface either rebinds the running player or performs the open that setVideoUri had
      // to defer.
      renderHolder = holder;
      if (mediaPlayer != null)
        attachDisplay(mediaPlayer, holder);
      else
        openVideo();
    }

    @Override
    public void onSurfaceDestroyed(@NonNull RenderView.RenderHolder holder) {
      if (holder.getRenderView() != renderView) {
        Logger.log("onSurfaceDestroyed: unmatched render callback\n");
        return;
      }

      // Clearing the holder makes later openVideo calls wait for the next surface.
      renderHolder = null;
      detachDisplay();
    }
  };

  /**
   * reset then release frees the player; with false the target state survives, so a pending start
   * still applies to the next player.
   */
  public void resetPlayer(boolean clearTargetState) {
    if (mediaPlayer != null) {
      mediaPlayer.reset();
      mediaPlayer.release();
      mediaPlayer = null;
      currentState = 0;
      if (clearTargetState) {
        targetState = 0;
      }
      AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
      am.abandonAudioFocus(null);
    }
  }

  @Override
  public void start() {
    // Before the player is prepared only the wish is recorded; onPrepared or onSurfaceChanged
    // calls start again later.
    if (isInPlaybackState()) {
      mediaPlayer.start();
      currentState = 3;
    }
    targetState = 3;
  }

  @Override
  public void pause() {
    // Pausing a player that is not playing only records target 4, which keeps later callbacks from
    // starting it.
    if (isInPlaybackState()) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.pause();
        currentState = 4;
      }
    }
    targetState = 4;
  }

  @Override
  public int getDuration() {
    if (isInPlaybackState())
      return (int)mediaPlayer.getDuration();

    // -1 means no prepared player exists, so the duration is unknown.
    return -1;
  }

  @Override
  public int getCurrentPosition() {
    if (isInPlaybackState())
      return (int)mediaPlayer.getCurrentPosition();
    return 0;
  }

  @Override
  public void seekTo(int msec) {
    if (isInPlaybackState()) {
      mediaPlayer.seekTo(msec);
    }
  }

  @Override
  public boolean isPlaying() {
    return isInPlaybackState() && mediaPlayer.isPlaying();
  }

  @Override
  public int getBufferPercentage() {
    // Without a player the stored percent is not reported and 0 is returned.
    if (mediaPlayer != null) {
      return bufferPercentage;
    }
    return 0;
  }

  /**
   * True for states 2 to 5: prepared, playing, paused or completed.
   */
  private boolean isInPlaybackState() {
    return (mediaPlayer != null &&
        currentState != -1 &&
        currentState != 0 &&
        currentState != 1);
  }

  /**
   * The control capabilities are fixed; seekTo itself is ignored until the player is prepared.
   */
  @Override
  public boolean canPause() {
    return true;
  }

  @Override
  public boolean canSeekBackward() {
    return true;
  }

  @Override
  public boolean canSeekForward() {
    return true;
  }

  /**
   * No audio session is exposed; 0 is returned in every state.
   */
  @Override
  public int getAudioSessionId() {
    return 0;
  }

  /**
   * Installs render 1, a SurfaceRenderView, whose surface callback later triggers the deferred
   * openVideo.
   */
  private void setDefaultRender() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      setRender(1);
    } else {
      setRender(1);
    }
  }

  /**
   * The mode goes to the render view as its aspect ratio; the player itself is not changed.
   */
  public void setVideoScalingMode(int mode) {
    if (renderView != null) {
      renderView.setAspectRatio(mode);
    }
  }

  public IMediaPlayer createPlayer() {
    IMediaPlayer mediaPlayer = null;
      int playerType = PlayerSettings.getInstance().getPlayerType();
      // player type 0 selects the system media player
      if (playerType != 0) {
        IjkMediaPlayer ijkMediaPlayer = null;
        // Without a URI no IjkMediaPlayer is built and null is returned.
        if (uri != null) {
          ijkMediaPlayer = new IjkMediaPlayer();
          IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
          // Hardware decoding and its rotation and resolution-change handling follow
          // PlayerSettings, with each option set explicitly to 1 or 0.
          if (PlayerSettings.getInstance().useMediaCodec()) {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            if (PlayerSettings.getInstance().isAutoRotate()) {
              ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
            } else {
              ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
            }
            if (PlayerSettings.getInstance().isResolutionChangeHandled()) {
              ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
            } else {
              ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
            }
          } else {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
          }
          if (PlayerSettings.getInstance().useOpenSles()) {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
          } else {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
          }
          String pixelFormat = PlayerSettings.getInstance().getOverlayFormat();
          // An empty or null format from settings falls back to RV32.
          if (TextUtils.isEmpty(pixelFormat)) {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
          } else {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", pixelFormat);
          }
          // framedrop 1 lets frames be dropped when decoding falls behind.
          ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
          // start-on-prepared 0 keeps the player from playing after preparing, so playback begins
          // only through start, called from onPrepared or PlayerHolder.
          ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
          ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
          ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        }
        mediaPlayer = ijkMediaPlayer;
      } else {
        mediaPlayer = new AndroidMediaPlayer();
      }
    return mediaPlayer;
  }
}
