/*
 * A single shared instance acts as the video SDK's entry point. init runs SdkInitializer's three
 * steps, starts IndependentService and stores the publish and user IDs in SettingsStore. In online
 * mode it then asks PermissionHelper for permissions and loads videos only in
 * onAllPermissionGained. Otherwise it loads them at once. The host activity must forward its
 * permission results to onRequestPermissionsResult, and permission refusals reach registered
 * listeners as errors through ListenerDispatcher. checkVideoAvailable relies on a prior
 * online-mode init, because without one permissionHelper is null and the call only logs.
 */
package com.evtatro.android_independent_video_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import cn.domob.android.deviceinfolib.DeviceInfoManager;
import com.dvx.ProtectPoint;
import com.evtatro.android_independent_video_sdk.core.SdkInitializer;
import com.evtatro.android_independent_video_sdk.listener.ListenerDispatcher;
import com.evtatro.android_independent_video_sdk.permission.PermissionCallback;
import com.evtatro.android_independent_video_sdk.permission.PermissionHelper;
import com.evtatro.android_independent_video_sdk.data.SettingsStore;
import com.evtatro.android_independent_video_sdk.data.VideoLoader;
import com.evtatro.android_independent_video_sdk.util.LogHelper;
import com.evtatro.android_independent_video_sdk.util.Logger;
import com.evtatro.android_independent_video_sdk.view.DvxVideoActivity;

public class IndependentVideoManager implements PermissionCallback {

    /**
     * Created only by the four-argument init when isOnlineVideo is true; it stays null in offline
     * mode, which checkVideoAvailable and onRequestPermissionsResult check for.
     */
    private PermissionHelper permissionHelper;
    /**
     * Activity from the latest init; onAllPermissionGained uses it later, so it stays referenced
     * by the shared instance.
     */
    private Activity activity;

    private IndependentVideoManager() {

    }

    private static IndependentVideoManager instance = null;

