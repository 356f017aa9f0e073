package com.minetro.download;

import com.minetro.common.HttpHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads files in the background: addTask names where a URL is saved and who is told, start
 * downloads the given URLs.
 */
public class Downloader {
    private static Downloader instance;
    /**
     * Keyed by URL: adding the same URL again replaces the earlier task.
     */
    private final Map<String, Object[]> tasks = new HashMap<String, Object[]>();

    public static Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    public void addTask(String url, String dir, String fileName, DownloadListener listener) {
        tasks.put(url, new Object[]{dir, fileName, listener});
    }

    /** A URL without a task is passed over; a started task is done with. */
    public void start(String[] urls) {
        for (String url : urls) {
            // Removed before starting, so a task downloads once; a URL given twice starts only
            // once.
            Object[] task = tasks.remove(url);
            if (task != null) {
                HttpHelper.downloadFile(url, (String) task[0], (String) task[1], (DownloadListener) task[2]);
            }
        }
    }
}
