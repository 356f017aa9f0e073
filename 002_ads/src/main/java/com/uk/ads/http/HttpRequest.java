package com.uk.ads.http;

import java.util.HashMap;
import java.util.UUID;

/**
 * HTTP请求参数实体类
 */
public final class HttpRequest {

    /**
     * Constructor
     *
     * @param url
     * @param text
     */
    public HttpRequest(String url, String text) {
        this.url = url;
        // Uses the platform default charset; a null text throws NullPointerException.
        this.body = text.getBytes();
        // Random ID per request.
        requestId = UUID.randomUUID();
    }

    /**
     * Constructor
     *
     * @param url
     * @param data
     */
    public HttpRequest(String url, byte[] data) {
        this.url = url;
        // The array is kept by reference, not copied.
        this.body = data;
        requestId = UUID.randomUUID();
    }

    private String url;
    private byte[] body;
    /**
     * Timeouts are in milliseconds: 15000 is 15 seconds.
     */
    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private String userAgent;
    /**
     * Sent as the Connection header unless it is empty.
     */
    private String connectionHeader = "Keep-Alive";
    private String cookie;
    private boolean followRedirects = true;
    private boolean doInput = true;
    /**
     * Extra attempts after the first: with 0 the request is sent once, with 2 up to three times.
     */
    private int retryCount = 0;
    /**
     * Sleep before each retry: 5000 ms.
     */
    private long retryDelay = 5000;
    private int resultCode = 0;
    private UUID requestId;
    private int attempts = 0;
    /**
     * Responses with Content-Encoding gzip are decompressed in HttpTask.
     */
    private String acceptEncoding = "gzip";
    /**
     * Only true causes PostTask to gzip the body; no public setter enables it.
     */
    private boolean gzipBody = false;
    /**
     * Empty means no Content-Type header is set.
     */
    private String contentType = "";
    /**
     * Extra headers applied after the standard ones, so they can override them.
     */
    private HashMap<String, String> headers = new HashMap<>();
    private String threadName = "";

    /**
     * 获取请求的url
     */
    public final String getUrl() {
        return url;
    }

    /**
     * Set the url
     */
    public final HttpRequest setUrl(String url) {
        // HttpTask uses this on redirects; a null Location header sets a null url.
        this.url = url;
        return this;
    }

    /**
     * Get the connectTimeout in miliseconds
     */
    public final int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Set the connectTimeout in miliseconds
     */
    private HttpRequest setConnectTimeout(int connectionTimeout) {
        this.connectTimeout = connectionTimeout;
        return this;
    }

    /**
     * Get the readTimeout in miliseconds
     */
    public final int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Set the readTimeout in miliseconds
     */
    private HttpRequest setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * Get the userAgent
     */
    public final String getUserAgent() {
        return userAgent;
    }

    /**
     * Set the userAgent
     */
    private HttpRequest setUserAgent(String userAgentString) {
        this.userAgent = userAgentString;
        return this;
    }

    /**
     * Get the connectionHeader
     */
    public final String getConnectionHeader() {
        return connectionHeader;
    }

    /**
     * Set the connectionHeader
     */
    private HttpRequest setConnectionHeader(String connectionString) {
        this.connectionHeader = connectionString;
        return this;
    }

    /**
     * Get the cookie
     */
    public final String getCookie() {
        return cookie;
    }

    /**
     * Set the cookie
     */
    private HttpRequest setCookie(String cookie) {
        this.cookie = cookie;
        return this;
    }

    /**
     * 获取请求的内容或参数
     */
    public final byte[] getBody() {
        return body;
    }

    /**
     * Clear out the Request Content
     */
    public final HttpRequest clearBody() {
        // Cleared on redirect so the next request is sent without the original body.
        this.body = null;
        return this;
    }

    /**
     * 获取是否跟随重定向
     */
    private boolean isFollowRedirects() {
        return followRedirects;
    }

    /**
     * Set if this event follows Redirects
     */
    private HttpRequest setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
        return this;
    }

    /**
     * Get if we use do Input on this HttpURLConnection
     */
    public final boolean isDoInput() {
        return doInput;
    }

    /**
     * Set if we use do Input on this HttpURLConnection
     */
    private HttpRequest setDoInput(boolean doInput) {
        this.doInput = doInput;
        return this;
    }

    /**
     * Get the number of retries before failing
     */
    public final int getRetryCount() {
        return retryCount;
    }

    /**
     * Set the number of retries before failing
     */
    public final HttpRequest setRetryCount(int retryCount) {
        // Negative values behave like 0.
        this.retryCount = retryCount;
        return this;
    }

    /**
     * Get the time in Miliseconds we should sleep between sending retry
     * requests
     */
    public final long getRetryDelay() {
        return retryDelay;
    }

    /**
     * Set the time in Miliseconds we should sleep between sending retry
     * requests
     */
    private HttpRequest setRetryDelay(long retryDelay) {
        this.retryDelay = retryDelay;
        return this;
    }

    /**
     * Get the resultCode
     */
    private int getResultCode() {
        return resultCode;
    }

    /**
     * Set the resultCode
     */
    private HttpRequest setResultCode(int statusCode) {
        this.resultCode = statusCode;
        return this;
    }

    /**
     * 获取唯一ID
     */
    private UUID getRequestId() {
        return requestId;
    }

    /**
     * 获取多少次请求
     */
    private int getAttempts() {
        return attempts;
    }

    /**
     * Set the number of times this request has been attempted
     */
    private HttpRequest setAttempts(int numAttempts) {
        this.attempts = numAttempts;
        return this;
    }

    public final String getAcceptEncoding() {
        return acceptEncoding;
    }

    private HttpRequest setAcceptEncoding(String acceptEncoding) {
        this.acceptEncoding = acceptEncoding;
        return this;
    }

    public final boolean isGzipBody() {
        return gzipBody;
    }

    public final HttpRequest disableGzipBody() {
        this.gzipBody = false;
        return this;
    }

    public final String getContentType() {
        return contentType;
    }

    private HttpRequest setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public final HashMap<String, String> getHeaders() {
        return headers;
    }

    public final HttpRequest addHeader(String key, String value) {
        // A later value for the same key replaces the earlier one.
        headers.put(key, value);
        return this;
    }

    private HttpRequest setHeaders(HashMap<String, String> headers) {
        if (headers != null) {
            // Null is ignored and keeps the current map.
            this.headers = headers;
        }
        return this;
    }

    public final String getThreadName() {
        return threadName;
    }

    /**
     * An empty name makes HttpTask name the thread "uk_http".
     */
    public final HttpRequest setThreadName(String threadName) {
        this.threadName = threadName;
        return this;
    }
}
