package com.minetro.player.media;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Draws the video on a SurfaceView; its surface callbacks reach the render callbacks.
 */
public class SurfaceRenderView extends SurfaceView implements RenderView, SurfaceHolder.Callback {
    private final List<RenderCallback> callbacks = new ArrayList<RenderCallback>();
    private int videoWidth;
    private int videoHeight;
    private int aspectRatio;
    /**
     * Set from surfaceCreated until surfaceDestroyed; non-null means a surface exists now.
     */
    private SurfaceHolder createdHolder;

    public SurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean hasFixedSize() {
        // True because setVideoSize fixes the surface buffer to the video size.
        return true;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // A zero or negative size is ignored, and the last good size is kept.
        if (videoWidth > 0 && videoHeight > 0) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            // The buffer takes the video's size. The view's own size still comes from onMeasure,
            // and the buffer is scaled to it.
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
    }

    /** A SurfaceView cannot be rotated. */
    @Override
    public void setVideoRotation(int degree) {
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = RenderView.measure(aspectRatio, videoWidth, videoHeight, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    /** A callback added after the surface exists is told of it at once. */
    @Override
    public void addRenderCallback(RenderCallback callback) {
        callbacks.add(callback);
        if (createdHolder != null) {
            // Width and height are 0 here and in surfaceCreated; the real size comes with
            // surfaceChanged.
            callback.onSurfaceCreated(new Holder(createdHolder), 0, 0);
        }
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a callback added later can still be told of this surface.
        createdHolder = holder;
        // Walks a copy, so a callback may add or remove callbacks while it is called.
        for (RenderCallback callback : new ArrayList<RenderCallback>(callbacks)) {
            callback.onSurfaceCreated(new Holder(holder), 0, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        for (RenderCallback callback : new ArrayList<RenderCallback>(callbacks)) {
            callback.onSurfaceChanged(new Holder(holder), format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before the callbacks run, so a callback added from within them is not told of
        // this surface.
        createdHolder = null;
        for (RenderCallback callback : new ArrayList<RenderCallback>(callbacks)) {
            callback.onSurfaceDestroyed(new Holder(holder));
        }
    }

    /**
     * A new Holder wraps the SurfaceHolder for each event; binding hands it to the player with
     * setDisplay.
     */
    private class Holder implements RenderHolder {
        private final SurfaceHolder surfaceHolder;

        Holder(SurfaceHolder surfaceHolder) {
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public RenderView getRenderView() {
            return SurfaceRenderView.this;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            mp.setDisplay(surfaceHolder);
        }
    }
}
