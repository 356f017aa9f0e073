package com.minetro.startup;

/**
 * Usage statistics: counts the starts and each event's occurrences in Prefs and logs them.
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
        onEvent("AppStart", "onStart", "");
    }

    public void onEvent(String event, String key, String value) {
        try {
            int count = Prefs.getInstance().getInt("stat_" + event, 0) + 1;
            Prefs.getInstance().putInt("stat_" + event, count);
            Logger.log("stat:" + event + "," + key + "=" + value + ",count:" + count);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
    }
}
