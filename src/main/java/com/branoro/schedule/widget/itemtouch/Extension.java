package com.branoro.schedule.widget.itemtouch;

/**
 * A row whose swipe stops at its actions: how far it may be swiped open.
 */
public interface Extension {
    float getActionWidth();
}
