/*
 * Gesture kinds; the listener sets DOWN, SCROLL and double-tap types, and the collection checks
 * DOWN and FLING.
 */
package com.networkbench.agent.impl.h.gesture;

public enum GestureType {
    SINGLE_TAP_CONFIRMED,
    DOUBLE_TAP,
    DOUBLE_TAP_EVENT,
    DOWN,
    SHOW_PRESS,
    SINGLE_TAP_UP,
    SCROLL,
    LONG_PRESS,
    FLING;

    private GestureType() {
    }
}
