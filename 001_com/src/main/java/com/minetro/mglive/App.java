/*
 * Sets the shared enabled flag and runs the bootstrap before the base startup, so an exception
 * thrown there is printed and logged instead of propagating.
 */
package com.minetro.mglive;

import com.minetro.common.AppConfig;
import com.minetro.startup.AppBootstrap;
import com.minetro.startup.BaseApplication;
import com.minetro.startup.Logger;

public class App extends BaseApplication {
  @Override
  public void onCreate() {
    try {
      AppConfig.enabledFlag = true;
      AppBootstrap.getInstance().init(this, 3);
      super.onCreate();
    } catch (Exception e) {
      e.printStackTrace();
      Logger.log(e.getMessage());
    }
  }
}
