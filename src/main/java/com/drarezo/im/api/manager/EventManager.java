package com.drarezo.im.api.manager;

import com.drarezo.im.api.events.FileEvent;
import com.drarezo.im.api.manager.EventManager;
import org.greenrobot.eventbus.EventBus;

public interface EventManager {
    void postFileEvent(FileEvent event);
    void removeEvents();
}
