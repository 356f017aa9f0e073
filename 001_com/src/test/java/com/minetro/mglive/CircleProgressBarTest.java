package com.minetro.mglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evtatro.android_independent_video_sdk.custom_view.CircleProgressBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

public class CircleProgressBarTest extends AppCase {

    @Test
    public void drawsItsProgressAndText() {
        CircleProgressBar bar = new CircleProgressBar(RuntimeEnvironment.getApplication());
        // text set before the layout is still centred once the view is laid out
        bar.setText("25");
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 100, 100);
        // The sweep is 3.6° per unit of progress: 25 gives 90° and 75 gives 270°. The arc starts
        // at -90°, the top of the circle.
        bar.setProgress(25);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        ShadowCanvas.ArcPaintHistoryEvent arc = shadowOf(canvas).getDrawnArc(0);
        assertEquals(-90f, arc.startAngle, 0.01f);
        assertEquals(90f, arc.sweepAngle, 0.01f);
        assertEquals("25", shadowOf(canvas).getDrawnTextEvent(0).text);
        // The text baseline sits at or below the vertical centre of the 100 px view, even though
        // setText ran before layout.
        assertTrue(shadowOf(canvas).getDrawnTextEvent(0).y >= 50);

        // Reversing keeps a positive sweep, 270° for 75.
        bar.setReverse(true);
        bar.setProgress(75);
        canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        assertEquals(270f, shadowOf(canvas).getDrawnArc(0).sweepAngle, 0.01f);
    }
}
