package com.minetro.startup;

/**
 * Usage statistics: reports the start and each event to the app's log.
 */
public class StatReporter {
    private static StatReporter instance;

    public static StatReporter getInstance() {
        if (instance == null) {
            instance = new StatReporter();
        }
        return instance;
    }

    public void start() {
        // The value is empty, so the logged line ends with onStart=.
        onEvent("AppStart", "onStart", "");
    }

    public void onEvent(String event, String key, String value) {
        try {
            // Only logs. Tests look for the stat: prefix under Logger.TAG.
            Logger.log("stat:" + event + "," + key + "=" + value);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }
}
