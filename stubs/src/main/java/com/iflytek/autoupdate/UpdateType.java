package com.iflytek.autoupdate;

/** Stand-in for iFlytek's update kinds (an update service, not to be had here). */
public enum UpdateType {
    NoNeed, Available
}
