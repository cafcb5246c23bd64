/*
 * Adapts InputEventHandler to a GestureDetector: touch events go straight to the detector, whose
 * listener callbacks do the work, and key events are ignored.
 */
package com.networkbench.agent.impl.h.gesture;

import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GestureTouchHandler implements InputEventHandler {

    public GestureDetector detector;

    public GestureTouchHandler(GestureDetector detector) {
        this.detector = detector;
    }


    @Override
    public void onTouchEvent(MotionEvent motionEvent) {
        detector.onTouchEvent(motionEvent);
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        // do nothing
    }
}
