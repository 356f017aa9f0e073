/*
 * Abstract ad base holding showing and auto-remove flags, with fetch and close hooks.
 */
package com.dalsaria.ad.type;

import android.content.Context;

public abstract class BaseAd {
    public boolean isShowing;
    public boolean isAutoRemove;

    public BaseAd() {
    }

    public BaseAd(Context context) {
    }

    abstract void getJsonFromNet();

    abstract void close();

}
