/*
 * Sets RESULT_OK with the activity's own intent, then finishes the preview activity.
 */
package com.drarezo.favorites

import android.app.Activity

class DeleteFinishTask(private val observer: DeleteObserver) : Runnable {
    override fun run() {
        observer.activity.setResult(Activity.RESULT_OK, observer.activity.intent)
        observer.activity.finish()
    }
}
