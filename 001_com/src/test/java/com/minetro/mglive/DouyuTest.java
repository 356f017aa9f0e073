package com.minetro.mglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.minetro.channel.Category;
import com.minetro.channel.ChannelManager;
import com.minetro.channel.DouyuLauncher;
import com.minetro.common.AppConfig;
import com.minetro.common.AssetUtils;
import com.minetro.player.PlayerHolder;
import com.minetro.startup.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class DouyuTest extends AppCase {
    private static final String ROOMS = "{\"error\":0,\"data\":[{\"game_name\":\"英雄联盟\",\"room_name\":\"冠军赛\","
            + "\"room_id\":\"288016\"},{\"game_name\":\"户外\",\"room_name\":\"看海\",\"room_id\":\"71017\"}]}";

    @Test
    public void withACounterTheRoomsBecomeChannels() {
        // Routes are keyed by host, path and query, so limit and offset must match the request
        // exactly.
        routes.put("capi.douyucdn.cn/api/v1/getColumnRoom/1?limit=20&offset=0", answer(ROOMS));
        // The counter is set before the activity starts. Without it, no 斗鱼 category or room
        // channels are expected.
        AppConfig.counter = 1;
        startActivity(null);
        assertTrue(waitFor(() -> channel("户外-看海") != null));
        assertEquals(java.util.List.of("douyu://71017"), channel("户外-看海").getSources());
        boolean douyuCategory = false;
        for (Category category : ChannelManager.getInstance().getCategories()) {
            douyuCategory |= category.getName().equals("斗鱼");
        }
        assertTrue(douyuCategory);
    }

    @Test
    public void aDouyuSourceOpensTheDouyuPlayer() {
        startActivity(null);
        PlayerHolder.getInstance().play("douyu://288016");
        // The Douyu player is started from another thread, so the test lets time pass before
        // reading the started intent.
        Device.run(600);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.douyu.xl.SHOW_DYPLAYER", intent.getAction());
        assertEquals("288016", intent.getStringExtra("roomid"));
    }

    @Test
    public void withoutThePlayerOkDownloadsAndInstallsIt() {
        routes.put("lqcdn.dalsaria.net/wb/dy4-2.1.1-zb.apk", answer("package"));
        startActivity(null);
        // While activities are checked, starting one that nothing resolves throws. That makes the
        // Douyu player count as missing, so the dialog appears.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PlayerHolder.getInstance().play("douyu://288016");
        Device.run(600);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示：", shadowOf(dialog).getTitle().toString());
        // Checking is turned off again so the install intent can be recorded instead of throwing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The "down" flag is set once the apk has been written, and the install starts only after
        // that.
        assertTrue(waitFor(() -> Prefs.getInstance().getBoolean("com.douyu.xl.douyutv.down", false)));
        Device.run(100);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(AssetUtils.getApkDir() + "com.douyu.xl.douyutv.apk", install.getData().getPath());
    }

    @Test
    public void atStartTheApkIsFetchedOnlyWhenDouyuIsMissing() throws Exception {
        routes.put("lqcdn.dalsaria.net/wb/dy4-2.1.1-zb.apk", answer("package"));
        File apk = new File(AssetUtils.getApkDir() + "com.douyu.xl.douyutv.apk");
        PackageInfo douyu = new PackageInfo();
        douyu.packageName = "com.douyu.xl.douyutv";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(douyu);
        DouyuLauncher.getInstance().ensureInstalled();
        // With the package installed, nothing is fetched even after half a second.
        Device.run(500);
        assertFalse(requested("dy4-2.1.1-zb.apk"));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.douyu.xl.douyutv");
        DouyuLauncher.getInstance().ensureInstalled();
        assertTrue(waitFor(() -> Prefs.getInstance().getBoolean("com.douyu.xl.douyutv.down", false)));
        // The apk file holds exactly the served body.
        assertEquals("package", new String(java.nio.file.Files.readAllBytes(apk.toPath())));
    }
}
