/*
 * Hands out signalling sequence numbers from an atomic counter that resets to 1 on reaching
 * Short.MAX_VALUE.
 */
package com.drarezo.im.impl;

import com.drarezo.im.api.manager.SqManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 生成信令序列号管理
 */

public class SqManagerImpl implements SqManager {
    public AtomicInteger sequenceCounter = new AtomicInteger(1);

    @Override
    public synchronized int generateSq() {
        // The reset happens before the increment, so results run 2 through 32767 and the first
        // call returns 2.
        sequenceCounter.compareAndSet(Short.MAX_VALUE, 1);
        return sequenceCounter.incrementAndGet();
    }

}
