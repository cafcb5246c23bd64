package com.branoro.common.sdk;

import android.app.Activity;

/** What the application tells its libraries about the running app: the activity in front. */
public interface ICommonContext {
    Activity getCurrentActivity();
}
