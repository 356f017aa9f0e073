package com.minetro.startup;

import android.util.Log;

/**
 * App log under one tag; debug mirrors the debuggable flag for the SDKs that take it.
 */
public class Logger {
    public static final String TAG = "mglive";
    /**
     * Off by default. Nothing in this class reads it, so messages are logged either way.
     */
    public static boolean debug = false;

    public static void log(String msg) {
        // String.valueOf turns a null message into the text null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        log(msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
