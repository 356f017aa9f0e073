/*
 * When the stored configuration has expired, this scheduled task sends a config request and stores
 * the server's "data" string on success. Each run checks ConfigManager.isExpired first. Only then
 * does it build a ConfigRequest whose callback handles the reply. Saving goes through
 * ConfigManager to ProfileStore, which also stamps the update time, so later runs skip the network
 * until the 12-hour window passes again. Every other outcome is only logged and leaves the old
 * stored config in place.
 */
package com.uk.ads.engine.config;

import android.content.Context;

import com.uk.ads.http.HttpCallback;
import com.uk.ads.core.task.ScheduledTask;
import com.uk.ads.core.task.TaskScheduler;
import com.uk.ads.util.LogUtil;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigFetchTask extends ScheduledTask {
    private ConfigManager manager;

    private ConfigFetchTask(Context context) {
        super();
        // This run interval is handed to ScheduledTask; the expiry check in onExecute still
        // decides whether a run does any network work.
        setInterval(21600L);
        manager = new ConfigManager(context);
    }

    private static void schedule(Context context) {
        TaskScheduler.getInstance().addTask(new ConfigFetchTask(context));
    }

    @Override
    protected final void onExecute() {
        if (manager.isExpired()) {
            ConfigRequest request = new ConfigRequest(new HttpCallback() {
                @Override
                public final void onSuccess(int responseCode, byte[] responseBytes) {
                    // A response other than HTTP 200 that reaches onSuccess is ignored: nothing is
                    // saved or logged.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        try {
                            // The bytes are decoded with the platform default charset.
                            String responseStr = new String(responseBytes);
                            JSONObject result = new JSONObject(responseStr);
                            String errorMsg = result.optString("message");
                            int errorCode = result.optInt("code");
                            // Only code 10000 counts as success; any other code, including the 0
                            // that optInt gives when "code" is missing, is logged and nothing is
                            // saved.
                            if (errorCode == 10000) {
                                manager.saveContent(result.optString("data"));
                            } else {
                                LogUtil.log("获取配置文件失败：errorCode："+errorCode+" , errorMsg:  "+errorMsg);
                            }
                        } catch (JSONException e) {
                            // A parse failure leaves the content and update time untouched, so the
                            // next run tries again.
                            LogUtil.logException(e);
                            LogUtil.log("获取配置文件异常：数据解析异常");
                        }
                    }
                }

                @Override
                public final void onFailure(int responseCode) {
                    LogUtil.log("获取配置文件失败：stateCode："+responseCode);
                }

                @Override
                public final void onError(String errMsg) {
                    LogUtil.log("获取配置文件异常：errMsg："+errMsg);
                }

                @Override
                public final void onRetry() {

                }
            });

            request.send();
        }
    }
}
