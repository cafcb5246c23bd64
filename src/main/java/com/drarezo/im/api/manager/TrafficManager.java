package com.drarezo.im.api.manager;

import com.drarezo.im.api.manager.TrafficManager;
import io.netty.handler.traffic.GlobalTrafficShapingHandler;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public interface TrafficManager {
    long cumulativeReadBytes();
    long cumulativeWrittenBytes();
    GlobalTrafficShapingHandler getHandler();
    String monitor();
    void shutdown();
}
