/*
 * Sends one POST built from a RequestConfig and turns the HTTP outcome into RequestCallback calls:
 * a parsed bean list on success, or an error code with a message. The same instance serves as the
 * task's HTTP listener.
 */
package com.uk.ads.engine.request;

import android.support.annotation.NonNull;

import com.uk.ads.engine.bean.AdBean;
import com.uk.ads.http.HttpCallback;
import com.uk.ads.http.HttpTask;
import com.uk.ads.http.PostTask;
import com.uk.ads.http.TaskExecutor;

import java.util.List;

/**
 * Http请求回调处理
 */
public final class AdRequester implements HttpCallback {
    /**
     * 每次请求相关配置
     */
    private RequestConfig requestConfig;
    /**
     * 请求处理回调
     */
    private RequestCallback callback;

    /**
     * 广告请求回调构造方法
     *
     * @param requestConfig Http请求基础配置
     * @param listener 请求结果回调接口
     */
    public AdRequester(@NonNull RequestConfig requestConfig, @NonNull RequestCallback listener) {
        this.requestConfig = requestConfig;
        callback = listener;
    }

    /**
     * 请求广告数据
     */
    public final void send() {
        HttpTask task = new PostTask(requestConfig.getRequest());
        // Setting this instance as listener routes the task's result to the callback methods
        // below.
        task.setListener(this);
        TaskExecutor.getInstance();
        TaskExecutor.execute(task);
    }

    @Override
    public final void onSuccess(int stateCode, byte[] response) {
        // Status 204 is reported as a failure with code 204. Any other status is parsed by the
        // config, which also receives the callback, and a null list produces no call from here.
        if (stateCode == 204) {
            callback.onRequestFailed(stateCode, "http request stateCode:" + stateCode);
        } else {
            List beans = requestConfig.parse(response, callback);
            if (beans != null) {
                callback.onRequestSuccess(beans);
            }
        }
    }

    @Override
    public final void onFailure(int stateCode) {
        // Adds 201000 to the HTTP status, so a 404 is reported as 201404.
        callback.onRequestFailed(201000 + stateCode,
                "http request stateCode:" + stateCode);
    }

    @Override
    public final void onError(String errorMessage) {
        // Errors that carry no status use the fixed code 200001.
        callback.onRequestFailed(200001, errorMessage);
    }

    @Override
    public final void onRetry() {
    }

    /**
     * <p>
     * 广告请求回调接口
     */
    public interface RequestCallback {
        /**
         * 请求成功回调
         *
         * @param beans 广告数据列表
         */
        void onRequestSuccess(List<AdBean> beans);

        /**
         * 请求失败回调
         *
         * @param errorCode 错误编码
         * @param errorMsg  错误信息描述
         */
        void onRequestFailed(int errorCode, String errorMsg);
    }
}
