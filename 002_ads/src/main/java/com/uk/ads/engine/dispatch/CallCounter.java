/*
 * Counts calls per name in SharedPreferences and resets every count when a day has passed since
 * the last recorded clean time. The reset is checked only in the constructor, so the counts reset
 * only when a new instance is made. getCount and increment both lock on the class, so a read
 * followed by a write is serialized across all instances in the process.
 */
package com.uk.ads.engine.dispatch;

import android.content.Context;
import android.content.SharedPreferences;

import com.uk.ads.util.KeyBuilder;

import java.util.Calendar;

public class CallCounter {
    private final String prefsName = "queue_otto_platform";
    private final String keyLastCleanTime = "key_last_cleantime";
    private SharedPreferences prefs;


    public CallCounter(Context context) {
        initPrefs(context);
        // Clearing drops every key, so all counts restart at zero together; the clean time is kept.
        if (KeyBuilder.daysBetween(getLastCleanTime(), System.currentTimeMillis()) > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            // Storing the new clean time after clear keeps it, so the next day's check has a
            // starting point.
            editor.putLong(keyLastCleanTime, System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Works out a day gap from DAY_OF_YEAR values. When the years differ, it adds 365 or 366 for
     * each year from the earlier one. Any positive gap clears every key, and unlike the
     * constructor it does not store a new clean time.
     */
    private void clearIfDayPassed() {
            long lastTime = getLastCleanTime();
            long now = System.currentTimeMillis();

            Calendar lastCal = Calendar.getInstance();
            lastCal.setTimeInMillis(lastTime);

            Calendar nowCal = Calendar.getInstance();
            nowCal.setTimeInMillis(now);

            int lastDay = lastCal.get(Calendar.DAY_OF_YEAR);
            int nowDay = nowCal.get(Calendar.DAY_OF_YEAR);
            int min = Math.min(lastCal.get(Calendar.YEAR), nowCal.get(Calendar.YEAR));
            int max = Math.max(lastCal.get(Calendar.YEAR), nowCal.get(Calendar.YEAR));

            // 计算日期差
            int delta = Math.abs(nowDay - lastDay);
            if (min != max) {
                int step = 0;
                for (int y = min; y < max; y++) {
                    // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400, so
                    // a century year is leap only when divisible by 400.
                    if ((y % 4 == 0 && y % 100 != 0) || y % 400 == 0) {
                        step += 366;
                    } else {
                        step += 365;
                    }
                }
                delta += step;
            }

            if (delta > 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.apply();
            }
    }

    private long getLastCleanTime() {
        return prefs.getLong(keyLastCleanTime, 0);
    }

    public final int getCount(String sspName) {
        // The lock is the class object, so all instances share one lock regardless of which
        // preferences they hold.
        synchronized(CallCounter.class) {
        return prefs.getInt(sspName, 0);
        }
    }

    public final void increment(String sspName) {
        synchronized(CallCounter.class) {

        // Java monitors are reentrant, so getCount's nested synchronized block does not deadlock.
        // apply updates memory before the lock is released, so the next caller sees count + 1.
        int count = getCount(sspName);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(sspName, count + 1);
        editor.apply();

        }
    }

    private void initPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }
}
