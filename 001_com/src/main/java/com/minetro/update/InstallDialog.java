package com.minetro.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.minetro.startup.DialogHelper;
import com.minetro.startup.Logger;

import java.io.File;

/**
 * Asks whether to install the downloaded update; OK opens the package installer on the APK.
 */
public class InstallDialog {
    private final Activity activity;
    private final String detail;
    private final String apkPath;

    public InstallDialog(Activity activity, String detail, String apkPath) {
        this.activity = activity;
        this.detail = detail;
        this.apkPath = apkPath;
    }

    public void show() {
        DialogHelper.getInstance(activity).showDialog("升级提示", detail, new DialogHelper.DialogCallback() {
            @Override
            public void onPositive() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The MIME type is what routes the intent to the package installer.
                    intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                    // NEW_TASK lets the installer start in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }

            @Override
            public void onNegative() {
            }
        });
    }
}
