package com.minetro.startup;

import android.content.Context;
import android.content.SharedPreferences;

import com.minetro.common.AppConfig;

/**
 * Stored settings, kept in the app's shared preferences of AppConfig.context.
 */
public class Prefs {
    /**
     * Made on first use; the null check is not synchronized.
     */
    private static Prefs instance;

    public static Prefs getInstance() {
        if (instance == null) {
            instance = new Prefs();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // Looked up on every call, so AppConfig.context must be set before the first read or
        // write.
        return AppConfig.context.getSharedPreferences("mglive", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but this process can read the new value at once.
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
