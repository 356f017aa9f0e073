package com.umeng.onlineconfig;

import org.json.JSONObject;

/** Stand-in for Umeng's online-settings listener (a remote settings service, not to be had here). */
public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject data);
}
