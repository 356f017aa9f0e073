/*
 * Runnable wrapper that runs runTask and passes any Throwable to the AppContext error listener, or
 * drops it when none is set.
 */
package com.uk.ads.context;

public abstract class SafeTask implements Runnable {

    @Override
    public void run() {
        try {
            runTask();
        } catch (final Throwable e) {
            if (AppContext.getErrorListener() != null) {
                AppContext.getErrorListener().onError(e);
            }
        }
    }

    protected abstract void runTask();
}
