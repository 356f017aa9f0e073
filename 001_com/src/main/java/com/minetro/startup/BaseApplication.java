package com.minetro.startup;

import android.app.Application;
import android.content.Context;

import com.minetro.common.HttpHelper;

/**
 * Base of the app's Application. The HTTP client is set up when the base context is attached,
 * so it is ready before App.onCreate runs the bootstrap and its first requests.
 */
public class BaseApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, so a base context exists. It runs before any onCreate, the earliest
        // hook an Application gets.
        HttpHelper.initHttpClient();
    }
}
