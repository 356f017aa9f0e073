/*
 * Downloads network files into a local directory on a shared pool of up to five worker threads,
 * and hands each finished file to a DownloadListener. download() runs on the caller's thread: it
 * works out the key and file name, reuses a non-empty file already at the path, or queues a
 * DownloadTask. The task streams the body into a temporary file, renames it to the target and
 * reports through onFileReady. pendingTasks holds each key from queueing until success, failure or
 * rejection, so one key never has two tasks at once.
 */
package com.uk.ads.engine.download;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.uk.ads.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * 多线程网络文件缓存下载器
 */
public class FileDownloader {

    /**
     * 线程池 *
     */
    private ThreadPoolExecutor executor = null;
    /**
     * URL任务集合 *
     */
    private ConcurrentHashMap<String, DownloadTask> pendingTasks = null;

    /**
     * 单例实例
     */
    private volatile static FileDownloader instance;

    /**
     * 获取单例
     *
     * @return FileDownloader
     */
    public static FileDownloader getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the second check stops two threads that both saw null from each creating
        // one.
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * 构造方法
     */
    private FileDownloader() {
        // A fixed pool runs at most MAX_THREADS (5) downloads at once; further tasks wait in its
        // queue.
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(CacheConfig.MAX_THREADS);
        executor.setKeepAliveTime(CacheConfig.KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
        // Lets even core threads die after KEEP_ALIVE_SECONDS (10 s) idle, so the pool holds no
        // threads between downloads.
        executor.allowCoreThreadTimeOut(true);
        pendingTasks = new ConcurrentHashMap<>();
    }

    /**
     * 网络文件下载
     */
    public final synchronized void download(String url, String dir, String name, String
            key, DownloadListener listener) {
        if (TextUtils.isEmpty(key)) {
            key = url + dir;
        }
        // A non-http(s) URL drops any pending entry and returns with no callback; while a task for
        // the key is pending, the call does nothing and its listener is never called.
        if (!URLUtil.isNetworkUrl(url)) {
            removePending(key);
        } else if (!pendingTasks.containsKey(key)) {
            if (TextUtils.isEmpty(name)) {
                name = buildFileName(url);
            }
            // dir and name are joined by plain concatenation, so dir must end with a path
            // separator.
            File file = new File(dir + name);
            // A non-empty file counts as cached and is reported at once on the caller's thread; an
            // empty one is downloaded again.
            if (file.exists() && file.length() > 0) {
                onFileReady(key, file, listener);
            } else {
                final DownloadTask task = new DownloadTask(url, key, dir, name, listener);
                // The key is registered before queueing, so a repeat call arriving while the task
                // waits or runs is dropped.
                pendingTasks.put(key, task);
                executor.execute(task);
            }
        }
    }



    /**
     *  下载任务
     */
    private final class DownloadTask implements Runnable {

        /**
         * 下载地址
         */
        private String url;

        /**
         * 缓存关键字
         */
        private String key;

        /**
         * 文件存放根目录
         */
        private String dir;

        /**
         * 文件存放名称
         */
        private String fileName;

        /**
         * 实际文件的存放位置
         */
        private File targetFile;

        /**
         * 临时文件的存放位置
         */
        private File tempFile;

        /**
         * 下载完成后回调监听
         */
        private DownloadListener listener;

        /**
         * 输入流
         */
        private InputStream inputStream;

        /**
         * 输出流
         */
        private FileOutputStream outputStream;

        /**
         * 构造函数
         */
        public DownloadTask(String url, String key, String dir, String fileName,
                            DownloadListener listener) {
            this.url = url;
            this.key = key;
            this.dir = dir;
            this.fileName = fileName;
            this.listener = listener;
        }

        @Override
        public final void run() {
            try {
                URL requestUrl = new URL(url);
                HttpURLConnection conn;
                String protocol = requestUrl.getProtocol();
                if (protocol.equalsIgnoreCase("HTTPS")) {
                    conn = (HttpsURLConnection) requestUrl.openConnection();
                } else {
                    conn = (HttpURLConnection) requestUrl.openConnection();
                }
                conn.setRequestMethod("GET");
                conn.setInstanceFollowRedirects(true);
                targetFile = new File(dir + fileName);
                // Proceeds only if the parent directory exists or could be made; otherwise the key
                // is released with no callback.
                if (targetFile.getParentFile().exists() || targetFile.getParentFile().mkdirs()) {
                    // 文件已存在时添加前缀，直到找到未使用的文件名
                    String name = fileName;
                    // The version prefix is added again until a free name is found, for example
                    // "a.png" then "1a.png" then "11a.png"; an empty file there is replaced.
                    while (targetFile.exists() && targetFile.length() > 0) {
                        name = CacheConfig.CACHE_VERSION + name;
                        targetFile = new File(dir + name);
                    }
                    // Bytes go to the target path plus ".tmp" first, so the target name only
                    // appears once the body is complete and download()'s length check never sees a
                    // partial file.
                    tempFile = new File(targetFile.getPath() + CacheConfig.TEMP_SUFFIX);
                    tempFile.createNewFile();
                    inputStream = conn.getInputStream();
                    outputStream = new FileOutputStream(tempFile);
                    byte[] bytes = new byte[1024];
                    int len;
                    while ((len = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, len);
                    }
                    outputStream.flush();
                    // Callbacks here run on the pool thread. A failed rename releases the key with
                    // no callback and leaves the .tmp file.
                    if (tempFile.renameTo(targetFile)) {
                        onFileReady(key, targetFile, listener);
                    } else {
                        removePending(key);
                    }
                } else {
                    removePending(key);
                }
            } catch (Throwable e) {
                // Any Throwable, such as a bad URL or network error, deletes the partial file,
                // frees the key and reports onFailed, so a later call can retry.
                if (tempFile != null) {
                    tempFile.delete();
                }
                removePending(key);
                if (listener != null) {
                    listener.onFailed();
                }
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    // Ignored
                }
            }
        }
    }

    /**
     * 移除一个任务
     *
     * @param key 任务关键字
     */
    private void removePending(String key) {
        pendingTasks.remove(key);
    }

    /**
     * 返回资源文件
     *
     * @param key      缓存关键字
     * @param file     下载的文件
     * @param listener 监听
     */
    private void onFileReady(final String key, final File file, final DownloadListener listener) {
        // The key is removed before the listener runs, so a download() made inside onDownloaded is
        // not dropped as pending.
        pendingTasks.remove(key);
        if (listener != null) {
            listener.onDownloaded(key, file);
        }
    }

    /**
     * 构建一个网络文件名称
     *
     * @return URL的md5值加上路径中的文件名
     */
    private static String buildFileName(String url) {
        String file = Md5Util.md5(url);
        try {
            String rawFileName = new URL(url).getPath();
            int index = rawFileName.lastIndexOf("/");
            file += rawFileName.substring(index + 1, rawFileName.length());
        } catch (Exception e) {
            // Ignored
        }
        return file;
    }
}
