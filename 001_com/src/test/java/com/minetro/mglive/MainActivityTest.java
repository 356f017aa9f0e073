package com.minetro.mglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.minetro.applib.R;
import com.minetro.channel.ChannelManager;
import com.minetro.common.AppConfig;
import com.minetro.startup.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppCase {

    private static String line(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_channel)).getText().toString();
    }

    @Test
    public void playsTheFirstChannelAndKeysMoveChannelAndCategory() {
        // The activity is built directly so the controller stays available for pause and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Playback needs the surface. The 500 ms covers the 200 ms preparation delay of every
        // stream.
        Device.showSurface(activity);
        Device.run(500);
        assertEquals(activity, AppConfig.activity);
        // The line reads category, two spaces, then the three-digit number and the name.
        assertTrue(line(activity), line(activity).startsWith("精选  015 精选电影"));
        assertTrue(playing(), playing().endsWith("STARTED http://media.mglive.test/live/gw-movie.m3u8"));

        // Down moves from 精选电影 to the next channel in the filtered list. Up twice then passes 精选电影
        // again and reaches CCTV1综合.
        press(activity, null, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(line(activity), line(activity).startsWith("精选  002 CCTV5体育"));
        press(activity, null, KeyEvent.KEYCODE_DPAD_UP);
        press(activity, null, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(line(activity), line(activity).startsWith("精选  001 CCTV1综合"));
        assertTrue(playing(), playing().endsWith("STARTED http://media.mglive.test/live/cctv1.m3u8"));

        press(activity, null, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("央视", ChannelManager.getInstance().getCurrentCategory().getName());
        assertTrue(line(activity), line(activity).startsWith("央视  001 CCTV1综合"));
        // Left twice from 央视 passes 精选 and wraps to the last category, 北京.
        press(activity, null, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, null, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("北京", ChannelManager.getInstance().getCurrentCategory().getName());
        assertTrue(line(activity), line(activity).contains("北京新闻"));

        // leaving the screen pauses the stream, coming back plays it again
        controller.pause();
        assertTrue(playing(), playing().startsWith("AndroidMediaPlayer PAUSED"));
        controller.resume();
        assertTrue(playing(), playing().startsWith("AndroidMediaPlayer STARTED"));
    }

    @Test
    public void aCategoryWithoutChannelsShowsItsNameAlone() {
        // no local list for 广东
        Prefs.getInstance().putString("province", "广东");
        Prefs.getInstance().putString("city", "深圳");
        MainActivity activity = startActivity(null);
        for (int i = 0; i < 3; i++) {
            press(activity, null, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals("本地", line(activity));
    }

    @Test
    public void theSplashGivesWayWhenTheStreamIsPrepared() {
        MainActivity activity = startActivity(null);
        View splash = activity.findViewById(R.id.iv_splash);
        // The splash is forced visible here. Preparing the next stream is what hides it.
        splash.setVisibility(View.VISIBLE);
        press(activity, null, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.GONE, splash.getVisibility());
    }
}
