package com.branoro.iot.msmart.common.task;

import java.util.concurrent.Callable;

/** Work that waits for a state when called; release ends the wait early. */
public interface WaitableCallable extends Callable<Object> {

    void release();
}
