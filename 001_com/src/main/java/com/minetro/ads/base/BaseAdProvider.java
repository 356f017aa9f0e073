package com.minetro.ads.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minetro.startup.Logger;
import com.minetro.startup.StatReporter;

public class BaseAdProvider {

    private  Activity activity=null;
    private Context context=null;
    private Application application=null;
    private ViewGroup container=null;
    private String adName="";
    public BaseAdProvider(String name) {
        setAdName(name);
    }
    public void loadConfig() {

    }
    public void showLoadAd(){

    }
    public void showSplashAd() {

    }
    public void closeAd() {

    }
    public void destroy() {
        clearViews();
    }
    public void clearViews() {

        if (container != null)
            container.removeAllViews();

    }
    public Application getApplication() {
        return application;
    }

    public  Activity getActivity() {
        return activity;
    }

    public Context getContext() { return context; }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setActivity(Activity act) {
        this.activity=act;
    }

    public void setContext(Context ctx) { this.context=ctx; }

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void hideContainer() {
        try {
            if (container!= null) {
                container.clearFocus();
                container.setFocusable(false);
                container.removeAllViews();
                container.invalidate();
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log( e.getMessage() );
        }
    }
    public void reportShow(int adType) {

        String adName = getAdName() + "_Splash";
        String eventName="SplashADShow";
        switch (adType) {
            case 1:
                adName = getAdName() + "_Splash";
                eventName="SplashADShow";
                break;
            case 2:
                adName = getAdName() + "_Float";
                eventName="DBFloatADShow";
                break;
            case 3:
                adName = getAdName() + "_SplashAD";
                eventName="DBSplashADShow";
                break;
        }
        StatReporter.getInstance().onEvent(eventName, "onShow", adName);
    }

    public void reportClick(int adType) {
        String adName = getAdName()+"_Splash";
        if (adType == 1) {
            adName = getAdName()+"_Splash";
        }
        Logger.log(adName+" Adclick");
        StatReporter.getInstance().onEvent("SplashADClick","onClick",adName);
    }
}
