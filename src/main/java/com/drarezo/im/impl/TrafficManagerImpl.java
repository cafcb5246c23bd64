/*
 * Lazily creates one Netty GlobalTrafficShapingHandler with a single-thread scheduler and reports
 * its cumulative byte counters. Until getHandler is first called, both counters read 0 and monitor
 * returns "".
 */
package com.drarezo.im.impl;

import com.drarezo.im.api.manager.TrafficManager;

import io.netty.handler.traffic.GlobalTrafficShapingHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 监听全局流量
 */

public class TrafficManagerImpl implements TrafficManager {

    public GlobalTrafficShapingHandler trafficHandler;
    public ScheduledExecutorService executor;

    @Override
    public long cumulativeReadBytes() {
        return trafficHandler != null ? trafficHandler.trafficCounter().cumulativeReadBytes() : 0L;
    }

    @Override
    public long cumulativeWrittenBytes() {
        return trafficHandler != null ? trafficHandler.trafficCounter().cumulativeWrittenBytes() : 0L;
    }

    @Override
    public GlobalTrafficShapingHandler getHandler() {
        if (trafficHandler == null) {
            executor = Executors.newScheduledThreadPool(1);
            // The constructor that takes only an executor and a check interval sets no read or
            // write limits, so the handler only counts traffic, sampling every 1000 ms.
            trafficHandler = new GlobalTrafficShapingHandler(executor, 1000L);
        }
        return trafficHandler;
    }

    @Override
    public String monitor() {
        return trafficHandler != null ? trafficHandler.trafficCounter().toString() : "";
    }

    @Override
    public void shutdown() {
        // Stops only the executor. The handler field stays set, so a later getHandler returns the
        // same handler instead of building a new one.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }
}
