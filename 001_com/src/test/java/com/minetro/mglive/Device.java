package com.minetro.mglive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.minetro.applib.R;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The TV box's part under Robolectric: media for every stream, the display's surface, and time.
 * A stream whose link holds "/offline/" fails as soon as it plays.
 */
public final class Device {
    private Device() {
    }

    public static void installMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Every stream lasts 600000 ms (ten minutes) and takes 200 ms to prepare, so runs
            // shorter than 200 ms don't reach the started state.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 200);
            // The cast selects String.valueOf(Object). A generic result could otherwise bind to
            // the char[] overload; a null data source gives "null" here.
            if (String.valueOf((Object) ReflectionHelpers.getField(source, "dataSource")).contains("/offline/")) {
                // The error fires 1 ms into playback, with what 1 (MEDIA_ERROR_UNKNOWN) and extra
                // 0.
                info.scheduleErrorAtOffset(1, 1, 0);
            }
            return info;
        });
    }

    /** Creates the surface of the activity's video view, as the display does. */
    public static void showSurface(Activity activity) {
        ViewGroup video = activity.findViewById(R.id.video_view);
        for (int i = 0; i < video.getChildCount(); i++) {
            if (video.getChildAt(i) instanceof SurfaceView) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) video.getChildAt(i)).getFakeSurfaceHolder();
                // Iterates over a copy because a callback may add or remove callbacks while it
                // runs.
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                    // Pixel format 0 and a 1280×720 surface are passed for every callback.
                    callback.surfaceChanged(holder, 0, 1280, 720);
                }
            }
        }
    }

    /** The view's player, its state and its stream, e.g. "AndroidMediaPlayer STARTED http://...", or null. */
    public static String stream(View videoView) {
        Object player = ReflectionHelpers.getField(videoView, "mediaPlayer");
        if (player == null) {
            return null;
        }
        ShadowMediaPlayer shadow = shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "player"));
        return player.getClass().getSimpleName() + " " + shadow.getState() + " "
                + ReflectionHelpers.getField(shadow.getDataSource(), "dataSource");
    }

    /** Lets millis of clock time pass on the main thread while the app's threads work. */
    public static void run(long millis) {
        // Time advances in 100 ms steps, so a count that isn't a multiple of 100 rounds up: 150
        // runs two steps, 200 ms.
        for (long passed = 0; passed < millis; passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The 20 ms of real sleep per step lets the app's background threads make progress
                // between looper steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the test runner still sees the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }
}
