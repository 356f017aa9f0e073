/*
 * Runs the app's startup steps from the Application. It stores the application and variant in
 * AppConfig, turns on logging for debuggable builds, records start and install times, and starts
 * the location lookup. It then picks the crash-report ID and asset file names for the variant and
 * reads the distribution channel from manifest metadata. Only after those values are set does it
 * start crash reporting on a new thread, stat reporting, and the online config: cached values
 * first, then a remote fetch. Any exception stops the remaining steps and is only logged.
 */
package com.minetro.startup;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.minetro.common.AppConfig;
import com.minetro.location.IpLocator;

/**
 * 程序启动
 */
public class AppBootstrap {
    public static AppBootstrap instance;
    /**
     * Prefs keys; the stored values are whole seconds from currentTimeSeconds.
     */
    private final String installKey = "app_install";
    private final String startKey = "app_start";

    public static AppBootstrap getInstance() {
        if (instance == null) instance = new AppBootstrap();
        return instance;
    }

    public void init(Application application, int variant) {
        try {
            AppConfig.application = application;
            AppConfig.context = application;
            AppConfig.appVariant = variant;

            // Set first so the debug flag applies to everything logged afterwards.
            Logger.debug = isDebuggable(application);
            recordStartTime();
            recordInstallTime();
            // A null handler means no completion message; the lookup only fills Prefs.
            IpLocator.getInstance().fetchLocation(null);

            // A variant outside 1 to 9 leaves these three AppConfig fields as they were.
            switch (variant) {
                case 1:
                    AppConfig.buglyAppId = "YOUR_BUGLY_APP_ID_1";
                    AppConfig.tvListFile = "azb.txt";
                    AppConfig.gwFile = "agw.txt";
                    break;
                case 2:
                    AppConfig.buglyAppId = "YOUR_BUGLY_APP_ID_2";
                    AppConfig.tvListFile = "wlzb.txt";
                    AppConfig.gwFile = "wlgw.txt";
                    break;
                case 3:
                    AppConfig.buglyAppId = "YOUR_BUGLY_APP_ID_3";
                    AppConfig.tvListFile = "cztv.txt";
                    AppConfig.gwFile = "czgw.txt";
                    break;
                case 4:
                    AppConfig.buglyAppId = "YOUR_BUGLY_APP_ID_4";
                    AppConfig.tvListFile = "xyzb.txt";
                    AppConfig.gwFile = "xygw.txt";
                    break;
                case 5:
                    AppConfig.buglyAppId = "YOUR_BUGLY_APP_ID_5";
                    AppConfig.tvListFile = "lxzb.txt";
                    AppConfig.gwFile = "lxgw.txt";
                    break;
                case 6:
                    AppConfig.buglyAppId = "YOUR_BUGLY_APP_ID_6";
                    AppConfig.tvListFile = "btzb.txt";
                    AppConfig.gwFile = "btgw.txt";
                    break;
                case 7:
                    AppConfig.buglyAppId = "YOUR_BUGLY_APP_ID_7";
                    AppConfig.tvListFile = "mgzb.txt";
                    AppConfig.gwFile = "mggw.txt";
                    break;
                case 8:
                    AppConfig.buglyAppId = "YOUR_BUGLY_APP_ID_8";
                    AppConfig.tvListFile = "xhzb.txt";
                    AppConfig.gwFile = "xhgw.txt";
                    break;
                case 9:
                    AppConfig.buglyAppId = "YOUR_BUGLY_APP_ID_9";
                    AppConfig.tvListFile = "ttzb.txt";
                    AppConfig.gwFile = "ttgw.txt";
                    break;
            }

            String channel;
            try {
                ApplicationInfo appInfo = application.getPackageManager()
                        .getApplicationInfo(application.getPackageName(),
                                PackageManager.GET_META_DATA);
                // ApplicationInfo.metaData is null when the manifest has no meta-data, and the
                // exception falls back to "self"; a missing key instead yields null, which is
                // handled below.
                channel = appInfo.metaData.getString("UMENG_CHANNEL");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e.getMessage());
                channel = "self";
            }

            AppConfig.appChannel = channel;
            // An empty or null channel becomes the device model name.
            if (AppConfig.appChannel == null || AppConfig.appChannel.equals(""))
                AppConfig.appChannel = Build.MODEL;

            // The crash reporter reads AppConfig.appChannel and buglyAppId, so this thread must
            // start only after both are set above.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CrashReporter.getInstance().initBugly();
                }
            }).start();

            StatReporter.getInstance().start();
            // Cached settings are applied first so AppConfig has the last stored values before the
            // remote reply arrives.
            OnlineConfigManager.getInstance().applyCachedSettings();
            OnlineConfigManager.getInstance().fetchConfig();

            // The display size is only logged.
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) (application.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(dm);
            Logger.log("System Platform:" + AppConfig.appChannel);
            Logger.log("screenWidth:" + dm.widthPixels + ",screenHeight:" + dm.heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    public boolean isDebuggable(Context context) {
        try {
            // The flag comes from the manifest's debuggable attribute; any error gives false.
            return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        return false;
    }

    /**
     * The first call stores the current time and returns it; later calls return the stored value.
     * A stored 0 is treated as not yet recorded.
     */
    public long recordInstallTime() {
        Prefs p = Prefs.getInstance();
        if (p.getLong(installKey, 0L) == 0L) {
            long installTime = currentTimeSeconds();
            p.putLong(installKey, installTime);
            return installTime;
        }
        return p.getLong(installKey, 0L);
    }

    public void recordStartTime() {
        // This value is overwritten on every launch, unlike the install time.
        Prefs.getInstance().putLong(startKey, currentTimeSeconds());
    }

    public long currentTimeSeconds() {
        // Integer division truncates, so 1234999 ms becomes 1234 s.
        return System.currentTimeMillis() / 1000;
    }
}
