/*
 * Gives process-wide static access to the application Context and a main-thread Handler. Its
 * helpers fetch system services, preferences and permission state from that context, and run
 * SafeTask work on the main thread or on a fresh background thread. init must run first: it stores
 * the context and creates the handler, and post, showToast and most getters read these fields
 * directly. getContext alone can find a context without init, by asking the framework's
 * ActivityThread for the current application through reflection. The error listener stored here is
 * the one SafeTask reports failures to.
 */
package com.uk.ads.context;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.uk.ads.util.LogUtil;

import java.lang.reflect.Method;

/**
 * 应用层实例存储类
 */
public final class AppContext {
    private static Context context = null;
    private static Handler mainHandler;
    private static ErrorListener errorListener;

    /**
     * 初始化
     *
     * @param c 上下文对象
     */
    public static void init(Context c) {
        // Holding the application context rather than the passed one means an Activity handed in
        // is not kept alive by this static field.
        context = c.getApplicationContext();
        // The handler is bound to the main looper whatever thread calls init, so tasks given to
        // post run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取应用程序上下文
     *
     * @return the context
     */
    public static Context getContext() {
        // This is the fallback for calls made before init; any reflection failure is swallowed and
        // null is returned. A successful lookup is cached in the field, which the other getters
        // then use.
        if (context == null) {
            try {
                @SuppressLint("PrivateApi") Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method currentApplication = activityThread.getDeclaredMethod("currentApplication");
                context = (Context) currentApplication.invoke(null);
            } catch (Throwable ignore) {

            }
        }
        return context;
    }

    /**
     * 发送到主线程
     *
     * @param action the task
     */
    public static void post(SafeTask action) {
        // mainHandler is set only in init, so calling this before init throws
        // NullPointerException.
        mainHandler.post(action);
    }

    /**
     * 在子线程中执行任务
     *
     * @param action the task
     */
    public static void runInThread(SafeTask action) {
        try {
            // Each call starts a new, unpooled thread. The timestamp suffix makes names differ
            // only between different milliseconds. If the thread cannot be created or started, the
            // error is swallowed and the task does not run.
            Thread thread = new Thread(action);
            thread.setName("ADThread-" + System.currentTimeMillis());
            thread.start();
        } catch (Throwable ignore) {
        }
    }

    /**
     * 获取错误监听
     *
     * @return the ErrorListener
     */
    public static ErrorListener getErrorListener() {
        return errorListener;
    }

    /**
     * 设置错误监听
     *
     * @param errorListener the listener
     */
    public static void setErrorListener(ErrorListener errorListener) {
        AppContext.errorListener = errorListener;
    }

    /**
     * 获取应用包名
     */
    public static String getPackageName() {
        return context.getPackageName();
    }

    /**
     * 获取PackageManager
     */
    public static PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    /**
     * 获取ActivityManager
     */
    public static ActivityManager getActivityManager() {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * 获取WifiManager
     */
    public static WifiManager getWifiManager() {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 获取TelephonyManager
     */
    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 获取ConnectivityManager
     */
    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 获取LocationManager
     */
    public static LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 获取WindowManager
     */
    private static WindowManager getWindowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 获取NotificationManager
     */
    private static NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 根据指定的key获取SharedPreferences
     */
    public static SharedPreferences getSharedPreferences(String key) {
        // MODE_PRIVATE keeps the file readable only by this app; the same key always names the
        // same preferences file.
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    /**
     * 获取系统服务
     */
    @SuppressWarnings("unchecked")
    public static <T> T getSystemService2(final String name) {
        // The cast is unchecked, so a T that does not match the service for name fails with
        // ClassCastException at the caller's assignment, not here.
        return (T) context.getSystemService(name);
    }

    /**
     * 获取ContentResolver
     */
    public static ContentResolver getContentResolver() {
        return context.getContentResolver();
    }

    /**
     * 检查应用是否已获得指定权限（仅检查第一个）
     */
    public static boolean checkPermission2(final String method, String... permission) {
        // With the bound i <= 0 only permission[0] is checked, so calling with no permissions
        // throws ArrayIndexOutOfBoundsException. The method argument is used only in the log line.
        for (int i = 0; i <= 0; i++) {
            String per = permission[i];
            if (PackageManager.PERMISSION_DENIED == context.getPackageManager().checkPermission(per, context.getPackageName())) {
                LogUtil.logVerbose("call method:" + method + ",app permission denied:" + per);
                return false;
            }
        }
        return true;
    }

    /**
     * 判断Android版本
     */
    public static boolean isAtLeastMarshmallow() {
        // API 23 is the level at which runtime permission requests apply.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 显示toast提示
     */
    public static void showToast(final String message) {
        // Null or empty messages are dropped; otherwise the toast is built and shown on the main
        // thread through post, which needs init to have run.
        if (!TextUtils.isEmpty(message)) {
            post(new SafeTask() {
                @Override
                protected void runTask() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 开启新activity
     */
    public static void startActivity2(Intent myIntent) {
        // The context here is the application context rather than an Activity, and starting an
        // activity from it requires FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's own
        // Intent object.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(myIntent);
    }
}
