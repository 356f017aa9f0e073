/*
 * SafeTask that, when run, passes null to onResult of the owner's callBack; it holds no other
 * state.
 */
package com.uk.ads.engine.adapter;

import com.uk.ads.context.SafeTask;

final class NullResultTask extends SafeTask {
    final ImageLoadOwner owner;

    private NullResultTask(ImageLoadOwner owner) {
        this.owner = owner;
    }

    @Override
    protected final void runTask() {
        owner.callBack.onResult(null);
    }
}
