package com.drarezo.im.api.listener;

/** Options the app gives the engine, and a sink for problems it reports. */
public interface ImOptionListener extends ImListener {
    /** Whether init may load the stored sessions ahead of the first session list. */
    boolean prepareSession();

    void report(Throwable throwable);
}
