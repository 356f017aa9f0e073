package com.minetro.mglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.minetro.applib.R;
import com.minetro.channel.ChannelManager;
import com.minetro.common.AppConfig;

import org.junit.Test;

public class MainActivityTest extends AppCase {

    private static String line(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_channel)).getText().toString();
    }

    @Test
    public void playsTheFirstChannelAndKeysMoveChannelAndCategory() {
        MainActivity activity = startActivity(null);
        assertEquals(activity, AppConfig.activity);
        assertTrue(line(activity), line(activity).startsWith("精选  015 精选电影"));
        assertTrue(playing(), playing().endsWith("STARTED http://media.mglive.test/live/gw-movie.m3u8"));

        press(activity, null, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(line(activity), line(activity).startsWith("精选  002 CCTV5体育"));
        press(activity, null, KeyEvent.KEYCODE_DPAD_UP);
        press(activity, null, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(line(activity), line(activity).startsWith("精选  001 CCTV1综合"));
        assertTrue(playing(), playing().endsWith("STARTED http://media.mglive.test/live/cctv1.m3u8"));

        press(activity, null, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("央视", ChannelManager.getInstance().getCurrentCategory().getName());
        assertTrue(line(activity), line(activity).startsWith("央视  001 CCTV1综合"));
        press(activity, null, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, null, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("北京", ChannelManager.getInstance().getCurrentCategory().getName());
        assertTrue(line(activity), line(activity).contains("北京新闻"));
    }

    @Test
    public void theSplashGivesWayWhenTheStreamIsPrepared() {
        MainActivity activity = startActivity(null);
        View splash = activity.findViewById(R.id.iv_splash);
        splash.setVisibility(View.VISIBLE);
        press(activity, null, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.GONE, splash.getVisibility());
    }
}
