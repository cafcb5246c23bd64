package com.branoro.iot.msmart.config3;

/**
 * State of a configuration task. A task is idle before it starts, running while it works through
 * its steps, waiting while it pauses for the caller (resume goes on), and ends stopped, complete or
 * in error.
 */
public enum ConfigState {
    STATE_IDLE,
    STATE_RUNNING,
    STATE_WAITING,
    STATE_STOPPED,
    STATE_COMPLETE,
    STATE_ERROR;

    public boolean isRunning() {
        return this == STATE_RUNNING;
    }

    public boolean isWaiting() {
        return this == STATE_WAITING;
    }

    /**
     * Running or waiting: the task has not ended, so its callbacks still act.
     */
    public boolean isActive() {
        return this == STATE_RUNNING || this == STATE_WAITING;
    }

    /**
     * A failed step is tried again only while the task still runs.
     */
    public boolean isRetryable() {
        return this == STATE_RUNNING;
    }
}
