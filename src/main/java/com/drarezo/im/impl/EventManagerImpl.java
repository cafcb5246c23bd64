/*
 * Routes file events and sticky-event cleanup to the process-wide default EventBus. removeEvents
 * drops only sticky events; registered subscribers stay.
 */
package com.drarezo.im.impl;

import com.drarezo.im.api.events.FileEvent;
import com.drarezo.im.api.manager.EventManager;

import org.greenrobot.eventbus.EventBus;

public class EventManagerImpl implements EventManager {

    private void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    @Override
    public void postFileEvent(FileEvent event) {
        postEvent(event);
    }

    @Override
    public void removeEvents() {
        EventBus.getDefault().removeAllStickyEvents();
    }
}
