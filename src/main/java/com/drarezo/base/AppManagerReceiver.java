/*
 * Broadcast receiver that reads an integer action and task id from the intent extras and, for
 * action 1, passes the task id to ActivityTracker.finishByTaskId.
 */
package com.drarezo.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.display.ActivityTracker;

public class AppManagerReceiver extends BroadcastReceiver {
    public static final int ACTION_FINISH_BY_TASK_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the default for a missing or non-int extra, so it never matches
        // ACTION_FINISH_BY_TASK_ID.
        int action = intent.getIntExtra("action", -1);
        int taskId = intent.getIntExtra("taskId", -1);
        if (action == ACTION_FINISH_BY_TASK_ID) {
            // A finish request without a task id is ignored rather than passed on as -1.
            if (taskId == -1) return;
            ActivityTracker.finishByTaskId(taskId);
        }
    }

}
