/*
 * Receives GestureDetector callbacks and turns them into MotionGestures for GestureCollection.
 * Only onDown and onScroll create and forward a new gesture. The other callbacks change the type,
 * consumed flag or motion events of currentGesture, which has already been forwarded by then.
 * Setting consumed marks a gesture as finished, after which MotionGesture.addMotionEvent ignores
 * further events.
 */
package com.networkbench.agent.impl.h.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.networkbench.agent.impl.harvest.ScreenNameManager;
import com.networkbench.agent.impl.util.Logger;

public class GestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
    public static final String TAG = "NBSAgent.NBSGestureDetector";

    public GestureCollection gestureCollection;
    /**
     * Stays null until the first onDown, and each callback that uses it returns early while it is
     * null.
     */
    public MotionGesture currentGesture;
    public long lastScrollTime;

    public GestureListener(GestureCollection gestureCollection) {
        this.gestureCollection = gestureCollection;
    }

    private void forwardGesture(MotionGesture gesture) {
        gestureCollection.processGesture(gesture);
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        Logger.debug(TAG, "Don't deal with onSingleTapConfirmed");
        if (currentGesture == null) return false;
        currentGesture.consumed = true;
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        Logger.debug(TAG, "onDoubleTap");
        if (currentGesture == null) return false;
        currentGesture.setType(GestureType.DOUBLE_TAP);
        return false;
    }

    /**
     * 在双击的第二下按下和抬起的时候都会触发
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        Logger.debug(TAG, "onDoubleTapEvent");
        if (currentGesture == null) return false;
        currentGesture.setType(GestureType.DOUBLE_TAP_EVENT);

        // 这里只保留down 动作，其他的丢弃
        if (currentGesture.getMotionEvents().size() < 1) {
            currentGesture.addMotionEvent(event);
        }
        return false;
    }


    @Override
    public boolean onDown(MotionEvent event) {
        Logger.debug(TAG, "onDown");

        if (currentGesture != null && !currentGesture.consumed) {
            currentGesture.consumed = true;
        }
        // A new touch always starts a new DOWN gesture, and the previous one is closed first so it
        // stops collecting events.
        currentGesture = new MotionGesture(GestureType.DOWN, event, ScreenNameManager.getCurrentScreenName(), System.currentTimeMillis());
        forwardGesture(currentGesture);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        Logger.debug(TAG, "onFling");
        if (currentGesture == null) return false;
        // The fling's end event is added before consumed is set, because addMotionEvent ignores
        // events once consumed is true.
        currentGesture.addMotionEvent(motionEvent1);
        currentGesture.consumed = true;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        Logger.debug(TAG, "onLongPress");
        if (currentGesture == null) return;
        currentGesture.consumed = true;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        Logger.debug(TAG, "onScroll");
        if (currentGesture == null) {
            return false;
        }

        long timestamp = System.currentTimeMillis();
        // Once 300 ms or more have passed since the current gesture was created, the next scroll
        // starts a new SCROLL gesture. For example, after a down at 0 ms, moves at 100 and 200 ms
        // are appended, a move at 320 ms opens a new gesture, and that gesture absorbs moves until
        // 620 ms.
        if (timestamp - currentGesture.getTimestamp() >= 300/*移动的最大时间间隔*/) {
            currentGesture.consumed = true;
            currentGesture = new MotionGesture(GestureType.SCROLL, motionEvent1, ScreenNameManager.getCurrentScreenName(), System.currentTimeMillis());
            forwardGesture(currentGesture);
        } else {
            currentGesture.addMotionEvent(motionEvent1);
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
        Logger.debug(TAG, "onShowPress");
    }


    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        Logger.debug(TAG, "onSingleTapUp");
        return false;
    }


}
