/*
 * Answers configuration lookups from the payload cached in its own ProfileStore and reports
 * whether the stored copy is stale. Group and platform lookups all go through getSources and then
 * findSource, which picks the source whose pl_id matches. With no stored or parseable config, the
 * lookups give an empty string, an empty list or a zero-valued source instead of throwing. The one
 * exception is getSpaceId, which then gives null.
 */
package com.uk.ads.engine.config;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public final class ConfigManager {
    private ProfileStore store;

    /**
     * Stored config counts as expired once it is more than this many whole hours old.
     */
    private final int expireHours = 12;

    public ConfigManager(Context context) {
        store = new ProfileStore(context);
    }

    public final void saveContent(String content) {
        store.saveContent(content);
    }

    public final String getAdGroup(String spaceId) throws JSONException {
        ConfigPayload payload = store.getPayload();
        // An unknown spaceId with a config present still returns null from the map below, not an
        // empty string.
        if (payload == null) return "";
        HashMap<String, String> spaceToGroup = payload.getSpaceToGroup();
        if (spaceToGroup == null) return "";

        return spaceToGroup.get(spaceId);
    }

    public final String getSpaceId(@NonNull String adGroup, int pfId) throws JSONException {
        // When nothing matches, the empty source has no space id, so this returns null.
        return findSource(adGroup, pfId).getSpaceId();
    }

    public final int getPriority(@NonNull String adGroup, int pfId) throws JSONException {
        return findSource(adGroup, pfId).getPriority();
    }

    public final int getProportion(@NonNull String adGroup, int pfId) throws JSONException {
        return findSource(adGroup, pfId).getProportion();
    }

    public final int getAdCount(@NonNull String adGroup, int pfId) throws JSONException {
        return findSource(adGroup, pfId).getAdCount();
    }

    public final String getAppKey(int pfId) throws JSONException {
        String appKey = "";
        ConfigPayload payload = store.getPayload();
        if (payload == null) return appKey;
        List<ConfigPayload.AppKey> keys = payload.getAppKeys();
        // Every key is scanned without breaking, so when pl_id entries are duplicated the last
        // matching one wins.
        for (ConfigPayload.AppKey key : keys) {
            if (pfId == key.getPlId()) {
                appKey = key.getAppKey();
            }
        }
        return appKey;
    }

    /**
     * Returns an empty AdSource when nothing matches, whose priority, proportion and ad count are
     * 0, as parsing gives for missing values.
     */
    private ConfigPayload.AdSource findSource(String adGroup, int pfId) throws JSONException {
        List<ConfigPayload.AdSource> sources = getSources(adGroup);
        for (ConfigPayload.AdSource source : sources) {
            if (source.getPlId() == pfId) {
                return source;
            }
        }

        ConfigPayload.AdSource empty = new ConfigPayload.AdSource();
        empty.setPriority(0);
        empty.setProportion(0);
        empty.setAdCount(0);
        return empty;
    }

    public final List<ConfigPayload.AdSource> getSources(@NonNull String adGroup) throws JSONException {
        ConfigPayload payload = store.getPayload();
        if (payload == null) return new ArrayList<>();
        HashMap<String, List<ConfigPayload.AdSource>> adSpaces = payload.getAdSpaces();
        if (adSpaces == null) return new ArrayList<>();

        List<ConfigPayload.AdSource> sources = adSpaces.get(adGroup);
        // The list returned is the one held in the cached payload, not a copy.
        return sources == null ? new ArrayList<ConfigPayload.AdSource>() : sources;
    }

    public final boolean isExpired() {
        // Integer division truncates. Example: 12h59m since the last save gives hours 12, not
        // expired, while 13h gives 13, expired. A never-saved time of 0 gives a huge age, so it
        // counts as expired. A clock more than an hour behind the stored time gives a negative
        // value, also expired.
        long now = Calendar.getInstance().getTimeInMillis();
        long expire = now - store.getLastUpdateTime();
        long hours = expire / (60 * 60 * 1000);
        return hours > expireHours || hours < 0;
    }
}
