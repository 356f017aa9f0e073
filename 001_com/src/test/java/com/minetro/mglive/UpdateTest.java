package com.minetro.mglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.minetro.common.AssetUtils;
import com.minetro.startup.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class UpdateTest extends AppCase {

    private static AlertDialog installDialog() {
        // The dialog appears only after the check and the download finish on other threads.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void okInstalls(AlertDialog dialog, String apkName) {
        File apk = new File(AssetUtils.getApkDir() + apkName);
        // The downloaded file is made executable before the install is offered.
        assertTrue(apk.canExecute());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run(100);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at the downloaded file.
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void iflytekFindsTheUpdate() {
        System.setProperty("iflytek.update.url", "http://media.mglive.test/update/iflytek.json");
        // downloadUrl is percent-encoded here and still leads to /update/app.apk.
        routes.put("/update/iflytek.json", answer("{\"versionCode\":2,\"detail\":\"iFlytek 1.0.2\","
                + "\"downloadUrl\":\"http%3A%2F%2Fmedia.mglive.test%2Fupdate%2Fapp.apk\"}"));
        routes.put("/update/app.apk", answer("package"));
        startActivity(null);
        AlertDialog dialog = installDialog();
        assertEquals("iFlytek 1.0.2", shadowOf(dialog).getMessage().toString());
        // The iFlytek path saves the file under the package name, and znds saves it as up.apk.
        okInstalls(dialog, "com.minetro.mglive2.apk");
    }

    @Test
    public void withTheRegionAllowedZndsIsAskedDirectly() {
        routes.put("api.znds.com/openapi/view.php?id=4050", answer("{\"appcode\":2,\"upinfo\":\"znds 1.0.2\","
                + "\"downurl\":\"http://media.mglive.test/update/app.apk\"}"));
        routes.put("/update/app.apk", answer("package"));
        startActivity(null);
        AlertDialog dialog = installDialog();
        assertEquals("znds 1.0.2", shadowOf(dialog).getMessage().toString());
        okInstalls(dialog, "up.apk");
    }

    @Test
    public void elsewhereTheUpdateSdkIsAskedBeforeZnds() throws Exception {
        // With this region set, the update SDK is asked first. Its versionCode 1 offers nothing,
        // so the znds answer is shown.
        Prefs.getInstance().putString("province", "广东");
        Prefs.getInstance().putString("city", "广州");
        System.setProperty("dalsaria.update.url", "http://media.mglive.test/update/dalsaria.json");
        routes.put("/update/dalsaria.json", answer("{\"versionCode\":1}"));
        routes.put("api.znds.com/openapi/view.php?id=4050", answer("{\"appcode\":3,\"upinfo\":\"znds 1.0.3\","
                + "\"downurl\":\"http://media.mglive.test/update/app.apk\"}"));
        routes.put("/update/app.apk", answer("package"));
        startActivity(null);
        AlertDialog dialog = installDialog();
        assertEquals("znds 1.0.3", shadowOf(dialog).getMessage().toString());
        assertTrue(requested("/update/dalsaria.json"));
    }

    @Test
    public void withoutANewerVersionNothingIsShown() throws Exception {
        // appcode 1 is not newer, so no dialog is expected.
        routes.put("api.znds.com/openapi/view.php?id=4050", answer("{\"appcode\":1,\"upinfo\":\"\",\"downurl\":\"\"}"));
        startActivity(null);
        // Waits out the whole timeout, so a late dialog would still be seen.
        waitFor(() -> false);
        assertTrue(requested("openapi/view.php"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
