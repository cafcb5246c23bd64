/*
 * Holds one touch: its position from the MotionEvent, the screen name and the time it was built.
 * GestureCollection compares consecutive instances with isIntervalExceeded (more than 300 ms
 * apart) and isMovedBeyondThreshold (more than 100 px apart in straight-line distance) to spot
 * rapid repeated taps. It then calls collectTouchMap on the newest tap to turn it and the two taps
 * before it into JSON points.
 */
package com.networkbench.agent.impl.h.gesture;

import android.view.MotionEvent;

import androidx.annotation.VisibleForTesting;

import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.com.google.gson.JsonObject;
import com.networkbench.com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Gesture {

    public static final int TIME_THRESHOLD = 300;// ms
    public static final int DISTANCE_THRESHOLD = 100;// px
    public GestureType type;
    public float touchX;
    public float touchY;
    public String screenName;
    public boolean consumed = false;
    public long timestamp;
    /**
     * While this is GestureCollection's current gesture, gestures it drops for arriving too soon
     * are appended here; the concurrent queue allows adds from any thread.
     */
    public Queue<MotionGesture> droppedGestures = new ConcurrentLinkedQueue();


    public Gesture(GestureType type, MotionEvent motionEvent, String screenName) {
        this.type = type;
        this.touchX = motionEvent.getX();
        this.touchY = motionEvent.getY();
        // Time comes from the system clock at construction, not from the MotionEvent's event time,
        // so every interval check compares creation times.
        this.timestamp = System.currentTimeMillis();
        this.screenName = screenName;
    }

    public void setType(GestureType type) {
        this.type = type;
    }

    public String getScreenName() {
        return screenName;
    }


    public GestureType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "NBSGesture{" +
                "gestureType=" + type +
                ", gestureHappenedTime=" + timestamp +
                ", motion=[" + touchX + "," + touchY + "]" +
                '}';
    }


    public long getTimestamp() {
        return timestamp;
    }

    @VisibleForTesting
    public int getIntervalThreshold() {
        return TIME_THRESHOLD;
    }

    public boolean isMovedBeyondThreshold(Gesture anotherGesture) {

        float gestureTouchX = anotherGesture.touchX;
        float gestureTouchY = anotherGesture.touchY;

        float distance_x = Math.abs(this.touchX - gestureTouchX);
        float distance_y = Math.abs(this.touchY - gestureTouchY);
        // The distance must strictly exceed 100: points (0,0) and (60,80) are exactly 100 apart,
        // so this returns false.
        return Math.sqrt(distance_x * distance_x + distance_y * distance_y) > DISTANCE_THRESHOLD;
    }

    public boolean isIntervalExceeded(Gesture prevTouched) {
        // Strictly greater: taps 300 ms apart are not over the threshold, while taps 301 ms apart
        // are.
        return timestamp - prevTouched.timestamp > getIntervalThreshold();
    }

    public ArrayList collectTouchMap(Stack<Gesture> gestureStack, int orientationCode) {
        ArrayList touchMap = new ArrayList();
        // Pops the newer stacked tap first and then the older one, so points are added oldest
        // first and this gesture last; the stack needs at least two entries and loses both.
        Gesture g2 = gestureStack.pop();

        addTouchPoint(touchMap, gestureStack.pop(), orientationCode);
        addTouchPoint(touchMap, g2, orientationCode);
        addTouchPoint(touchMap, this, orientationCode);
        return touchMap;
    }

    private void addTouchPoint(ArrayList touchMap, Gesture gesture, int orientationCode) {
        JsonObject jsonObject = new JsonObject();
        // Each point is stamped with the agent's current time when the map is built, not with the
        // gesture's own timestamp.
        jsonObject.add("timestamp", new JsonPrimitive(AgentConfig.getInstance().getCurrentTimestamp()));
        jsonObject.add("x", new JsonPrimitive(gesture.touchX));
        jsonObject.add("y", new JsonPrimitive(gesture.touchY));
        jsonObject.add("or", new JsonPrimitive(orientationCode));
        jsonObject.add("page", new JsonPrimitive(gesture.getScreenName()));
        touchMap.add(jsonObject);
    }
}
