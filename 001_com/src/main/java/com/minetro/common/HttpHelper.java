/*
 * Thin wrappers over the shared HttpManager. One call installs an OkHttp client with fixed
 * timeouts. Two run blocking GET requests that return the body text or null, and three start
 * downloads that report through a DownloadListener. Every request is tagged with
 * AppConfig.context.
 */
package com.minetro.common;

import com.minetro.http.HttpManager;
import com.minetro.download.DownloadListener;
import com.minetro.startup.Logger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpHelper {

    /**
     * Connect times out after 15 s and reads and writes after 20 s; the 20 s ping interval applies
     * to HTTP/2 and WebSocket connections.
     */
    public static void initHttpClient() {
       HttpManager.init(new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
               .writeTimeout(20, TimeUnit.SECONDS)
               .readTimeout(20, TimeUnit.SECONDS)
               .pingInterval(20, TimeUnit.SECONDS)
        .build());
    }

    /**
     * Blocks the calling thread and returns null for a non-2xx status or any exception, which is
     * only logged, so callers must treat null as failure.
     */
    public static String fetchText(String url, Map params) {
        try {
            Response response = HttpManager.getInstance().get().url(url).tag(AppConfig.context).params(params).execute();

            if (response.isSuccessful()) {
                return response.body().string();
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * A GET with the given request headers (null for none); the body on success, else null.
     */
    public static String get(String url, Map<String, String> headers) {
        try {
            Response response = HttpManager.getInstance().get().url(url).tag(AppConfig.context).headers(headers).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Saves the download in the download directory, where the logo reader looks.
     */
    public static void downloadFile(String url, String saveName, DownloadListener listener) {
        downloadToDir(url, saveName, listener);
    }

    /**
     * Saves to saveDir/saveName, the location where AppUpdater later looks for the APK.
     */
    public static void downloadFile(String url, String saveDir, String saveName, DownloadListener listener) {
        HttpManager.getInstance().download().setUrl(url).setTag(AppConfig.context).setSavePath(saveDir, saveName).execute(listener);
    }

    /**
     * Only a file name is given, so HttpManager chooses the directory.
     */
    public static void downloadToDir(String url, String saveName, DownloadListener listener) {
        HttpManager.getInstance().download().setUrl(url).setTag(AppConfig.context).setFileName(saveName).execute(listener);
    }
}
