/*
 * Wraps a ConfigManager built from the given context for the dispatch code, passing group and
 * platform lookups straight through. Only getAdGroup catches JSONException and turns it into an
 * empty string; the other methods let it reach the caller. Each reader has its own ConfigManager
 * and store, so it parses the stored config on its first lookup and keeps that result.
 */
package com.uk.ads.engine.dispatch;

import android.content.Context;
import android.support.annotation.NonNull;

import com.uk.ads.util.LogUtil;
import com.uk.ads.engine.config.ConfigManager;
import com.uk.ads.engine.config.ConfigPayload;

import java.util.List;

import org.json.JSONException;

// 读取最新的配置文件
public final class ConfigReader {
    private ConfigManager manager;

    public ConfigReader(Context context) {
        manager = new ConfigManager(context);
    }

    public final String getAdGroup(String adSpaceId) {
        try {
            return manager.getAdGroup(adSpaceId);
        } catch (JSONException e) {
            LogUtil.logException(e);
        }

        // This line is reached only after a JSONException. An unknown space id with a config
        // present still returns null from inside the try.
        return "";
    }

    private String getSpaceId(@NonNull String group, int plId) throws JSONException {
        return manager.getSpaceId(group, plId);
    }

    public final List<ConfigPayload.AdSource> getSources(@NonNull String group) throws JSONException {
        // The list returned is the one held in the cached payload, so changes to it affect later
        // lookups on this reader.
        return manager.getSources(group);
    }

    private int getPriority(@NonNull String group, int plId) throws JSONException {
        return manager.getPriority(group, plId);
    }

    private int getProportion(@NonNull String group, int pfId) throws JSONException {
        return manager.getProportion(group, pfId);
    }

    private int getAdCount(@NonNull String group, int pfId) throws JSONException {
        return manager.getAdCount(group, pfId);
    }

    public final String getAppKey(int pfId) throws JSONException {
        return manager.getAppKey(pfId);
    }
}
