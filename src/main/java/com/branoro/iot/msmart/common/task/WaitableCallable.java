package com.branoro.iot.msmart.common.task;

import java.util.concurrent.Callable;

/**
 * A call that waits for something to happen; release ends the wait early.
 */
public interface WaitableCallable extends Callable<Object> {

    void release();
}
