package com.minetro.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.minetro.common.AppConfig;
import com.minetro.common.AssetUtils;
import com.minetro.common.HttpHelper;
import com.minetro.download.DownloadListener;
import com.minetro.download.Downloader;
import com.minetro.startup.DialogHelper;
import com.minetro.startup.Logger;
import com.minetro.startup.Prefs;
import com.minetro.startup.TaskExecutor;
import com.minetro.startup.TaskRunner;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class DouyuLauncher {

    private static DouyuLauncher instance = null;
    private String roomId="9999";
    private String packageName="com.douyu.xl.douyutv";
    private String apkFileName= packageName + ".apk";
    private String apkUrl="http://lqcdn.dalsaria.net/wb/dy4-2.1.1-zb.apk";
    private Activity activity=null;
    private String installPrompt ="观看该节目需要安装斗鱼应用，是否现在安装？";

    public static DouyuLauncher getInstance() {
        if (instance == null) {
            instance = new DouyuLauncher();
        }
        instance.activity= AppConfig.activity;
        return instance;
    }

    public void loadRoomList(final int startNumber) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    int roomNumber=startNumber;
                    String url = "http://capi.douyucdn.cn/api/v1/getColumnRoom/1?limit=20&offset=0";
                    String result = HttpHelper.fetchText(url, null);
                    if (result != null) {
                        JSONObject object = new JSONObject(result);
                        JSONArray data = object.optJSONArray("data");
                        int status = object.getInt("error");
                        if (status == 0) {
                            ChannelList channels = ChannelManager.getInstance().getChannelList();
                            if (data != null && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject room = data.getJSONObject(i);
                                    String name = room.optString("game_name") + "-" + room.optString("room_name");
                                    String id = room.optString("room_id");
                                    Channel ch = new Channel();
                                    ch.setType("w");
                                    ch.setNumber("" + roomNumber++);
                                    ch.setName(name,false);
                                    ch.setUrl("douyu://" + id);
                                    channels.addChannel(ch);
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    Logger.log( e.getMessage() );
                }
            }
        }).start();
    }

    public boolean isApkDownloaded() {

        String apkFile = AssetUtils.getApkDir()+apkFileName;
        File file = new File(apkFile);
        if(file.exists()){
            boolean downloaded  = Prefs.getInstance().getBoolean(packageName + ".down",false);
            if(downloaded )
                return true;
            file.delete();
            return false;
        }
        return false;
    }

    public void setDownloadFlag(boolean flag) {
        try {
            Prefs.getInstance().putBoolean(packageName+".down",flag);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log( e.getMessage() );
        }
    }

    public void installApk(boolean inActivity) {

        try {
            if (isApkDownloaded()) {
                String apkFile = AssetUtils.getApkDir()+apkFileName;
                if(inActivity) {
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(Uri.fromFile(new File(apkFile)), "application/vnd.android.package-archive");
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(installIntent);
                }else{
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            TaskRunner.getInstance().install(apkFile);
                        }
                    });

                }

            }
        } catch (Exception e) {

            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }

    public boolean ensureInstalled() {
        if( ! isApkDownloaded()){
            if (!isPackageInstalled(AppConfig.context,packageName)){
                downloadApk(false);
            }
        }
        return false;
    }

    public void  downloadApk(final boolean inActivity){
        try {
            String apkDir = AssetUtils.getApkDir();
            Downloader downloader = Downloader.getInstance();
            downloader.addTask(apkUrl,apkDir,apkFileName,new DownloadListener(){
                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onComplete() {
                    Logger.log("下载完成!");
                    setDownloadFlag(true);
                    installApk(inActivity);
                }

                @Override
                public void onPause() {
                    Logger.log("暂停了!");
                }

                @Override
                public void onCancel() {
                    Logger.log("下载已取消!");
                }

                @Override
                public void onError(String error) {
                    Logger.log("下载出错!");
                    setDownloadFlag(false);
                }
            });
            String[] urls={apkUrl};
            downloader.start(urls);

        }catch (Exception e) {

            e.printStackTrace();
            Logger.log( e.getMessage() );
        }

    }
    public boolean isPackageInstalled(Context context,String pkg){
            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log( e.getMessage() );
                packageInfo = null;
            }
            if (packageInfo == null) {
                return false;
            } else {
                return true;
            }

    }

    public void setRoomId(String roomId){
        this.roomId=roomId;
    }

    public void openRoom() {
        boolean error=true;
        try {

            Intent intent = new Intent("com.douyu.xl.SHOW_DYPLAYER");
            Bundle bundle = new Bundle();
            bundle.putString("roomid", roomId);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            error=false;
        } catch (Exception e) {

            e.printStackTrace();
            Logger.log( e.getMessage() );
        }
        if(error) {

            new Handler(activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance(activity).showDialog("温馨提示：", installPrompt, new DialogHelper.DialogCallback() {

                        @Override
                        public void onPositive() {
                            if (isApkDownloaded())
                                installApk(true);
                            else
                                downloadApk(true);
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                }
            });
        }
    }


}
