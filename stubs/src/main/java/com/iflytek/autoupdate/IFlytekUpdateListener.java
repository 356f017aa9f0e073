package com.iflytek.autoupdate;

/** Stand-in for iFlytek's update listener (an update service, not to be had here). */
public interface IFlytekUpdateListener {
    void onResult(int code, UpdateInfo info);
}
