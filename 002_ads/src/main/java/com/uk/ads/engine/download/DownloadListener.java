package com.uk.ads.engine.download;

import java.io.File;

/**
 * 下载器监听器
 */
public interface DownloadListener {

    /**
     * 下载成功
     *
     * @param key  缓存关键字
     * @param file 本地文件
     */
    void onDownloaded(String key, File file);

    /**
     * 下载失败
     */
    void onFailed();
}
