/*
 * Converts an AdSpace array into a JSONArray of each entry's toJson object, keeping the array
 * order.
 */
package com.uk.ads.engine.space;

import org.json.JSONArray;

public final class AdSpaceUtils {
    private static JSONArray toJsonArray(AdSpace[] infos) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < infos.length; i++) {
            list.put(infos[i].toJson());
        }
        return list;
    }
}
