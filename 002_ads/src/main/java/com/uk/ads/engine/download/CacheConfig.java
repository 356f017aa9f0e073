package com.uk.ads.engine.download;

/**
 * 缓存相关设置
 */
public final class CacheConfig {

    /**
     * 默认同时可以支持的最大异步缓存线程
     */
    public static final int MAX_THREADS = 5;

    // 线程超时时间 (超过该时间, 空闲线程都将被销毁)
    public static final long KEEP_ALIVE_SECONDS = 10L;

    /**
     * 当前的缓存版本，文件重名时用作文件名前缀
     */
    public static final String CACHE_VERSION = "1";

    /**
     * 正在下载时添加的临时文件后缀 *
     */
    public static final String TEMP_SUFFIX = ".tmp";
}
