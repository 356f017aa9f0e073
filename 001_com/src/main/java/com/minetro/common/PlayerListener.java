package com.minetro.common;

/**
 * Player events handed from the video view to its holder.
 */
public interface PlayerListener {
    /**
     * Each call hands one player event over to the holder.
     */
    void onPrepared();

    void onInfo(int what, int extra);

    void onError(int what, int extra);

    void onComplete();
}
