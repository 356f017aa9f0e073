/*
 * Keeps one process-wide player facade that sends a play URL either straight to the video view or
 * to a resolver run on a task executor, and reports outcomes to the caller's Handler as message
 * codes. init must run first: it creates or reuses the singleton, binds the activity and handler,
 * and looks up the view and resolvers. getInstance returns null before init and after release.
 * play checks the current channel's time limit, then startPlayback picks a route by URL prefix.
 * Resolvers answer through loadCallback, whose accepted links are posted to the handler as a
 * PlayUrlTask, and player events come back through playerListener as immediate or delayed handler
 * messages.
 */
package com.minetro.player;

import android.app.Activity;
import android.os.Handler;
import android.util.Base64;

import com.minetro.channel.Channel;
import com.minetro.channel.ChannelManager;
import com.minetro.channel.DouyuLauncher;
import com.minetro.channel.tag.PlayUrlResolver;
import com.minetro.channel.tag.PluginLoader;
import com.minetro.channel.tag.PluginUrlParser;
import com.minetro.channel.tag.SpiderUrlParser;
import com.minetro.common.PlayerListener;
import com.minetro.common.TimeCodec;
import com.minetro.common.UrlConfig;
import com.minetro.player.ijkplayer.IjkVideoView;
import com.minetro.startup.Logger;
import com.minetro.startup.PlayerCallbacks;
import com.minetro.startup.TaskExecutor;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Process-wide holder that ties one IjkVideoView to the URL resolvers and reports results to the
 * activity as Handler message codes.
 */
public final class PlayerHolder {
  /**
   * Last URL given to startPlayback, stored before any rewriting; onComplete checks it to choose
   * between a delayed message 10 and an error message.
   */
  private String url = "";
  private static PlayerHolder instance;
  private Activity activity;
  private Handler handler;
  public IjkVideoView player;
  private int viewId;
  private PlayUrlResolver httpSource;
  private SpiderUrlParser hlsSource;
  private PluginUrlParser lvbSource;
  private PluginLoader mgSource;
  private PlayUrlTask playUrlTask;

  public static PlayerHolder getInstance() {
    return instance;
  }

  /**
   * An existing instance is reused but rebound to the new activity, handler and view id, and gets
   * a fresh PlayUrlTask.
   */
  public static final void init(Activity activity, Handler handler, int viewId) {
    try {
      if (instance == null) {
        instance = new PlayerHolder();
      }
      instance.activity = activity;
      instance.handler = handler;
      instance.initViews(viewId);
    } catch (Exception e) {
      e.printStackTrace();
      Logger.log(e.getMessage());
    }
  }

  private void initViews(int viewId) {
    this.viewId = viewId;
    player = (IjkVideoView) activity.findViewById(this.viewId);
    player.setOnVideoViewEvent(playerListener);
    httpSource = new PlayUrlResolver();
    hlsSource = SpiderUrlParser.getInstance();
    lvbSource = PluginUrlParser.getInstance();
    mgSource = PluginLoader.getInstance();
    playUrlTask = new PlayUrlTask();
  }

  public final void release() {
    try {
      // After the first release the static instance is null, so a second call returns here.
      if (getInstance() == null) {
        return;
      }
      player.pause();
      clearState();
      player.stopPlayback();
      hlsSource.release();
      mgSource.stopNative();
      instance = null;
    } catch (Exception e) {
      e.printStackTrace();
      Logger.log(e.getMessage());
    }
  }

  private void startPlayback(String playUrl) {
    Logger.log("PlayUrl:" + playUrl);
    url = playUrl;
    // The whole original URL is Base64-encoded into a cid parameter; the rewritten string then
    // goes through the prefix checks below, while url keeps the original.
    if (playUrl.startsWith("tvbus://")) {
      playUrl = "tvcj_tvbus://?cid=" + Base64.encodeToString(playUrl.getBytes(), Base64.NO_WRAP);
    }
    if (playUrl.startsWith("lvb://") || playUrl.startsWith("lvc://")) {
      String name = playUrl.split(":")[0];
      String pid = playUrl.split("//")[1];
      playUrl = String.format(UrlConfig.getInstance().getUrl(name), pid);
      lvbSource.setTarget(playUrl, loadCallback);
      TaskExecutor.getInstance().execute(lvbSource);
    } else if (hlsSource.isSpiderUrl(playUrl)) {
      hlsSource.setTarget(playUrl, loadCallback);
      TaskExecutor.getInstance().execute(hlsSource);
    } else if (mgSource.isTvcjUrl(playUrl)) {
      mgSource.setChannel(playUrl, loadCallback);
      TaskExecutor.getInstance().execute(mgSource);
    } else if (lvbSource.isPluginUrl(playUrl)) {
      lvbSource.setTarget(playUrl, loadCallback);
      TaskExecutor.getInstance().execute(lvbSource);
    } else if (httpSource.isSupportedScheme(playUrl)) {
      httpSource.setSource(playUrl, loadCallback);
      TaskExecutor.getInstance().execute(httpSource);
    } else if (playUrl.startsWith("http://") || playUrl.startsWith("https://") || playUrl.startsWith("rtsp://") || playUrl.startsWith("rtmp://")) {
      player.setVideoPath(playUrl);
    } else {
      try {
        // A URL without // makes split return one element, so index 1 throws and the catch below
        // plays the string as it is.
        String name = playUrl.split(":")[0];
        String pid = playUrl.split("//")[1];
        if (name.startsWith("douyu")) {
          DouyuLauncher.getInstance().setRoomId(pid);
          // Removing any queued 10006 before posting leaves a single pending message, sent 500 ms
          // later, even when several URLs arrive quickly.
          handler.removeMessages(10006);
          handler.sendEmptyMessageDelayed(10006, 500);
        } else {
            if (pid.contains(",")) {
                String[] pids = pid.split(",");
                Object[] param = new Object[pids.length];
                for (int i = 0, len = pids.length; i < len; i++) {
                    param[i] = pids[i];
                }
                playUrl = String.format(UrlConfig.getInstance().getUrl(name), param);
            } else {
                playUrl = String.format(UrlConfig.getInstance().getUrl(name), pid);
            }

          player.setVideoPath(playUrl);
        }
      } catch (Exception e) {
          e.printStackTrace();
          Logger.log(e.getMessage());
          // On any failure here the current string is still passed to the player as a last
          // attempt.
          player.setVideoPath(playUrl);
      }
    }
  }

