package com.iflytek.autoupdate;

import org.json.JSONObject;

/**
 * Stand-in for iFlytek's update answer (an update service, not to be had here), read from the
 * JSON object {"versionCode", "version", "downloadUrl", "md5", "detail", "info"}.
 */
public class UpdateInfo {
    private final UpdateType updateType;
    private final JSONObject json;

    UpdateInfo(UpdateType updateType, JSONObject json) {
        this.updateType = updateType;
        this.json = json;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

    public String getDownloadUrl() {
        return json.optString("downloadUrl");
    }

    public String getFileMd5() {
        return json.optString("md5");
    }

    public String getUpdateDetail() {
        return json.optString("detail");
    }

    public String getUpdateInfo() {
        return json.optString("info");
    }

    public String getUpdateVersion() {
        return json.optString("version");
    }

    public int getUpdateVersionCode() {
        return json.optInt("versionCode");
    }
}