    /**
     * Lazily creates the instance under a class lock with a second null check, so every call
     * returns the same object.
     */
    public static IndependentVideoManager newInstance() {
        if (instance == null) {
            synchronized (IndependentVideoManager.class) {
                if (instance == null) {
                    instance = new IndependentVideoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the online flag already saved in SettingsStore instead of changing it; publish and
     * user IDs are stored as empty strings.
     */
    public void init(Activity activity) {
        init(activity, "", "", SettingsStore.getInstance(activity).isOnlineVideo());
    }

    public void init(Activity activity, String publishID) {
        init(activity, publishID, "", SettingsStore.getInstance(activity).isOnlineVideo());
    }


    /**
     * Saves isOnlineVideo before delegating, so later calls to init(activity) and
     * checkVideoAvailable see the same mode.
     */
    public void init(Activity activity, String publishID, boolean isOnlineVideo) {
        persistVideoFlag(activity, isOnlineVideo);
        init(activity, publishID, "", isOnlineVideo);
    }


    public void init(Activity activity, boolean isOnlineVideo) {
        persistVideoFlag(activity, isOnlineVideo);
        init(activity, "", "", isOnlineVideo);
    }


    /**
     * Every other init overload ends here; overloads without a userID overwrite any stored user ID
     * with an empty string.
     */
    public void init(Activity activity, String publishID, String userID, boolean isOnlineVideo) {
        this.activity = activity;
        SdkInitializer.init(activity);
        SdkInitializer.prepare();
        SdkInitializer.start();
        // Any exception from constructing either ProtectPoint class is swallowed so the rest of
        // init still runs.
        try {
            new ProtectPoint();
            new cn.domob.ProtectPoint();
        } catch (Exception e) {
            // ignored
        }
        // Turns LogHelper output off for both console and file; Logger, controlled by enableLog,
        // is separate.
        LogHelper.builder(activity).setLogSwitch(false).setLog2FileSwitch(false).setTag("------>").setLogFilter('e').create();

        activity.startService(new Intent(activity, IndependentService.class));

        SettingsStore.getInstance(activity).setPublishId(publishID);
        SettingsStore.getInstance(activity).setUserId(userID);


        Logger.log("init:" + isOnlineVideo);
        // Online mode defers loading until the permission callback; offline mode runs the same
        // load and requestVideo pair that onAllPermissionGained runs.
        if (isOnlineVideo) {
            this.permissionHelper = new PermissionHelper(activity);
            this.permissionHelper.setCallback(this);
            this.permissionHelper.requestPermissions();
        } else {
            VideoLoader.getInstance((Context) this.activity).getAdLoader().load(this.activity);
            VideoLoader.getInstance((Context) this.activity).requestVideo(this.activity, 4);
        }
    }


    public void updateUserID(Activity activity, String userID) {
        SettingsStore.getInstance(activity).setUserId(userID);
    }

    public void updatePublishID(Activity activity, String publishID) {
        SettingsStore.getInstance(activity).setPublishId(publishID);
    }

    /**
     * Fails fast with an explicit NullPointerException instead of failing inside the Intent
     * constructor.
     */
    public void presentIndependentVideo(Activity context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        Intent intent = new Intent(context, DvxVideoActivity.class);
        context.startActivity(intent);
    }

    public void enableLog(boolean enable) {
        Logger.enabled = enable;
    }

    /**
     * Releases only DeviceInfoManager; IndependentService started by init is not stopped here.
     */
    public void exit(Context context) {
        DeviceInfoManager.getInstance(context).release();
    }


    /**
     * Online mode goes back through the permission request, so loading still happens only via
     * onAllPermissionGained; offline mode asks VideoLoader directly.
     */
    public void checkVideoAvailable(Activity activity) {
        if (SettingsStore.getInstance(activity).isOnlineVideo()) {
            Logger.log("checkVideoAvailable:");
            if (this.permissionHelper != null) {
                this.permissionHelper.requestPermissions();
            } else {
                Logger.log("checkVideoAvailable:permissionhelper is null");
            }
        } else {
            VideoLoader.getInstance((Context) activity).checkVideo(activity);
        }

    }

    public void disableShowAlert(Activity context,
                                 boolean isDisable) {
        SettingsStore.getInstance(context).setDisableShowAlert(isDisable);
    }


    private void persistVideoFlag(Activity activity, boolean isOnlineVideo) {
        SettingsStore.getInstance(activity).setOnlineVideo(isOnlineVideo);
    }

    public void addIndependentVideoListener(IndependentVideoListener l) {
        ListenerDispatcher.getInstance().addListener(l);
    }

    public void removeIndependentVideoListener(IndependentVideoListener l) {
        ListenerDispatcher.getInstance().removeListener(l);
    }

    /**
     * The host activity must call this from its own permission-result callback, or
     * PermissionHelper never learns the outcome.
     */
    public void onRequestPermissionsResult(int requestCode, String[]
            permissions, int[] grantResults) {
        if (this.permissionHelper != null) {
            this.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            Logger.log("permissionhelper is null");
        }
    }

    @Override
    public void onAllPermissionGained() {
        Logger.log("PermissionGained:success");
        VideoLoader.getInstance((Context) activity).getAdLoader().load(activity);
        VideoLoader.getInstance((Context) activity).requestVideo(activity, 4);
    }

    @Override
    public void onRefuse(Pair<String, String> refusePermission) {
        // A null pair or a null permission name is dropped silently; otherwise listeners get an
        // error that starts with the permission name.
        if (refusePermission != null && refusePermission.first != null) {
            Log.e("----->IVM", "Permission refused:" + refusePermission.first);
            ListenerDispatcher.getInstance().notifyError(refusePermission.first + "权限授权失败");
        }

    }

    @Override
    public void onRefuseForever() {
        ListenerDispatcher.getInstance().notifyError("权限授权失败,请前往设置中心开启权限");
    }

    @Override
    public void onGainedFail() {
        ListenerDispatcher.getInstance().notifyError("权限授权失败,请前往设置中心开启权限！");
    }


}