  public void play(final String url) {
    try {
      clearState();
      final Channel ch = ChannelManager.getInstance().getCurrentChannel();
      // A null current channel throws here and ends in the catch as an error.
      if (ch.hasTimeLimit()) {
        final long currSecs = System.currentTimeMillis() / 1000;
        final long startSecs = Long.parseLong(TimeCodec.decode(ch.getTimeCode()));
        final long validSecs = ch.getValidSeconds();
        Logger.log("----" + startSecs + "," + validSecs + "," + currSecs);
        // inside the channel's restricted time window playback is refused
        if (startSecs < currSecs && (startSecs + validSecs) > currSecs) {
          // Example: start 1000, valid 600, now 1300 gives 1000 < 1300 and 1600 > 1300, so 10005
          // is posted and nothing plays; at now 1700 playback goes ahead.
          handler.removeMessages(10005);
          handler.sendEmptyMessageDelayed(10005, 500);
          return;
        }
      }
      startPlayback(url);
    } catch (Exception e) {
      e.printStackTrace();
      Logger.log(e.getMessage());
      // Failures here reuse the listener's path, so the caller gets the same 10002 message as for
      // a player error.
      playerListener.onError(0, 0);
    }
  }

  public void pause() {
    if (player != null) {
      player.pause();
    }
  }

  public void resume() {
    if (player != null) {
      player.start();
    }
  }

  public void clearState() {}

  private PlayerListener playerListener = new PlayerListener() {
    @Override
    public void onPrepared() {
      // The view only prepares, so playback starts here; 10001 then tells the caller the stream is
      // ready.
      player.start();
      handler.sendEmptyMessage(10001);
      Logger.log("onMediaPrepared");
    }

    @Override
    public void onInfo(int what, int extra) {
      // If buffering is still going after 10 s, message 5 is sent.
      if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
        handler.removeMessages(5);
        handler.sendEmptyMessageDelayed(5, 10000);
      } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
        handler.removeMessages(5);
      }
    }

    @Override
    public void onError(int what, int extra) {
      // Removing first keeps a single 10002 in the queue when several errors arrive together.
      handler.removeMessages(10002);
      handler.sendEmptyMessage(10002);
      Logger.log("onMediaError what:" + what);
    }

    @Override
    public void onComplete() {
      // For these two schemes the end of a stream queues message 10 after 3 s instead of an error,
      // replacing any earlier pending 10.
      if (url.contains("mg_lb://") || url.contains("mgtvlb://")) {
        handler.removeMessages(10);
        handler.sendEmptyMessageDelayed(10, 3000);
      } else {
        handler.removeMessages(10002);
        handler.sendEmptyMessage(10002);
      }

      Logger.log("onMediaComplete");
    }
  };

  public PlayerCallbacks.PlayUrlCallback loadCallback = new PlayerCallbacks.PlayUrlCallback() {
    @Override
    public void onSuccess(Object url) {
      final String link = url.toString();
      // Only these five schemes are handed to the view; any other resolved value is treated as an
      // error.
      if (link.startsWith("http://") || link.startsWith("https://") || link.startsWith("rtsp://") || link.startsWith("rtmp://") || link.startsWith("rtp://")) {
        playUrlTask.setUrl(link);
        // The single shared task already holds the new URL, so removing and re-posting leaves one
        // pending switch that plays the latest link.
        handler.removeCallbacks(playUrlTask);
        handler.post(playUrlTask);
      } else {
        playerListener.onError(0, 0);
      }
    }

    @Override
    public void onFailure(Object error) {
      Logger.log(error.toString());
      playerListener.onError(0, 0);
    }
  };

  /**
   * Runnable posted to the handler so setVideoPath runs on the handler's thread rather than on the
   * thread that delivered the resolver result.
   */
  class PlayUrlTask implements Runnable {
    private String url = "";

    private void setUrl(String url) {
      this.url = url;
    }

    @Override
    public void run() {
      player.setVideoPath(url);
    }
  }
}
