/*
 * SafeTask that carries one Bitmap and, when run, passes it to onResult of the owner's callBack,
 * as NullResultTask does with null.
 */
package com.uk.ads.engine.adapter;

import android.graphics.Bitmap;

import com.uk.ads.context.SafeTask;

final class ResultBitmapTask extends SafeTask {
    final ImageLoadOwner owner;
    final Bitmap         bitmap;

    private ResultBitmapTask(ImageLoadOwner owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    protected final void runTask() {
        owner.callBack.onResult(bitmap);
    }
}
