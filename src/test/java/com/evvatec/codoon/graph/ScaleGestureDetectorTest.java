/*
 * Builds two-finger touch events by hand and sends them through a view's touch listener into the
 * graph package's ScaleGestureDetector. It checks that fingers spreading apart report a scale
 * factor above one. The listener keeps the largest factor seen, and event gives each x its own
 * pointer, with all pointers at the same y.
 */
package com.evvatec.codoon.graph;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScaleGestureDetectorTest {

    /**
     * Pointer ids run 0, 1 and so on in the order of xs, so a pointer keeps its id from one event
     * to the next.
     */
    private static MotionEvent event(long down, long time, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 400;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments are meta state 0, button state 0, x and y precision 1, then
        // device id, edge flags, source and flags all 0.
        return MotionEvent.obtain(down, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void twoFingersSpreadingApartScaleUp() {
        // A one-element array lets the anonymous listener write the result. Keeping the maximum
        // stops a smaller factor from a later step from hiding an earlier rise.
        final float[] factor = {0};
        final ScaleGestureDetector detector = new ScaleGestureDetector(RuntimeEnvironment.getApplication(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        factor[0] = Math.max(factor[0], d.getScaleFactor());
                        return true;
                    }
                });
        View view = new View(RuntimeEnvironment.getApplication());
        // The listener returns the detector's result, so the view treats the gesture as consumed
        // when the detector handles it.
        view.setOnTouchListener((v, e) -> detector.onTouchEvent(e));

        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 300));
        // Shifting 1 into the pointer-index bits marks the second pointer, at x 500, as the one
        // that went down.
        view.dispatchTouchEvent(event(t, t + 10, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 500));
        for (int step = 1; step <= 5; step++) {
            // Each step moves both fingers 40 px outward. At step 1 they sit at 260 and 540, a
            // span of 280 against the starting 200, or 1.4 times. By step 5 they sit at 100 and
            // 700.
            view.dispatchTouchEvent(event(t, t + 10 + 20 * step, MotionEvent.ACTION_MOVE, 300 - 40 * step, 500 + 40 * step));
        }
        assertTrue(factor[0] > 1);
    }
}
