/*
 * Read-only view of one ad used across the engine: ids, action data, raw JSON and timing. AdData
 * implements it, with getType always 1 and getData returning the AdData itself.
 */
package com.uk.ads.engine.bean;

import com.uk.ads.engine.model.AdAction;

import org.json.JSONObject;

/**
 * 广告数据接口
 */
public interface AdBean<T> {
    String getTitle();

    int getType();

    String getAdSpaceId();

    String getUrl();

    int getActionType();

    int getAdmType();

    AdAction getAction();

    JSONObject getAdNative();

    String getAdId();

    int getDownloadDialog();

    T getData();

    JSONObject getJson();

    String getAppKey();

    long getCreateTime();

    @Override
    String toString();

    String getUuid();

    String getAdAppKey();
}
