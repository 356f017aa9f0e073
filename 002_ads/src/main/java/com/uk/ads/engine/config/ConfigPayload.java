/*
 * Turns a config JSON object, once at construction, into three lookups: app keys by platform id,
 * ad sources by group name, and space id back to group. The "adspaces" entry is read as an array
 * whose first object maps each group name to an object holding "adcount" and a "list" of sources.
 * The getters hand out the built collections directly, and the setters are private, so the parsed
 * state is fixed after construction.
 */
package com.uk.ads.engine.config;

import com.uk.ads.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigPayload {
    /**
     * The raw object is kept as passed; parse reads it but never changes it.
     */
    private JSONObject json;
    private List<AppKey> appKeys;
    private HashMap<String, List<AdSource>> adSpaces;
    private HashMap<String, String> spaceToGroup;

    public ConfigPayload(JSONObject raw) throws JSONException {
        this.json = raw;

        parse();
    }

    /**
     * With a null json every field stays null. A missing "appkeys" array gives no keys, and a
     * missing or empty "adspaces" array no groups.
     */
    private void parse() throws JSONException {
        if (json != null) {
            JSONArray appKeyArray = json.optJSONArray("appkeys");
            List<AppKey> keyList = new ArrayList<>();
            for (int i = 0; appKeyArray != null && i < appKeyArray.length(); i++) {
                JSONObject obj = appKeyArray.optJSONObject(i);
                AppKey key = new AppKey();
                // optInt gives 0 for a missing pl_id, and optString gives an empty string for a
                // missing appkey.
                key.setPlId(obj.optInt("pl_id"));
                key.setAppKey(obj.optString("appkey"));
                keyList.add(key);
            }
            appKeys = keyList;

            JSONArray rawSpaces = json.optJSONArray("adspaces");
            // Only element 0 of adspaces is read, and later elements are ignored. For example,
            // [{"banner":{"adcount":2,"list":[{"pl_id":1,"pl_spaceid":"s1","priority":1}]}}]
            // yields one group, banner, with one source whose adCount is 2.
            JSONObject spacesObj = rawSpaces != null && rawSpaces.optJSONObject(0) != null ? rawSpaces.optJSONObject(0) : new JSONObject();
            List<String> adGroups = JsonUtil.getKeys(spacesObj);
            HashMap<String, List<AdSource>> adSpaceMap = new HashMap<>();
            HashMap<String, String> spaceGroupMap = new HashMap<>();
            for (String group : adGroups) {
                JSONObject obj = spacesObj.optJSONObject(group);
                // adcount is a group-level value that defaults to 1 and is copied into every
                // source of that group.
                int adCount = obj.optInt("adcount", 1);
                JSONArray list = obj.optJSONArray("list");
                List<AdSource> sources = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    // Entries in list that are not JSON objects are skipped.
                    if (o != null) {
                        AdSource source = new AdSource();
                        source.setAdCount(adCount);
                        source.setPlId(o.optInt("pl_id"));
                        source.setSpaceId(o.optString("pl_spaceid"));
                        // A missing priority or proportion becomes 0, and it is still 0 when
                        // ConfigManager reads it.
                        source.setPriority(o.optInt("priority"));
                        source.setProportion(o.optInt("proportion"));
                        sources.add(source);
                        // If a space id appears in several groups, the group processed last wins.
                        // The order comes from JsonUtil.getKeys.
                        spaceGroupMap.put(source.getSpaceId(), group);
                    }
                }
                // A group whose list has no usable entries still gets an empty list rather than
                // being left out.
                adSpaceMap.put(group, sources);
            }
            spaceToGroup = spaceGroupMap;
            adSpaces = adSpaceMap;
        }
    }

    private JSONObject getJson() {
        return json;
    }

    private void setJson(JSONObject json) {
        this.json = json;
    }

    public final List<AppKey> getAppKeys() {
        return appKeys;
    }

    private void setAppKeys(List<AppKey> appKeys) {
        this.appKeys = appKeys;
    }

    public final HashMap<String, List<AdSource>> getAdSpaces() {
        return adSpaces;
    }

    private void setAdSpaces(HashMap<String, List<AdSource>> adSpaces) {
        this.adSpaces = adSpaces;
    }

    public final HashMap<String, String> getSpaceToGroup() {
        return spaceToGroup;
    }

    private void setSpaceToGroup(HashMap<String, String> spaceToGroup) {
        this.spaceToGroup = spaceToGroup;
    }

    /**
     * Holds one pl_id and its appkey from the "appkeys" array; getAppKey in ConfigManager matches
     * on plId.
     */
    final class AppKey {
        private Integer plId;
        private String appKey;

        public final Integer getPlId() {
            return plId;
        }

        public final void setPlId(Integer plId) {
            this.plId = plId;
        }

        public final String getAppKey() {
            return appKey;
        }

        public final void setAppKey(String appKey) {
            this.appKey = appKey;
        }
    }

    /**
     * Static, so ConfigManager and PlatformQueue can build empty or default sources without a
     * payload. Its fields stay null until set, which matters when an int is read through
     * auto-unboxing.
     */
    public static final class AdSource {
        private Integer plId;
        private String spaceId;
        private Integer proportion;
        private Integer priority;
        /**
         * Copied from the group's adcount rather than read per source.
         */
        private Integer adCount;

        public final Integer getAdCount() {
            return adCount;
        }

        public final void setAdCount(Integer adCount) {
            this.adCount = adCount;
        }

        public final Integer getPlId() {
            return plId;
        }

        public final void setPlId(Integer plId) {
            this.plId = plId;
        }

        public final String getSpaceId() {
            return spaceId;
        }

        public final void setSpaceId(String spaceId) {
            this.spaceId = spaceId;
        }

        public final Integer getProportion() {
            return proportion;
        }

        public final void setProportion(Integer proportion) {
            this.proportion = proportion;
        }

        public final Integer getPriority() {
            return priority;
        }

        public final void setPriority(Integer priority) {
            this.priority = priority;
        }
    }
}
