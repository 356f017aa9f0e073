package com.minetro.download;

/**
 * What a download tells its caller: progress, completion or the error, and for the downloads
 * that can be paused or cancelled, those.
 */
public interface DownloadListener {
    /**
     * These defaults do nothing, so only onComplete and onError must be written.
     */
    default void onProgress(float progress) {
    }

    void onComplete();

    void onError(String error);

    default void onPause() {
    }

    default void onCancel() {
    }
}
