/*
 * Holds one ad space entry (id, wanted ad count and sizes array), built from JSON or from a code
 * and sizes, and writes it back with toJson.
 */
package com.uk.ads.engine.space;

import android.support.annotation.Nullable;

import com.uk.ads.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告信息
 */
public final class AdSpace {
    private String    adSpaceId = "";
    private int       adNum     = -1;
    private JSONArray sizes;

    public AdSpace(JSONObject json) {
        adSpaceId = json.optString("adspaceid", "");
        // -1 marks an unset count, and toJson leaves adnum out in that case; the code-based
        // constructor fixes the count at 1.
        adNum = json.optInt("adnum", -1);
        // optJSONArray gives null when sizes is absent or is not an array.
        sizes = json.optJSONArray("sizes");
    }

    public AdSpace(String code, JSONArray sizes) {
        adSpaceId = code;
        adNum = 1;
        this.sizes = sizes;
    }

    public final String getAdSpaceId() {
        return adSpaceId;
    }

    /**
     * 获取一个广告位需要的广告数量
     */
    public final int getAdNum() {
        return adNum;
    }

    @Nullable
    private JSONArray getSizes() {
        return sizes;
    }

    public final JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("adspaceid", adSpaceId);
            if (adNum != -1) ret.put("adnum", adNum);
            // On Android's JSONObject, putting a null value removes the key, so sizes is left out
            // when it is null.
            ret.put("sizes", sizes);
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
        return ret;
    }
}
