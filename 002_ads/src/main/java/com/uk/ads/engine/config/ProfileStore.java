/*
 * Keeps the raw config string and its save time in private SharedPreferences, and parses the
 * string into a ConfigPayload that is cached on first success. saveContent does not clear that
 * cache. A store that has already parsed keeps serving its earlier payload, and new content
 * reaches only stores that have not parsed yet.
 */
package com.uk.ads.engine.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.uk.ads.util.LogUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

final class ProfileStore {
    private final String prefsName = "profile_otto_platform";
    private final String keyFileContent = "key_file_content";
    private final String keyLastUpdateTime = "key_last_updatetime";
    private SharedPreferences prefs;

    public ConfigPayload payload;

    public ProfileStore(Context context) {
        initPrefs(context);
    }

    public final void saveContent(String content) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(keyFileContent, content);
        editor.putLong(keyLastUpdateTime, Calendar.getInstance().getTimeInMillis());
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public final ConfigPayload getPayload() {
        if (payload == null) {
            String content = prefs.getString(keyFileContent, "");
            // Empty content returns null without caching, so later calls read the preferences
            // again.
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject json = new JSONObject(content);
                    payload = new ConfigPayload(json);
                } catch (JSONException e) {
                    LogUtil.logException(e);
                    // A parse failure returns null and caches nothing, so every call retries the
                    // parse.
                    return null;
                }
            }
        }
        return payload;
    }

    public final long getLastUpdateTime() {
        // This is 0 when nothing has been saved, which ConfigManager.isExpired treats as expired.
        return prefs.getLong(keyLastUpdateTime, 0);
    }

    private void initPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }
}
