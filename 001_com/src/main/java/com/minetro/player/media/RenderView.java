package com.minetro.player.media;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A view the video is drawn on, sized by the video size and the aspect-ratio mode of
 * PlayerSettings.
 */
public interface RenderView {
    View getView();

    boolean hasFixedSize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(RenderCallback callback);

    void removeRenderCallback(RenderCallback callback);

    interface RenderHolder {
        RenderView getRenderView();

        void bindToMediaPlayer(IMediaPlayer mp);
    }

    interface RenderCallback {
        void onSurfaceCreated(RenderHolder holder, int width, int height);

        void onSurfaceChanged(RenderHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(RenderHolder holder);
    }

    /**
     * The size {width, height} that a render of the given mode takes inside the measure specs.
     */
    static int[] measure(int aspectRatio, int videoWidth, int videoHeight, int widthSpec, int heightSpec) {
        // Only the sizes of the specs are used; their modes are ignored.
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        // Match parent, or no video size yet, takes the whole space offered.
        if (aspectRatio == 3 || videoWidth <= 0 || videoHeight <= 0) {
            return new int[]{width, height};
        }
        if (aspectRatio == 2) {
            // Wrap content only shrinks, and each side is capped on its own.
            return new int[]{Math.min(videoWidth, width), Math.min(videoHeight, height)};
        }
        // Any other mode keeps the video's own ratio.
        float ratio = aspectRatio == 4 ? 16f / 9f : aspectRatio == 5 ? 4f / 3f : (float) videoWidth / videoHeight;
        // Example: a 1920x1080 space with 4:3 is too wide, so the result is 1440x1080. A 1000x1000
        // space with 16:9 gives 1000x562.
        if (width > height * ratio) {
            return new int[]{(int) (height * ratio), height};
        }
        return new int[]{width, (int) (width / ratio)};
    }
}
