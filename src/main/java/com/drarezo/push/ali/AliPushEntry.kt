/*
 * Opens as the target of a tapped push notification. It turns the notification's extra map into
 * JSON and hands it to the app's own activity for the action "<package>.push", then closes itself.
 * Every lifecycle, touch and key override wraps the inherited behaviour in NBS instrumentation
 * calls and adds nothing else.
 */
package com.drarezo.push.ali

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import com.alibaba.sdk.android.push.AndroidPopupActivity
import com.google.gson.Gson
import com.drarezo.log.MLog
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

@NBSInstrumented
class AliPushEntry : AndroidPopupActivity() {
    /**
     * Only the extras reach the app here; the title and summary are logged nowhere and not
     * forwarded.
     */
    override fun onSysNoticeOpened(title: String?, summary: String?, extMap: MutableMap<String, String>?) {
        // Gson writes a null map as the text "null", so the log line and the forwarded extra are
        // never absent.
        MLog.i("onSysNoticeOpened:${Gson().toJson(extMap)}")
        // The action is built from the running package name, so some activity must declare a
        // matching intent filter. No task flag is needed because this context is an activity.
        Intent("$packageName.push").apply {
            putExtra("extras", Gson().toJson(extMap))
            startActivity(this)
        }
        // Finishing right after the hand-off removes this popup, so it does not stay behind the
        // app screen.
        finish()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        NBSGestureInstrument.dispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        NBSAppInstrumentation.activityCreateBeginIns(this)
        super.onCreate(savedInstanceState)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        // Unlike the other lifecycle overrides, stop is reported with one call before super rather
        // than a begin and end pair.
        NBSAppInstrumentation.activityStop(this)
        super.onStop()
    }
}
