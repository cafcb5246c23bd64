package com.branoro.common.sdk;

import android.app.Activity;

/** What the SDK parts ask of the host application beyond its Context. */
public interface ICommonContext {
    /** The screen in front, or null. */
    Activity getCurrentActivity();
}
