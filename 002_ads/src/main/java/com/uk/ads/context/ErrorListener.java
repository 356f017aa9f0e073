/*
 * Receives any Throwable that SafeTask catches while running a task.
 */
package com.uk.ads.context;

public interface ErrorListener {

    void onError(Throwable throwable);
}
