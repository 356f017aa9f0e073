package com.minetro.ad.provider;

import android.view.View;

import com.minetro.ads.base.AdIds;
import com.minetro.ads.base.BaseAdProvider;
import com.minetro.common.AppConfig;
import com.minetro.startup.Logger;
import com.minetro.startup.Prefs;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtAdProvider extends BaseAdProvider {
    private SplashAD splashAd;
    private static GdtAdProvider instance = null;
    private boolean configLoaded=false;
    public static GdtAdProvider getInstance() {
        if (instance == null) {
            instance = new GdtAdProvider();
        }
        instance.setActivity(AppConfig.activity);
        instance.setApplication(AppConfig.application);
        instance.setContext(AppConfig.context);
        instance.loadConfig();
        return instance;
    }
    public GdtAdProvider() {
        super("GDTAD");
        Logger.log("GDTAD getGDTAD");
    }
    @Override
    public void loadConfig() {
        if(!configLoaded) {
           boolean useDefault = true;
           try {
               // Online config: "appId,bannerId,insertId,splashId,nativeId,videoId"
               if (Prefs.getInstance().getBoolean(AppConfig.onlineTag, false)) {
                   String ids = Prefs.getInstance().getString(AppConfig.gdtTag, "0,0");
                   String[] content = ids.split(",");
                   if (content.length > 5) {
                       AdIds.appId=content[0];
                       AdIds.bannerId=content[1];
                       AdIds.insertId=content[2];
                       AdIds.splashId=content[3];
                       AdIds.nativeId=content[4];
                       AdIds.videoId=content[5];
                       useDefault=false;
                   }
               }
           }catch (Exception e) {
               e.printStackTrace();
               Logger.log(e.getMessage());
           }

            if(useDefault)
            {
                switch (AppConfig.appVariant) {
                    case 1:
                        AdIds.appId="YOUR_GDT_APP_ID_1";
                        AdIds.bannerId="YOUR_GDT_BANNER_ID_1";
                        AdIds.insertId="YOUR_GDT_INSERT_ID_1";
                        AdIds.splashId="YOUR_GDT_SPLASH_ID_1";
                        AdIds.nativeId="YOUR_GDT_NATIVE_ID_1";
                        AdIds.videoId="YOUR_GDT_VIDEO_ID_1";
                        break;
                    case 2:
                        AdIds.appId="YOUR_GDT_APP_ID_2";
                        AdIds.bannerId="YOUR_GDT_BANNER_ID_2";
                        AdIds.insertId="YOUR_GDT_INSERT_ID_2";
                        AdIds.splashId="YOUR_GDT_SPLASH_ID_2";
                        AdIds.nativeId="YOUR_GDT_NATIVE_ID_2";
                        AdIds.videoId="YOUR_GDT_VIDEO_ID_2";
                        break;

                    case 3:
                        AdIds.appId="YOUR_GDT_APP_ID_3";
                        AdIds.bannerId="YOUR_GDT_BANNER_ID_3";
                        AdIds.insertId="YOUR_GDT_INSERT_ID_3";
                        AdIds.splashId="YOUR_GDT_SPLASH_ID_3";
                        AdIds.nativeId="YOUR_GDT_NATIVE_ID_3";
                        AdIds.videoId="YOUR_GDT_VIDEO_ID_3";
                        break;

                    case 4:
                        AdIds.appId="YOUR_GDT_APP_ID_4";
                        AdIds.bannerId="YOUR_GDT_BANNER_ID_4";
                        AdIds.insertId="YOUR_GDT_INSERT_ID_4";
                        AdIds.splashId="YOUR_GDT_SPLASH_ID_4";
                        AdIds.nativeId="YOUR_GDT_NATIVE_ID_4";
                        AdIds.videoId="YOUR_GDT_VIDEO_ID_4";
                        break;
                    case 5:
                        AdIds.appId="YOUR_GDT_APP_ID_5";
                        AdIds.bannerId="YOUR_GDT_BANNER_ID_5";
                        AdIds.insertId="YOUR_GDT_INSERT_ID_5";
                        AdIds.splashId="YOUR_GDT_SPLASH_ID_5";
                        AdIds.nativeId="YOUR_GDT_NATIVE_ID_5";
                        AdIds.videoId="YOUR_GDT_VIDEO_ID_5";
                        break;

                    case 6:
                        AdIds.appId="YOUR_GDT_APP_ID_6";
                        AdIds.bannerId="YOUR_GDT_BANNER_ID_6";
                        AdIds.insertId="YOUR_GDT_INSERT_ID_6";
                        AdIds.splashId="YOUR_GDT_SPLASH_ID_6";
                        AdIds.nativeId="YOUR_GDT_NATIVE_ID_6";
                        AdIds.videoId="YOUR_GDT_VIDEO_ID_6";
                        break;

                    case 7:
                        AdIds.appId="YOUR_GDT_APP_ID_5";
                        AdIds.bannerId="YOUR_GDT_BANNER_ID_5";
                        AdIds.insertId="YOUR_GDT_INSERT_ID_5";
                        AdIds.splashId="YOUR_GDT_SPLASH_ID_5";
                        AdIds.nativeId="YOUR_GDT_NATIVE_ID_5";
                        AdIds.videoId="YOUR_GDT_VIDEO_ID_5";
                        break;
                    case 8:
                        AdIds.appId="YOUR_GDT_APP_ID_5";
                        AdIds.bannerId="YOUR_GDT_BANNER_ID_5";
                        AdIds.insertId="YOUR_GDT_INSERT_ID_5";
                        AdIds.splashId="YOUR_GDT_SPLASH_ID_5";
                        AdIds.nativeId="YOUR_GDT_NATIVE_ID_5";
                        AdIds.videoId="YOUR_GDT_VIDEO_ID_5";
                        break;

                    case 9:
                        AdIds.appId="YOUR_GDT_APP_ID_5";
                        AdIds.bannerId="YOUR_GDT_BANNER_ID_5";
                        AdIds.insertId="YOUR_GDT_INSERT_ID_5";
                        AdIds.splashId="YOUR_GDT_SPLASH_ID_5";
                        AdIds.nativeId="YOUR_GDT_NATIVE_ID_5";
                        AdIds.videoId="YOUR_GDT_VIDEO_ID_5";
                        break;
                    default:
                        break;

                }
            }
             configLoaded=true;
            Logger.log("AD_GDT_APPID:"+ AdIds.appId);
            Logger.log("AD_GDT_BANNERID:"+ AdIds.bannerId);
            Logger.log("AD_GDT_INSERTID:"+ AdIds.insertId);
            Logger.log("AD_GDT_SPLASHID:"+ AdIds.splashId);
            Logger.log("AD_GTD_NATIVEID:"+ AdIds.nativeId);
            Logger.log("AD_GTD_VIDEOID:"+ AdIds.videoId);
        }

    }
    @Override
    public void showLoadAd() {
        if (splashAd != null) {
            splashAd = null;
        }

        getContainer().setVisibility(View.VISIBLE);

        splashAd = new SplashAD(getActivity(),  getContainer(), AdIds.appId, AdIds.splashId,
                new SplashADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    Logger.log("GDTLoad onNoAD:"+adError.getErrorCode() + "," +adError.getErrorMsg());
                    hideContainer();
                }

                @Override
                public void onADPresent() {
                    Logger.log("GDTLoad  present");
                    reportShow(1);

                }

                @Override
                public void onADDismissed() {
                    Logger.log("GDTLoad onAdDismissed");
                    hideContainer();
                }

                @Override
                public void onADClicked() {
                    Logger.log("GDTLoad onADClicked");
                    reportClick(1);
                }

                @Override
                public void onADTick(long l) {
                    Logger.log("GDTLoad  onADTick:"+ l);

                }


            });

        Logger.log("GDTshowLoadAD H:"+getContainer().getHeight()+",W:"+getContainer().getWidth());
    }


     @Override
    public void showSplashAd(){
         if (splashAd != null) {
             splashAd = null;
         }
         splashAd = new SplashAD(getActivity(),  getContainer(), AdIds.appId, AdIds.splashId,
                 new SplashADListener() {
                     @Override
                     public void onNoAD(AdError adError) {
                         Logger.log("GDTSplash onNoAD:" + adError.getErrorCode() + "," + adError.getErrorMsg());
                     }

                     @Override
                     public void onADPresent() {
                         Logger.log("GDTsplash  present");
                         reportShow(1);

                     }

                     @Override
                     public void onADDismissed() {
                         Logger.log("GDTSplash onAdDismissed");
                         hideContainer();

                     }

                     @Override
                     public void onADClicked() {
                         Logger.log("GDTSplash onADClicked");
                         reportClick(1);

                     }

                     @Override
                     public void onADTick(long l) {
                         Logger.log("GDTsplash  onADTick:" + l);

                     }


                 });
         Logger.log("GDTshowSplashAD H:" + getContainer().getHeight() + ",W:" + getContainer().getWidth());

    }
        @Override
    public void closeAd(){
        if (splashAd != null) {
            splashAd = null;
        }
            destroy();
            if(instance!=null)
                instance = null;
            Logger.log("GDTcloseAD");
    }

}
