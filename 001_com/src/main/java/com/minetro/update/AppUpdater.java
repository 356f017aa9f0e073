/*
 * Checks up to three sources in turn for a newer APK, downloads it and offers installation.
 * getInstance creates the single instance and hands it to TaskExecutor, so run executes off the
 * main thread. It records the installed version code, waits three seconds, then starts with the
 * Update SDK path on one model and with IFlytekUpdate on every other. Each source that finds
 * nothing passes on to the next: IFlytekUpdate, then the Update SDK, then the store query, then
 * IFlytekUpdate again. The dalsariaChecked and iflytekStarted flags let each of the first two
 * start at most once, so the chain ends instead of looping.
 */
package com.minetro.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;
import com.minetro.common.AppConfig;
import com.minetro.common.AssetUtils;
import com.minetro.common.HttpHelper;
import com.minetro.download.DownloadListener;
import com.minetro.startup.Logger;
import com.minetro.startup.PlayerCallbacks;
import com.minetro.startup.TaskExecutor;
import com.minetro.startup.TaskRunner;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

public class AppUpdater implements Runnable {

    /**
     * Copied at construction, so AppConfig.activity must already be set; every dialog and SDK call
     * below uses this value.
     */
    private Activity activity = AppConfig.activity;
    private int oldVersionCode = 0;
    /**
     * Default name for downloads found by the store query; the IFlytekUpdate path replaces it with
     * one built from the package name and the version code.
     */
    private String apkName = "up.apk";
    private String downloadUrl = "";
    private String updateDetail = "新版本的安装包已经下载完成，是否安装？";
    private boolean dalsariaChecked = false;
    private boolean iflytekStarted = false;

    private static AppUpdater instance = null;

    public static AppUpdater getInstance() {
        if (instance == null) {
            instance = new AppUpdater();
            TaskExecutor.getInstance().execute(instance);
        }

        return instance;
    }

    @Override
    public void run() {
        oldVersionCode = getVersionCode(activity);
        Logger.log("begin to checkVersion");
        Logger.log("old verInfo:" + oldVersionCode);

        scheduleCheck();
    }

    private void checkZndsUpdate() {
        // A non-null result means the store reports a higher version code than the installed one;
        // getUpdateInfo is read right after, while it still holds that reply's text.
        downloadUrl = UpdateChecker.getInstance().fetchDownloadUrl(getVersionCode(activity));
        if (downloadUrl != null) {
            Logger.log("Upgrade By DalsaRia");
            updateDetail = UpdateChecker.getInstance().getUpdateInfo();
            downloadApk();
        } else {
            checkIflytekUpdate();
        }
    }

    private void checkDalsariaUpdate() {
        if (!dalsariaChecked) {
            dalsariaChecked = true;

            boolean noUpdate = false;
            // On other models, a location accepted by isRegionAllowed(2) skips the Update SDK and
            // goes straight to the store query; for this model noUpdate stays false.
            if (!AppConfig.deviceModel.equals("dalsaria")) {
                noUpdate = AppConfig.isRegionAllowed(2);
            }

            if (AppConfig.updateSwitch > 0 && !noUpdate) {
                // Only onFailure continues the chain; when the SDK offers an update it handles
                // that itself, and this class does nothing more.
                UpdateChecker.getInstance().checkUpdate(new PlayerCallbacks.PlayUrlCallback() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onFailure(Object o) {
                        checkZndsUpdate();
                    }
                });
            } else {
                checkZndsUpdate();
            }
        }
    }

    private void checkIflytekUpdate() {
        if (!iflytekStarted) {
            iflytekStarted = true;
            IFlytekUpdate updManager = IFlytekUpdate.getInstance(activity);
            updManager.setDebugMode(Logger.debug);
            updManager.setParameter("update_wifi", "false");
            updManager.forceUpdate(activity, new IFlytekUpdateListener() {
                @Override
                public void onResult(int code, UpdateInfo result) {

                    // Code 0 with a result means the request succeeded; any other code, a null
                    // result or a failed URL decode passes on to checkDalsariaUpdate.
                    if (0 == code && null != result) {
                        if (result.getUpdateType() == UpdateType.NoNeed) {
                            Logger.log("讯飞升级：已经是最新版本！");
                            checkDalsariaUpdate();
                            return;
                        }

                        Logger.log("result.getDownloadUrl:" + result.getDownloadUrl());
                        Logger.log("result.getFileMd5:" + result.getFileMd5());
                        Logger.log("---result.getUpdateDetail()---" + result.getUpdateDetail());
                        Logger.log("---result.getUpdateInfo()---" + result.getUpdateInfo());
                        Logger.log("---result.getUpdateVersion()---" + result.getUpdateVersion());
                        Logger.log("---result.getUpdateVersionCode()---" + result.getUpdateVersionCode());
                        Logger.log("---result.getUpdateType()---" + result.getUpdateType());

                        // Naming the file after the target version code lets downloadApk reuse an
                        // APK already saved for that same version.
                        apkName = activity.getPackageName() + result.getUpdateVersionCode() + ".apk";
                        if (result.getUpdateDetail() != null && result.getUpdateDetail().length() > 0) {
                            updateDetail = result.getUpdateDetail();
                        }
                        try {
                            // The URL from the library is percent-decoded before it goes to the
                            // downloader.
                            downloadUrl = URLDecoder.decode(result.getDownloadUrl(), "utf-8");
                            downloadApk();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            Logger.log(e.getLocalizedMessage());

                            checkDalsariaUpdate();
                        }
                    } else {
                        Logger.log("讯飞升级：请求更新失败！\n更新错误码：" + code);
                        checkDalsariaUpdate();
                    }
                }
            });
        }
    }

    private void scheduleCheck()  {
        try {
            // Sleeps on the executor thread, since run is started from getInstance through
            // TaskExecutor.
            TimeUnit.SECONDS.sleep(3);

            if (AppConfig.deviceModel.equals("dalsaria")) {
                checkDalsariaUpdate();
            } else {
                checkIflytekUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getLocalizedMessage());
        }
    }

    /**
     * Returns -1 when the package lookup fails, so any store appcode of 0 or more then counts as
     * newer in fetchDownloadUrl.
     */
    public int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        return versionCode;
    }

    private void downloadApk() {
        try {
            String saveDir = AssetUtils.getApkDir();
            File file = new File(saveDir, apkName);

            Logger.log("down url:" + downloadUrl);
            Logger.log("down path:" + file.getAbsolutePath());

            // An existing file with the same name is installed as is, without its content being
            // checked.
            if (!file.exists()) {
                HttpHelper.downloadFile(downloadUrl, saveDir, apkName, new DownloadListener() {
                    @Override
                    public void onComplete() {
                        AppUpdater.this.installApk();
                    }

                    @Override
                    public void onError(String s) {
                        Logger.log(s);
                    }
                });
            } else {
                installApk();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    public void installApk() {
        // Dialogs must be shown on the main thread, and installApk is also reached from the
        // executor thread and from download callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String fileSavePath = AssetUtils.getApkDir() + apkName;
                    // Changes the file's permissions through TaskRunner before the dialog is shown
                    // with that path.
                    TaskRunner.getInstance().runCommand("chmod 777 " + fileSavePath);
                    new InstallDialog(activity, updateDetail, fileSavePath).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage());
                }
            }
        });
    }
}
