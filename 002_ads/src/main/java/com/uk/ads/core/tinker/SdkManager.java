/*
 * Holds the SDK's one process-wide manager, which keeps the application context and the test-mode
 * flag. init does its work only on the first call that passes a non-null context. That call sets
 * up the shared app context and the crash handler. A background thread then collects the
 * fingerprint, refreshes location for the default and the network provider, schedules the core
 * updater and registers the cache cleaner.
 */
package com.uk.ads.core.tinker;

import android.content.Context;
import android.location.LocationManager;

import com.uk.ads.context.AppContext;
import com.uk.ads.context.SafeTask;
import com.uk.ads.base.location.LocationInfo;
import com.uk.ads.base.task.TaskScheduler;
import com.uk.ads.engine.fingerprint.Fingerprint;
import com.uk.ads.engine.service.CacheCleaner;
import com.uk.ads.engine.service.CoreUpdater;
import com.uk.ads.engine.service.CrashHandler;

public class SdkManager {

    public final void init(Context context) {
        // appContext doubles as the started flag: once it is set, later calls do nothing, and a
        // null context is ignored without starting anything.
        if (null != context && null == appContext) {
            // The application context is kept rather than the passed one, so an Activity is not
            // held for the life of the process.
            appContext = context.getApplicationContext();
            AppContext.init(appContext);
            CrashHandler.install();

            AppContext.runInThread(new SafeTask() {
                @Override
                public final void runTask() {
                    Fingerprint.collect();

                    LocationInfo.refresh();

                    LocationInfo.refresh(LocationManager.NETWORK_PROVIDER);

                    TaskScheduler.getInstance().schedule(new CoreUpdater());

                    CacheCleaner.register();
                }
            });
        }
    }

    private boolean isTestMode() {
        return testMode;
    }
    public final void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    private boolean testMode;

    /**
     * volatile so that double-checked getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile SdkManager instance;
    private SdkManager() {
    }
    public static SdkManager getInstance() {
        if (null == instance) {
            synchronized (SdkManager.class) {
                if (null == instance) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    private Context appContext;

}
