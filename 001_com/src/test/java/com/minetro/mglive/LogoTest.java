package com.minetro.mglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.minetro.applib.R;
import com.minetro.common.AppConfig;
import com.minetro.startup.Prefs;
import com.minetro.ui.LogoLoader;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class LogoTest extends AppCase {

    /**
     * A blank PNG of the given size. Only its width is read back, to tell which slot is shown.
     */
    private static MockResponse image(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return new MockResponse().setBody(new Buffer().write(out.toByteArray()));
    }

    private static int shownWidth(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void splashImagesRotateOverStartsAndChangedSlotsAreDownloaded() throws Exception {
        routes.put("/tv/sp0.jpg", image(40, 20));
        routes.put("/tv/sp1.jpg", image(50, 20));
        MainActivity activity = startActivity(null);
        ImageView splash = activity.findViewById(R.id.iv_splash);
        AppConfig.tvBaseUrl = "http://media.mglive.test/tv/";
        Prefs prefs = Prefs.getInstance();
        // spVer holds one version digit per slot: "110" gives slots 0 and 1 version 1 and leaves
        // slot 2 empty. Each downloaded slot stores its digit under "spold" plus its index.
        prefs.putString(AppConfig.spVer, "110");
        prefs.putInt(AppConfig.spPos, 0);
        LogoLoader loader = new LogoLoader();

        loader.updateLogos(splash, 2);
        // Downloads are asynchronous, so the test waits for both stored versions before showing
        // any slot.
        assertTrue(waitFor(() -> prefs.getInt("spold0", 0) == 1 && prefs.getInt("spold1", 0) == 1));
        loader.updateLogos(splash, 2);
        Device.run(100);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(50, shownWidth(splash));
        // slot 2 is empty (digit 0): slot 0 is shown instead, and the turn goes back to 0
        loader.updateLogos(splash, 2);
        Device.run(100);
        assertEquals(40, shownWidth(splash));
        assertEquals(0, prefs.getInt(AppConfig.spPos, -1));

        routes.put("/tv/sp0.jpg", image(60, 20));
        // Only slot 0's digit changes, from 1 to 2, so only sp0.jpg is fetched again.
        prefs.putString(AppConfig.spVer, "210");
        loader.updateLogos(splash, 2);
        assertTrue(waitFor(() -> prefs.getInt("spold0", 0) == 2));
        loader.updateLogos(splash, 2);
        loader.updateLogos(splash, 2);
        loader.updateLogos(splash, 2);
        Device.run(100);
        // After the rotation, slot 0 shows the new 60 px image instead of the old 40 px one.
        assertEquals(60, shownWidth(splash));
    }

    @Test
    public void regionLogosPreferADownloadedFileToTheBundledOne() throws Exception {
        MainActivity activity = startActivity(null);
        ImageView logo = activity.findViewById(R.id.iv_logo);
        AppConfig.tvBaseUrl = "http://media.mglive.test/tv/";
        LogoLoader loader = new LogoLoader();
        loader.updateLogos(logo, 1);
        Device.run(100);
        assertEquals(1, loader.loadLogo("hqg://beijing"));
        Device.run(100);
        // 64 px is the width of the bundled logo shown before any download.
        assertEquals(64, shownWidth(logo));

        // a changed version digit downloads the region's logo, which then replaces the bundled one
        routes.put("/tv/hqg.png", image(16, 8));
        // The only 2 in the string is what hqgold becomes once downloaded. The getInt default of 8
        // keeps the wait from passing before then.
        Prefs.getInstance().putString(AppConfig.bpVer, "2888888888");
        loader.updateLogos(logo, 1);
        assertTrue(waitFor(() -> Prefs.getInstance().getInt("hqgold", 8) == 2));
        Device.run(100);
        assertEquals(1, loader.loadLogo("hqg://beijing"));
        Device.run(100);
        assertEquals(16, shownWidth(logo));
        assertEquals(0, loader.loadLogo("http://media.mglive.test/live/a.m3u8"));
        assertEquals(2, loader.loadLogo("zzz://1"));
    }
}
