/*
 * Receives MotionGestures from GestureListener and handles each in two independent steps.
 * queueGesture rate-limits screenshots: a gesture less than 300 ms after the last accepted one is
 * parked on the current gesture's droppedGestures; otherwise it becomes currentGesture and
 * triggers a screenshot on API 26 and up. dispatchGesture runs even for dropped gestures and feeds
 * DOWN gestures into a rolling window of the last three taps. When all three taps are close in
 * time and space, it reports a rage click event with their touch map, and a FLING clears the
 * window.
 */
package com.networkbench.agent.impl.h.gesture;

import android.content.res.Configuration;
import android.os.Build;

import androidx.annotation.VisibleForTesting;

import com.networkbench.agent.impl.harvest.HarvestData;
import com.networkbench.agent.impl.session.Event;
import com.networkbench.agent.impl.session.screen.NBSScreenShotController;
import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.agent.impl.util.Logger;
import com.networkbench.com.google.gson.Gson;
import com.networkbench.com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Stack;

public class GestureCollection {
    public static final String TAG = "NBSAgent.NBSGestureCollection";

    public static final int RAGE_WINDOW = 10 * 1000;    // 10s
    public static final int MIN_GESTURE_INTERVAL = 300;  // 300ms;
    @VisibleForTesting
    public Gesture latestGesture;
    @VisibleForTesting
    public Gesture previousGesture;
    public Gesture currentGesture;

    /**
     * Set after a report, so a continuing burst of rage taps yields one event; the next tap that
     * fails the check clears it.
     */
    public boolean rageReported = false;


    @VisibleForTesting
    public Stack<Gesture> gestureStack = new Stack();
    /**
     * Timestamp of the last gesture that was not dropped. Because it starts at 0, the first
     * gesture is never dropped, so currentGesture is set before any drop needs it.
     */
    public long lastMotionTime = 0;

    public GestureCollection() {
    }


    private void reportRageClick(Gesture newTouched) {
        Event angryEvent = new Event("rage click", 3, null);
        ArrayList touchMap = newTouched.collectTouchMap(gestureStack, getOrientationCode());

        try {
            angryEvent.getAttributes().add("touchMap", new Gson().toJsonTree(touchMap, new TypeToken<ArrayList>() {
            }.getType()));
        } catch (Throwable e) {
        }
        HarvestData.getSpanDatas().addEvent(angryEvent);
        gestureStack.clear();
    }


    public void processGesture(MotionGesture gesture) {
        Logger.debug(TAG, "processGesture:" + gesture.toString());
        // Queueing runs before dispatch, so lastMotionTime and currentGesture are updated first;
        // the drop result does not stop dispatch.
        queueGesture(gesture);
        dispatchGesture(gesture);
    }

    @VisibleForTesting
    public void queueGesture(MotionGesture motionEvent) {
        if (shouldDropGesture(motionEvent)) {
            Logger.debug(TAG, "drop gesture type is:" + motionEvent.getType().name());
            currentGesture.droppedGestures.add(motionEvent);
            return;
        }
        Logger.debug(TAG, "add gesture to queue gesture type is:" + motionEvent.getType());

        currentGesture = motionEvent;
        takeScreenShot(System.currentTimeMillis(), motionEvent);
    }

    @VisibleForTesting
    public void recordGesture(Gesture currentGesture) {
        // Rage tracking runs only when AgentConfig.processType is 0; any other value leaves all
        // tracking state untouched.
        if (AgentConfig.processType != 0) {
            Logger.debug(TAG, "angry happened  isMainProcess :  not  .. ");
            return;
        }

        if (latestGesture != null && previousGesture != null) {
            if (isRageClick(currentGesture)) {
                if (!rageReported) {
                    reportRageClick(currentGesture);
                    rageReported = true;
                }
            } else {
                rageReported = false;
            }
        }
        gestureStack.add(currentGesture);
        // Only the last two taps are needed when a rage click is reported.
        while (gestureStack.size() > 2) {
            gestureStack.remove(0);
        }
        previousGesture = latestGesture;
        latestGesture = currentGesture;
    }


    @VisibleForTesting
    public boolean isRageClick(Gesture newTouched) {
        // Three taps form a rage click when each is at most 300 ms after the one before and each
        // consecutive pair is at most 100 px apart. For example, taps at 0, 250 and 500 ms at
        // (10,10), (60,10) and (60,90) are 50 and 80 px apart and qualify.
        return !newTouched.isIntervalExceeded(latestGesture)
                && !latestGesture.isIntervalExceeded(previousGesture)
                && !previousGesture.isMovedBeyondThreshold(latestGesture)
                && !latestGesture.isMovedBeyondThreshold(newTouched);
    }

    public void dispatchGesture(Gesture currentGesture) {
        if (!AgentConfig.getInstance().isGestureEnabled()) return;

        if (currentGesture.getType() == GestureType.FLING) {
            Logger.debug(TAG, "dropFlingWithDown invoke");
            // A fling forgets the last two taps, so the next rage check needs fresh DOWN taps;
            // gestureStack is left as it is.
            resetTracking();
            return;
        }

        if (!isDownGesture(currentGesture.getType())) {
            Logger.debug(TAG, "gestureType is not suit for angry hit:" + currentGesture.getType());
            return;
        }

        recordGesture(currentGesture);
    }

    private boolean isDownGesture(GestureType gestureType) {
        return GestureType.DOWN == gestureType;
    }

    private void resetTracking() {
        previousGesture = null;
        latestGesture = null;
    }


    @VisibleForTesting
    public boolean shouldDropGesture(Gesture motionEvent) {
        Logger.debug(TAG, "shouldDropGesture  gesture :" + motionEvent.getTimestamp());
        // Example: if the last accepted gesture was at 1000 ms, one at 1250 ms is dropped and 1000
        // is kept, so one at 1310 ms is accepted.
        if (motionEvent.getTimestamp() - lastMotionTime < getMinGestureInterval()) {
            Logger.debug(TAG, "shouldDropGesture  lastMotionEventTime :" + lastMotionTime);
            return true;
        }
        lastMotionTime = motionEvent.getTimestamp();
        Logger.debug(TAG, "shouldDropGesture  new :" + lastMotionTime);
        return false;
    }

    @VisibleForTesting
    public void takeScreenShot(long currentGestureTimestamp, MotionGesture motionEvent) {
        if (Build.VERSION.SDK_INT < 26) {//26->:O,28->:p,29->:Q
            Logger.debug(TAG, "os version is small 8.0, skip screen shot");
            return;
        }
        NBSScreenShotController.getShotController(NBSScreenShotController.ShotControllerType.SCREEN_SHOT_TYPE).
                doShot(currentGestureTimestamp, motionEvent, null);
    }

    /**
     * 获取当前屏幕的旋转方向：竖屏为0，其他为1
     */
    @VisibleForTesting
    public int getOrientationCode() {
        return ((AgentConfig.getInstance().getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) ? 1 : 0;
    }

    public int getMinGestureInterval() {
        return MIN_GESTURE_INTERVAL;
    }

    @VisibleForTesting
    public int getRageWindow() {
        return RAGE_WINDOW;
    }
}
