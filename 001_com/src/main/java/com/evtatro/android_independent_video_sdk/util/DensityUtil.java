package com.evtatro.android_independent_video_sdk.util;

import android.content.Context;

public class DensityUtil {
    /** Density-independent pixels to pixels, rounded. */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds: 10dp at density 1.5 gives 15px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
