/*
 * Creates one shared entry object over the Application and configures the library. init stores the
 * app key, the secret and an optional channel in AdConfig. It then sets and creates the image and
 * video cache folders under the app's cache directory, and passes that same Application to the
 * view factory, HTTP client, session controller and ad store. launchApp turns a comma-separated
 * click action into an Intent and starts it. getInstance must run before init, because init reads
 * the Application kept by the constructor.
 */
package com.dalsaria.ad;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalsaria.ad.ui.factory.ViewFactory;
import com.dalsaria.ad.utils.FileUtils;
import com.dalsaria.ad.utils.IntentUtils;
import com.dalsaria.ad.utils.Logger;

public class AdSystem {
  private static AdSystem instance;
  public Application context;

  private AdSystem(Application context) {
    this.context = context;
  }

    /**
     * Only the first call creates the instance; later calls return it and ignore their argument.
     */
    public static AdSystem getInstance(Application context) {
        if (instance == null) {
            synchronized (AdSystem.class) {
                if (instance == null) {
                    instance = new AdSystem(context);
                    return instance;
                }
            }
        }
        return instance;
    }

    /**
     * Static, so logging can be switched before getInstance is ever called.
     */
    public static void setLogState(boolean state){
        AdConfig.logEnabled = state;
    }

    public void init(String appKey,String appSecret) {
    Logger.info("init 配置");
    AdConfig.setAppKey(appKey);
    AdConfig.setAppSecret(appSecret);
    ViewFactory.init(context);
    // The cache folders are derived and created before the client, session controller and store
    // are initialised below.
    AdConfig.imageCacheDir = context.getCacheDir() + "/images";
    AdConfig.videoCacheDir = context.getCacheDir() + "/videos";
    FileUtils.ensureDir(AdConfig.imageCacheDir);
    FileUtils.ensureDir(AdConfig.videoCacheDir);
    AdHttpClient.init(context);
    AdSessionController.init(context);
    AdInfoStore.init(context);
  }

  /**
   * Same steps as the two-argument init, plus storing the channel.
   */
  public void init(String appKey,String appSecret,String channel){
    Logger.info("init 配置");
    AdConfig.setAppKey(appKey);
    AdConfig.setAppSecret(appSecret);
    ViewFactory.init(context);
    AdConfig.channel = channel;
    AdConfig.imageCacheDir = context.getCacheDir() + "/images";
    AdConfig.videoCacheDir = context.getCacheDir() + "/videos";
    FileUtils.ensureDir(AdConfig.imageCacheDir);
    FileUtils.ensureDir(AdConfig.videoCacheDir);
    AdHttpClient.init(context);
    AdSessionController.init(context);
    AdInfoStore.init(context);
  }

  /**
   * Does nothing when IntentUtils.canLaunch rejects the action. Example:
   * "packageName:com.x,class:com.x.Main,params:k1:v1;k2:v2" yields an Intent for com.x/com.x.Main
   * with extras k1=v1 and k2=v2.
   */
  public static void launchApp(Context context,String clickAction){
    if(!IntentUtils.canLaunch(context,clickAction)){
      return;
    }
      String packageName = "";
      String actionName = "";
      String className = "";
      Intent intent = new Intent();
      String h5Name = "";
      String h5Prefix = "";
      String h5Url = "";
      String h5Suffix = "";

      String[] arr = clickAction.split(",");
      for (int i = 0; i < arr.length; i++) {
          String item = arr[i];
          if (item.contains("params")) {
              // The first pair of a params item still begins with "params:", so it has three colon
              // parts and takes the else branch. "params:k1:v1" becomes key k1, and its value is
              // everything after "k1:", so colons inside the value survive there.
              if (item.split(":").length == 1) {
                  continue;
              }
              String[] paramArr = arr[i].split(";");
              for (int j = 0; j < paramArr.length; j++) {
                  String key = "";
                  String value = "";
                  if (paramArr[j].split(":").length == 2) {
                      key = paramArr[j].split(":")[0].trim();
                      value = paramArr[j].split(":")[1].trim();
                  } else {
                      String param = paramArr[j].replace("params:", "").trim();
                      key = param.split(":")[0].trim();
                      value = param.split(key + ":", -1)[1].trim();
                  }
                  if (!TextUtils.isEmpty(key)) {
                      intent.putExtra(key, value);
                  }
              }
          } else {
              String[] pair = item.split(":");
              if (pair.length == 1) {
                  continue;
              }
              if(pair[0].equals("h5Prefix")){
                  h5Prefix = pair[1].trim();
              }
              if(pair[0].equals("h5Url")){
                  h5Url = pair[1].trim();
              }
              if(pair[0].equals("h5Suffix")){
                  h5Suffix = pair[1].trim();
              }
              if(pair[0].equals("h5Name")){
                 h5Name = pair[1].trim();
              }
              if(pair[0].equals("packageName")){
                  packageName = pair[1];
              }else if(pair[0].equals("actionName")){
                  actionName = pair[1];
              }else if(pair[0].equals("class")){
                  className = pair[1];
              }
          }

      }
      if(!TextUtils.isEmpty(h5Name)){
          intent.putExtra(h5Name,(h5Prefix+h5Url+h5Suffix).trim());
      }
      if (!TextUtils.isEmpty(packageName)) {
          intent.setPackage(packageName);
      }
      // An explicit class wins and actionName is then ignored; a class without packageName
      // resolves in the caller's own package.
      if(!TextUtils.isEmpty(className)){
          intent.setClassName(TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName, className);
      }else{
          if(!TextUtils.isEmpty(actionName)){
              intent.setAction(actionName);
          }
      }
      // NEW_TASK lets a non-Activity context such as the Application start the activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
  }
}
