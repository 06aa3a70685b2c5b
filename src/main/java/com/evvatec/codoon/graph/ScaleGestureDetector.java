/*
 * Thin wrapper that gives callers this class and its listener type while RealScaleGestureDetector
 * does the work. The wrapper passes itself in, so the listener receives this object.
 */
package com.evvatec.codoon.graph;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 缩放手势检测，把系统检测器的每一步交给自己的监听器
 */
public class ScaleGestureDetector {

    private final RealScaleGestureDetector realScaleGestureDetector;

    public ScaleGestureDetector(Context context, SimpleOnScaleGestureListener simpleOnScaleGestureListener) {
        realScaleGestureDetector = new RealScaleGestureDetector(context, this, simpleOnScaleGestureListener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return realScaleGestureDetector.onTouchEvent(event);
    }

    public float getScaleFactor() {
        return realScaleGestureDetector.getScaleFactor();
    }

    public static class SimpleOnScaleGestureListener {
        public boolean onScale(ScaleGestureDetector detector) {
            // By default the scale step is not consumed.
            return false;
        }
    }
}
