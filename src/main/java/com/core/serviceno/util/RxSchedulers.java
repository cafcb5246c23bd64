package com.core.serviceno.util;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** The schedulers the service-number code runs its work on. */
public final class RxSchedulers {
    private RxSchedulers() {
    }

    /** Database and network work. */
    public static Scheduler io() {
        return Schedulers.io();
    }
}
