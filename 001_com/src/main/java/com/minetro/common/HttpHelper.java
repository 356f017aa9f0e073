package com.minetro.common;

import com.minetro.http.HttpManager;
import com.minetro.http.builder.GetBuilder;
import com.minetro.http.callback.DownloadListener;
import com.minetro.startup.Logger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpHelper {

    public static void initHttpClient() {
       HttpManager.init(new OkHttpClient.Builder().a(15, TimeUnit.SECONDS)
               .c(20, TimeUnit.SECONDS)
               .b(20, TimeUnit.SECONDS)
               .d(20, TimeUnit.SECONDS)
        .a());
    }

    public static String fetchText(String url, Map params) {
        try {
            Response response = ((GetBuilder) HttpManager.getInstance().get().url(url).tag(AppConfig.context)).params(params).execute();

            if (response.c()) {
                return response.f().e();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getLocalizedMessage());
        }

        return null;
    }

    public static void downloadFile(String url, String saveDir, String saveName, DownloadListener listener) {
        HttpManager.getInstance().download().url(url).tag(AppConfig.context).destination(saveDir, saveName).execute(listener);
    }

    public static void downloadToDir(String url, String saveName, DownloadListener listener) {
        HttpManager.getInstance().download().url(url).tag(AppConfig.context).fileName(saveName).execute(listener);
    }
}
