/*
 * Holds one lazily created instance that configures Bugly with the app channel, the package name
 * and a report delay of 20000, then starts it with the app ID and the debug flag from AppConfig
 * and Logger.
 */
package com.minetro.startup;

import com.minetro.common.AppConfig;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;

/**
 * 崩溃日志管理
 */
public class CrashReporter {
    private static CrashReporter instance;

    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    private void prepare() {
    }

    /**
     * Needs AppConfig.application, appChannel and buglyAppId set by AppBootstrap.init first.
     */
    public void initBugly() {
        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel(AppConfig.appChannel);               //多渠道
        strategy.setAppPackageName(AppConfig.application.getPackageName());
        strategy.setAppReportDelay(20000);                          //上报延迟
        prepare();
        // Logger.debug is passed as Bugly's debug-mode argument, so debuggable builds run Bugly in
        // debug mode.
        Bugly.init(AppConfig.application.getApplicationContext(), AppConfig.buglyAppId, Logger.debug, strategy);
    }
}
