package com.minetro.mglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minetro.applib.R;
import com.minetro.startup.Logger;
import com.minetro.startup.Prefs;
import com.qq.e.ads.splash.SplashAD;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class AdTest extends AppCase {

    @Test
    public void theSplashAdShowsInTheContainerThenGivesWayToTheChannel() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup container = controller.get().findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The default splash id is shown until online settings have arrived.
        assertEquals("AD YOUR_GDT_SPLASH_ID_3", ((TextView) container.getChildAt(0)).getText().toString());
        container.getChildAt(0).performClick();
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).stream().anyMatch(item -> item.msg.startsWith("stat:SplashADClick")));
        // After about three seconds of clock time the splash is removed, and the container is
        // emptied and hidden.
        Device.run(3100);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void withNoAdTheChannelShowsAtOnce() {
        // Put back to false by AppCase.resetApp after each test.
        SplashAD.setNoAdForTests(true);
        MainActivity activity = startActivity(null);
        // the container stays, empty: the channel shows through it
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildCount());
        assertTrue(((TextView) activity.findViewById(R.id.tv_channel)).getText().toString().contains("精选电影"));
    }

    @Test
    public void onlineIdsAreUsedOnceSettingsHaveArrived() {
        // onl marks online settings as received.
        Prefs.getInstance().putBoolean("onl", true);
        // The ids come in the order app, banner, insert, splash, native, video, so the splash id
        // is the fourth one.
        Prefs.getInstance().putString("gdt", "app,banner,insert,splash,native,video");
        MainActivity activity = startActivity(null);
        ViewGroup container = activity.findViewById(R.id.ad_container);
        assertEquals("AD splash", ((TextView) container.getChildAt(0)).getText().toString());
    }
}
