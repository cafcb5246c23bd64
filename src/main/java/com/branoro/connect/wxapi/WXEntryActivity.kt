/*
 * Receives WeChat OpenSDK callbacks for the app ID from BuildConfigHelper, relays each response to
 * the rest of the app as a broadcast kept inside this package, and then closes. The lifecycle,
 * touch and key overrides report to NBS instrumentation before the superclass call, and most
 * lifecycle methods also report after it.
 */
package com.branoro.connect.wxapi

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent

import com.branoro.utils.BuildConfigHelper
import com.drarezo.wechat.wxapi.AbsWXEntryActivity
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp

@NBSInstrumented
class WXEntryActivity : AbsWXEntryActivity() {

    override fun getAppId(): String {
        return BuildConfigHelper.weixinAppId()
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The begin and end markers bracket super.onCreate, so the instrumentation times only the
        // creation work.
        NBSAppInstrumentation.activityCreateBeginIns(this)
        super.onCreate(savedInstanceState)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    /**
     * Copies the response fields into a bundle and broadcasts them under the action
     * "<package>.wxResultAction", for example "a.b.wxResultAction" for package a.b. setPackage
     * limits delivery to receivers in this app. A null response still sends the broadcast, with an
     * empty bundle.
     */
    override fun onResp(resp: BaseResp?) {
        val intent = Intent()
        intent.action = "$packageName.wxResultAction"
        intent.setPackage(packageName)
        val bundle = Bundle()
        resp?.toBundle(bundle)
        intent.putExtras(bundle)
        sendBroadcast(intent)
        // Finishes right after the broadcast, so the callback screen does not stay open once the
        // result is handed off.
        finish()
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        NBSGestureInstrument.dispatchTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode)
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Incoming requests are ignored, and only responses are relayed.
     */
    override fun onReq(req: BaseReq?) {

    }

    public override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    public override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    public override fun onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    public override fun onStop() {
        // onStop reports with a single call before super.onStop, unlike the begin and end pairs
        // used by the other lifecycle methods.
        NBSAppInstrumentation.activityStop(this)
        super.onStop()
    }
}
