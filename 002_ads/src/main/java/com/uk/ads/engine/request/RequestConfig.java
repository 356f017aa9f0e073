/*
 * Describes one ad request for AdRequester: the HttpRequest to send, a name, extra data and body,
 * and parse, which turns response bytes into beans of type T.
 */
package com.uk.ads.engine.request;

import com.uk.ads.engine.bean.AdBean;
import com.uk.ads.http.HttpRequest;

import java.util.List;

/**
 * <p>
 * 请求配置信息
 * <p>
 */
public interface RequestConfig<T extends AdBean> {
    int TYPE_CONTENT = 1;
    int TYPE_JSON = 2;

    HttpRequest getRequest();

    int getType();

    String getName();

    String getExtra();

    byte[] getBody();

    List<T> parse(byte[] data, AdRequester.RequestCallback callback);
}
