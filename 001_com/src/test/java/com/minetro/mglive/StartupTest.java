package com.minetro.mglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minetro.channel.tag.ChannelLimits;
import com.minetro.common.AppConfig;
import com.minetro.startup.AppBootstrap;
import com.minetro.startup.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartupTest extends AppCase {

    @Test
    public void appStartRunsTheBootstrap() {
        // Robolectric creates the manifest's application, so the bootstrap has run before the
        // test.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Prefs prefs = Prefs.getInstance();
        long now = System.currentTimeMillis() / 1000;
        // Times are stored in seconds and checked to within 60 s of now.
        assertTrue(Math.abs(prefs.getLong("app_start", 0) - now) < 60);
        // On a fresh install the install time equals the start time.
        assertEquals(prefs.getLong("app_start", 0), prefs.getLong("app_install", 0), 60);
        assertEquals(3, AppConfig.appVariant);
        assertEquals("cztv.txt", AppConfig.tvListFile);
        assertEquals("czgw.txt", AppConfig.gwFile);
        assertEquals("YOUR_BUGLY_APP_ID_3", AppConfig.buglyAppId);
        assertEquals("minetro", AppConfig.appChannel);
        // the cached settings' defaults are applied
        assertEquals("d", AppConfig.startCategory);
        assertEquals(3, AppConfig.tagDInterval);
        assertEquals(5, AppConfig.wildcardInterval);
        assertEquals(2, ChannelLimits.getInstance().getLimits().size());
    }

    @Test
    public void installTimeIsKeptWhileStartTimeMoves() {
        Prefs.getInstance().putLong("app_install", 1000L);
        Prefs.getInstance().putLong("app_start", 1000L);
        AppBootstrap.getInstance().init(RuntimeEnvironment.getApplication(), 3);
        // An install time that is already stored is kept.
        assertEquals(1000L, Prefs.getInstance().getLong("app_install", 0));
        assertTrue(Prefs.getInstance().getLong("app_start", 0) > 1000L);
    }
}
