/*
 * Builds the "data" object of the config request from the app key, SDK and core versions, a fixed
 * os value, the device id, the network type and the carrier code, and returns itself so the caller
 * can nest it.
 */
package com.uk.ads.engine.config;

import com.uk.ads.battery.DeviceInfo;
import com.uk.ads.engine.json.JsonBody;
import com.uk.ads.engine.meta.Fingerprint;
import com.uk.ads.engine.settings.AdConfig;

import org.json.JSONObject;

final class RequestBody extends JsonBody {
    @Override
    public final JSONObject build() throws Exception {
        put("agappkey", AdConfig.appKey);
        put("sdkv", Fingerprint.getSdkVersion());
        put("sdkcorev", Fingerprint.getSdkCoreVersion());
        put("os", 1);
        put("m2id", DeviceInfo.getUniqueId());
        put("net", DeviceInfo.getNetworkType());
        put("carrier", DeviceInfo.getOperatorCode());
        return this;
    }
}
