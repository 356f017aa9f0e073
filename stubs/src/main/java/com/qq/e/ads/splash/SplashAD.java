package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * Plain stand-in for the GDT splash ad (an ad service, not rebuilt): it shows a placeholder in the
 * container, ticks once a second for three seconds and dismisses. A test's own call to
 * setNoAdForTests(true) makes it report no ad instead.
 */
public class SplashAD {
    private static final long SHOW_MILLIS = 3000;
    private static boolean noAd = false;

    public static void setNoAdForTests(boolean value) {
        noAd = value;
    }

    public SplashAD(Activity activity, final ViewGroup container, String appId, String posId,
                    final SplashADListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (noAd) {
            handler.post(() -> listener.onNoAD(new AdError(5004, "no ad")));
            return;
        }
        TextView placeholder = new TextView(activity);
        placeholder.setText("AD " + posId);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0, 90, 160));
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setOnClickListener(v -> listener.onADClicked());
        container.addView(placeholder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADPresent();
        for (long left = SHOW_MILLIS; left > 0; left -= 1000) {
            final long tick = left;
            handler.postDelayed(() -> listener.onADTick(tick), SHOW_MILLIS - left);
        }
        handler.postDelayed(() -> {
            container.removeView(placeholder);
            listener.onADDismissed();
        }, SHOW_MILLIS);
    }
}
