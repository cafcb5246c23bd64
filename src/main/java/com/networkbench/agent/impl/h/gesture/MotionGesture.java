/*
 * A Gesture that also keeps the ordered raw motion events that make it up, each converted to an
 * NBSMotionEvent.
 */
package com.networkbench.agent.impl.h.gesture;

import android.view.MotionEvent;

import com.networkbench.agent.impl.session.screen.NBSMotionEvent;

import java.util.LinkedList;

public class MotionGesture extends Gesture {
    public static final String TAG = "NBSAgent.NBSGestureDetector";
    public LinkedList<NBSMotionEvent> motionEvents;
    public long createdTime;

    public MotionGesture(GestureType gestureType, MotionEvent motionEvent, String screenName, long createdTime) {
        super(gestureType, motionEvent, screenName);
        motionEvents = new LinkedList<>();
        NBSMotionEvent event = new NBSMotionEvent();
        // The first event carries the gesture's creation timestamp; later events get the time they
        // are added.
        event = event.conversionMotionEvent(motionEvent, getTimestamp());
        motionEvents.add(event);
        this.createdTime = createdTime;
    }

    public void addMotionEvent(MotionEvent motionEvent) {
        // Once the listener sets consumed, the event list is frozen; null events are also skipped.
        if (consumed) return;
        if (motionEvent == null) return;
        long timestamp = System.currentTimeMillis();
        NBSMotionEvent event = new NBSMotionEvent().conversionMotionEvent(motionEvent, timestamp);
        motionEvents.add(event);
    }


    public LinkedList<NBSMotionEvent> getMotionEvents() {
        return motionEvents;
    }

    public long getCreatedTime() {
        return createdTime;
    }
}
