/*
 * Adapts the platform scale gesture detector so that each scale step is handed to a listener of
 * the package's own ScaleGestureDetector type, with that package detector given in place of the
 * platform one.
 */
package com.evvatec.codoon.graph;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("NewApi")
public class RealScaleGestureDetector extends android.view.ScaleGestureDetector {

    public RealScaleGestureDetector(Context context,
            final ScaleGestureDetector fakeScaleGestureDetector,
            final ScaleGestureDetector.SimpleOnScaleGestureListener fakeListener) {
        super(context, new android.view.ScaleGestureDetector.OnScaleGestureListener() {
            
            @Override
            public void onScaleEnd(android.view.ScaleGestureDetector detector) {
            }
            
            @Override
            public boolean onScaleBegin(android.view.ScaleGestureDetector detector) {
                // Returning true lets the platform detector go on tracking the gesture, so onScale
                // calls follow.
                return true;
            }
            
            @Override
            public boolean onScale(android.view.ScaleGestureDetector detector) {
                // The listener's boolean is returned as the platform's answer on whether this
                // event was handled.
                return fakeListener.onScale(fakeScaleGestureDetector);
            }
        });
    }

}
