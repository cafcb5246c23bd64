/*
 * Delayed step of SendImageTerminate: sets RESULT_OK, then goToMain opens the main screen.
 */
package com.drarezo.contacts.choose.handler

import android.app.Activity

internal class SendImageTerminateRunnable(private val outer: SendImageTerminate) : Runnable {
    override fun run() {
        outer.handler.context().setResult(Activity.RESULT_OK)
        outer.handler.goToMain()
    }

}
