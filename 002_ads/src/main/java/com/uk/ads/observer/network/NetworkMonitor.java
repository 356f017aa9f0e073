/*
 * Singleton bus that turns system broadcasts into events. Its receiver, registered on the
 * application context, marks one pending dispatch per broadcast and then, on a new background
 * thread, dispatches an Event whose source is the Intent and whose tag is the action string. From
 * construction it receives connectivity changes and package-added broadcasts, and registerActions
 * adds further actions. AppContext.getContext must return a context when the instance is first
 * built.
 */
package com.uk.ads.observer.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.uk.ads.context.AppContext;
import com.uk.ads.context.SafeTask;
import com.uk.ads.observer.core.Event;
import com.uk.ads.observer.core.ObserverBus;

/**
 * 网络连接状态检测类
 */
public final class NetworkMonitor extends ObserverBus {
    private static final Object lock = new Object();
    /**
     * Kept static so the static registerActions can register without an instance; both fields stay
     * null until getInstance has run once.
     */
    private static NetworkReceiver receiver;
    private static Context context = null;
    private static NetworkMonitor instance = null;

    /**
     * 获取NetworkMonitor实例
     */
    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    private NetworkMonitor() {
        context = AppContext.getContext();
        receiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
        // The second registration reuses the filter with the package action and the "package" data
        // scheme added, since package-added broadcasts carry the package URI as their data.
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
    }

    /**
     * 注册额外的广播action（仅第一个）
     */
    public static void registerActions(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (int i = 0; i <= 0; ++i) {
            filter.addAction(actions[i]);
        }
        context.registerReceiver(receiver, filter);
    }

    private final class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            // The credit is taken on the broadcast thread before the background thread starts, so
            // each broadcast allows exactly one later dispatch. Because that dispatch runs off the
            // main thread, observers are called on the background thread.
            markPending();
            AppContext.runInThread(new SafeTask() {
                @Override
                protected void runTask() {
                    dispatch(new Event(intent, intent.getAction()));
                }
            });
        }
    }
}
