package com.drarezo.im.api.manager;

import com.drarezo.im.api.manager.TidManager;
import com.drarezo.im.model.TidInfo;
import com.drarezo.im.network.ImRequest;
import app.im.manager.ChatManagerAccessor;
import app.im.manager.LogManagerAccessor;
import java.util.concurrent.ConcurrentHashMap;

public interface TidManager {
    void add(TidInfo tid);
    void addTemp(TidInfo tid);
    void changeTemp();
    void clear();
    void receipt();
}
