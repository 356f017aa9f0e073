package com.minetro.player.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Draws the video on a TextureView, which can also be rotated.
 */
public class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
    private final List<RenderCallback> callbacks = new ArrayList<RenderCallback>();
    /**
     * One holder is shared by all events. It binds whatever surface texture the view has at the
     * time of the call.
     */
    private final RenderHolder holder = new RenderHolder() {
        @Override
        public RenderView getRenderView() {
            return TextureRenderView.this;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            // Without a texture there is nothing to bind, and the player is left as it was.
            if (getSurfaceTexture() != null) {
                // Each bind wraps the texture in a new Surface.
                mp.setSurface(new Surface(getSurfaceTexture()));
            }
        }
    };
    private int videoWidth;
    private int videoHeight;
    private int aspectRatio;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public RenderHolder getSurfaceHolder() {
        return holder;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean hasFixedSize() {
        // False because the texture's buffer follows the view size, so only the layout changes.
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
    }

    @Override
    public void setVideoRotation(int degree) {
        // Rotates the view about its centre. Measure does not swap width and height for 90 or 270
        // degrees.
        setRotation(degree);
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

    @Override
    public void addRenderCallback(RenderCallback callback) {
        callbacks.add(callback);
        if (getSurfaceTexture() != null) {
            // A callback added once the texture is ready is told at once, with the view's current
            // size.
            callback.onSurfaceCreated(holder, getWidth(), getHeight());
        }
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Walks a copy, so callbacks may change the list while it is walked.
        for (RenderCallback callback : new ArrayList<RenderCallback>(callbacks)) {
            callback.onSurfaceCreated(holder, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        for (RenderCallback callback : new ArrayList<RenderCallback>(callbacks)) {
            // A TextureView gives no pixel format, so 0 is passed.
            callback.onSurfaceChanged(holder, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        for (RenderCallback callback : new ArrayList<RenderCallback>(callbacks)) {
            callback.onSurfaceDestroyed(holder);
        }
        // True lets the TextureView release the SurfaceTexture, so it must not be used after this
        // call.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
