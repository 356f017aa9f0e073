package com.minetro.user;

import com.minetro.common.AppConfig;

/**
 * Whether the user session is on; App turns it on at start (AppConfig.enabledFlag).
 */
public class UserSession {
    private static UserSession instance;

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public boolean isEnabled() {
        // Read on each call, so a change to AppConfig.enabledFlag shows at once.
        return AppConfig.enabledFlag;
    }
}
