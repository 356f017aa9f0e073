/*
 * Sends the config request: it builds a JSON POST body holding a device-info object under "data"
 * plus a fixed authName, then runs it as a PostTask on TaskExecutor. The reply reaches the caller
 * only through the HttpCallback given to the constructor.
 */
package com.uk.ads.engine.config;

import com.uk.ads.http.HttpCallback;
import com.uk.ads.http.HttpRequest;
import com.uk.ads.http.PostTask;
import com.uk.ads.http.TaskExecutor;
import com.uk.ads.util.LogUtil;

import org.json.JSONObject;

public final class ConfigRequest {
    private HttpCallback callback;
    private final String authName = "uk";

    public ConfigRequest(HttpCallback callback) {
        this.callback = callback;
    }

    public final void send() {
        PostTask task = new PostTask(buildRequest());
        task.setListener(callback);
        TaskExecutor.getInstance().execute(task);
    }

    private static HttpRequest buildRequest() {
        return new HttpRequest(null, buildBody());
    }

    private static String getAppSecret() {
        return null;
    }

    private static byte[] buildBody() {
        JSONObject body = new JSONObject();
        byte[] data;
        try {
            RequestBody rawData = new RequestBody();
            rawData.build();
            // RequestBody.build returns the object itself, a JSONObject, so "data" is serialized
            // as a nested object.
            body.put("data", rawData);
            body.put("authName", "uk");

            data = body.toString().getBytes("UTF-8");
        } catch (Exception e) {
            LogUtil.logException(e);
            data = new byte[0];
        }
        return data;
    }
}
