/*
 * Turns an error code, message and optional ad ids into a TrackingReporter.ErrorReport and sends
 * it.
 */
package com.uk.ads.engine.report;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public final class ErrorReporter {
    public static final int INVALID_TYPE = -1;

    public static void report(@NonNull int ekcode, @NonNull String emsg, String adspaceid,String adid) {
        TrackingReporter.ErrorReport err = new TrackingReporter.ErrorReport(ekcode,emsg);
        // Null or empty ids are left unset, so the report omits those keys.
        if (!TextUtils.isEmpty(adspaceid)) {
            err.setAdSpaceId(adspaceid);
        }
        if (!TextUtils.isEmpty(adid)) {
            err.setAdId(adid);
        }
        err.send();
    }



}
