package com.uk.ads.http;

/**
 * HTTP取回后的回调类
 */
public interface HttpCallback {

    /**
     * http请求完成时的回调
     *
     * @param httpStatusCode
     * @param response
     */
    void onSuccess(int httpStatusCode, byte[] response);

    /**
     * 请求失败时的回调
     *
     * @param httpStatusCode
     */
    void onFailure(int httpStatusCode);

    /**
     * 出错时的回调
     *
     * @param errorString
     */
    void onError(String errorString);

    /**
     * 重试前的回调
     */
    void onRetry();
}
