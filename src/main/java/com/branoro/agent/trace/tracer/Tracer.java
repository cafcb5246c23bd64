package com.branoro.agent.trace.tracer;

/** A tracer that the trace plugin starts and closes: onAlive and onDead run once per switch. */
public abstract class Tracer implements ITracer {
    private volatile boolean alive = false;

    @Override
    public synchronized void onStartTrace() {
        if (!alive) {
            alive = true;
            onAlive();
        }
    }

    @Override
    public synchronized void onCloseTrace() {
        if (alive) {
            alive = false;
            onDead();
        }
    }

    public void onAlive() {
    }

    public void onDead() {
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public void onForeground(boolean isAppForeground) {
    }
}
