package com.minetro.mglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minetro.applib.R;
import com.minetro.channel.Category;
import com.minetro.channel.ChannelManager;
import com.minetro.player.media.PlayerSettings;
import com.minetro.startup.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Menu popup tests. Each row reacts to Left, Right and OK while it holds focus.
 */
public class MenuTest extends AppCase {
    private MainActivity activity;
    private PopupWindow menu;

    /** Starts on CCTV1综合 (three sources) and opens the menu. */
    private void openMenu(Intent intent) {
        activity = startActivity(intent);
        // Without a search the start channel is 精选电影, and one Up selects CCTV1综合. With a search,
        // the search picks the channel.
        if (intent == null) {
            press(activity, null, KeyEvent.KEYCODE_DPAD_UP);
        }
        press(activity, null, KeyEvent.KEYCODE_MENU);
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
    }

    private TextView row(int id) {
        return menu.getContentView().findViewById(id);
    }

    private String label(int id) {
        return row(id).getText().toString();
    }

    @Test
    public void sourceRowStepsThroughTheSources() {
        openMenu(null);
        // The count is 1-based over the channel's three sources.
        assertEquals("源:(1/3)", label(R.id.tv_source));
        press(activity, row(R.id.tv_source), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, ChannelManager.getInstance().getLineIndex());
        // Source index 1 is the rtmp line, and switching to it replays at once.
        assertTrue(playing(), playing().endsWith("rtmp://media.mglive.test/live/cctv1"));
        press(activity, row(R.id.tv_source), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, ChannelManager.getInstance().getLineIndex());
        // OK acts once: the row's own click does not follow the key
        press(activity, row(R.id.tv_source), KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, ChannelManager.getInstance().getLineIndex());
        row(R.id.tv_source).performClick();
        Device.run(500);
        // A click alone steps once more, from 1 to 2.
        assertEquals(2, ChannelManager.getInstance().getLineIndex());
        // the label is refreshed before the handler has moved on
        assertEquals("源:(2/3)", label(R.id.tv_source));
        // Menu pressed on a row closes the popup.
        press(activity, row(R.id.tv_source), KeyEvent.KEYCODE_MENU);
        assertFalse(menu.isShowing());
    }

    @Test
    public void favouriteRowShowsAndTogglesTheState() {
        openMenu(null);
        assertEquals("收藏：未收藏", label(R.id.tv_fav));
        press(activity, row(R.id.tv_fav), KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(ChannelManager.getInstance().getCurrentChannel().isFavorite());
        assertEquals("收藏：已收藏", label(R.id.tv_fav));
        // Left toggles the favourite just as OK does.
        press(activity, row(R.id.tv_fav), KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(ChannelManager.getInstance().getCurrentChannel().isFavorite());
    }

    @Test
    public void bootStartRowDecidesWhetherTheBoxStartsTheApp() {
        openMenu(null);
        assertEquals("开机启动：关", label(R.id.tv_boot_start));
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new BootReceiver().onReceive(RuntimeEnvironment.getApplication(), boot);
        // The boot broadcast starts nothing while "setting_BootStart" is false.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        press(activity, row(R.id.tv_boot_start), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(Prefs.getInstance().getBoolean("setting_BootStart", false));
        assertEquals("开机启动：开", label(R.id.tv_boot_start));
        new BootReceiver().onReceive(RuntimeEnvironment.getApplication(), boot);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void decodeRowReplaysWithTheOtherPlayer() {
        openMenu(null);
        assertEquals("解码：硬解", label(R.id.tv_decode));
        assertTrue(playing(), playing().startsWith("AndroidMediaPlayer STARTED"));
        // Decode mode 1 replays the current source with IjkMediaPlayer. The replay is
        // asynchronous, hence the wait.
        press(activity, row(R.id.tv_decode), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, PlayerSettings.getInstance().getDecodeMode());
        assertEquals("解码：软解", label(R.id.tv_decode));
        assertTrue(playing(), waitFor(() -> playing().equals("IjkMediaPlayer STARTED http://media.mglive.test/live/cctv1.m3u8")));
    }

    @Test
    public void scaleRowCyclesTheAspectRatios() {
        openMenu(null);
        String[] labels = {"画面：4:3", "画面：全屏", "画面：原始", "画面：16:9"};
        // Right cycles 4 → 5 → 3 → 2 → 4. The starting label 16:9 belongs to mode 4, the last
        // entry, so the four presses come back to it.
        int[] modes = {5, 3, 2, 4};
        assertEquals("画面：16:9", label(R.id.tv_scale));
        for (int i = 0; i < modes.length; i++) {
            press(activity, row(R.id.tv_scale), KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(modes[i], PlayerSettings.getInstance().getScaleMode());
            assertEquals(labels[i], label(R.id.tv_scale));
        }
    }

    @Test
    public void sixOksOnTheFirstRowUnlockTheHiddenCategory() {
        // A search at start leaves regionLevel at 0, which turns the region check off. That lets
        // the six OKs unlock 福利.
        openMenu(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("search", "CCTV1"));
        for (int i = 0; i < 6; i++) {
            // Exactly six OKs on the first row show "福利开启". The category itself appears later,
            // after a reload.
            press(activity, row(R.id.tv_menu), KeyEvent.KEYCODE_DPAD_CENTER);
        }
        assertEquals("福利开启", ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> {
            for (Category category : ChannelManager.getInstance().getCategories()) {
                if (category.getName().equals("福利")) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void theFirstRowDoesNothingWhileTheRegionCheckIsOn() {
        // Without a search the region check stays on, so the same six presses leave the manager
        // not updated.
        openMenu(null);
        for (int i = 0; i < 6; i++) {
            row(R.id.tv_menu).performClick();
        }
        Device.run(500);
        assertFalse(ChannelManager.getInstance().isUpdated());
    }
}
