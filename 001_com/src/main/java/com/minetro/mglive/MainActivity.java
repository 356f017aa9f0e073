package com.minetro.mglive;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minetro.ad.provider.GdtAdProvider;
import com.minetro.applib.R;
import com.minetro.channel.Channel;
import com.minetro.channel.ChannelManager;
import com.minetro.channel.DouyuLauncher;
import com.minetro.channel.FavoriteStore;
import com.minetro.common.AppConfig;
import com.minetro.player.PlayerHolder;
import com.minetro.startup.Logger;
import com.minetro.ui.ExitManager;
import com.minetro.ui.LogoLoader;
import com.minetro.ui.view.MenuPopupWindow;
import com.minetro.update.AppUpdater;

import java.util.List;

/**
 * The live-TV screen: the video, the splash, the ad container and the current channel's line.
 * The remote's keys change channel, category and source; the app's classes report through the
 * handler codes.
 */
public class MainActivity extends Activity {
    private ChannelManager channelManager;
    private LogoLoader logoLoader;
    private MenuPopupWindow menu;
    private View root;
    private ImageView splashView;
    private TextView channelView;

    /**
     * On the main looper; an exception in any code is logged so one bad message cannot end the
     * screen.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                    // Both codes replay the current channel on its current line.
                    case 10:
                        play();
                        break;
                    case 5:
                        // Codes 5 and 6 step the source forward or back, wrapping round.
                        switchSource(1, true);
                        break;
                    case 6:
                        switchSource(-1, true);
                        break;
                    case 2001:
                        finish();
                        break;
                    case 2002:
                        // The channel list is filtered to the current category again before
                        // playing.
                        channelManager.filterByCurrentCategory();
                        play();
                        break;
                    case 10001:
                        splashView.setVisibility(View.GONE);
                        break;
                    case 10002:
                        // Moves on from a failing source without wrapping, so a channel whose
                        // sources all fail stops at its last one instead of looping.
                        switchSource(1, false);
                        break;
                    case 10005:
                        Toast.makeText(MainActivity.this, "该节目当前时段无法观看", Toast.LENGTH_LONG).show();
                        break;
                    case 10006:
                        DouyuLauncher.getInstance().openRoom();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppConfig.activity = this;
        root = findViewById(R.id.root);
        splashView = (ImageView) findViewById(R.id.iv_splash);
        channelView = (TextView) findViewById(R.id.tv_channel);

        channelManager = ChannelManager.getInstance();
        // The "search" extra is null when the screen is opened without one.
        channelManager.init(getIntent().getStringExtra("search"), handler);
        PlayerHolder.init(this, handler, R.id.video_view);
        menu = new MenuPopupWindow(handler);

        // The splash uses its own loader; logoLoader is kept for channel logos.
        new LogoLoader().updateLogos(splashView, 2);
        logoLoader = new LogoLoader();
        logoLoader.updateLogos((ImageView) findViewById(R.id.iv_logo), 1);

        GdtAdProvider ad = GdtAdProvider.getInstance();
        ad.setContainer((ViewGroup) findViewById(R.id.ad_container));
        ad.showSplashAd();

        AppUpdater.getInstance();
        // Plays the first channel at once; code 10001 later hides the splash.
        play();
    }

    /** Shows the current channel's line and plays its current source. */
    private void play() {
        Channel channel = showChannel();
        if (channel == null) {
            return;
        }
        // The line index must be within this channel's sources; every change of channel or
        // category resets it to 0.
        String source = channel.getSources().get(channelManager.getLineIndex());
        logoLoader.loadLogo(source);
        PlayerHolder.getInstance().play(source);
    }

    private Channel showChannel() {
        Channel channel = channelManager.getCurrentChannel();
        if (channel != null) {
            // Line index 1 of three sources on channel 12 shows "Category  12 Name  2/3".
            channelView.setText(channelManager.getCurrentCategory().getName() + "  " + channel.getNumber() + " " + channel.getName()
                    + "  " + (channelManager.getLineIndex() + 1) + "/" + channel.getSources().size());
        } else {
            // With no channel, only the category name shows and nothing plays.
            channelView.setText(channelManager.getCurrentCategory().getName());
        }
        return channel;
    }

    /**
     * Moves by step through the current channel's sources; with wrap the last goes on to the
     * first, without it a failing last source stays stopped.
     */
    private void switchSource(int step, boolean wrap) {
        List<String> sources = channelManager.getCurrentSources();
        if (sources == null || sources.isEmpty()) {
            return;
        }
        int line = channelManager.getLineIndex() + step;
        // Without wrap only the upper end is checked.
        if (!wrap && line >= sources.size()) {
            Logger.log("no more sources");
            return;
        }
        // Adding the size before the modulo keeps a step back from 0 in range: (-1 + 3) % 3 = 2.
        channelManager.setLineIndex((line + sources.size()) % sources.size());
        play();
    }

    private void switchChannel(int step) {
        // With no channels in the filter the keys do nothing.
        int count = channelManager.getFilteredChannels().size();
        if (count > 0) {
            // From channel 0, a step of -1 among 5 channels gives (0 - 1 + 5) % 5 = 4.
            channelManager.setChannelIndex((channelManager.getChannelIndex() + step + count) % count);
            // A new channel starts on its first source.
            channelManager.setLineIndex(0);
            play();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                switchChannel(-1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                switchChannel(1);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                channelManager.switchCategory(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
                // A new category starts on its first channel and first source.
                channelManager.setChannelIndex(0);
                channelManager.setLineIndex(0);
                play();
                return true;
            case KeyEvent.KEYCODE_MENU:
                menu.showAt(root, Gravity.RIGHT);
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Returning true keeps the default back action from finishing the screen;
                // ExitManager decides.
                ExitManager.getInstance(this, handler).handleExit(root);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerHolder.getInstance().resume();
    }

    @Override
    protected void onPause() {
        // The player pauses before the activity's own pause.
        PlayerHolder.getInstance().pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Favourites are saved from the full channel list before the player is released.
        FavoriteStore.getInstance().saveFavorites(channelManager.getChannels());
        // Released only when a player was created.
        if (PlayerHolder.getInstance() != null) {
            PlayerHolder.getInstance().release();
        }
        GdtAdProvider.getInstance().closeAd();
        super.onDestroy();
    }
}
