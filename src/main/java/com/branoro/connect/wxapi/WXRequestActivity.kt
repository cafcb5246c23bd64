/*
 * Turns a launching intent into an outgoing WeChat request. onCreate reads the wxAction extra and
 * the fields each branch needs, builds either a payment request or an invoice-card request, sends
 * it through mWxApi and finishes at once. If the WeChat app is not installed, the activity returns
 * RESULT_CANCELED and closes without sending anything. Responses are not handled here, since
 * onResp and onReq are empty. The lifecycle, touch and key overrides report to NBS
 * instrumentation.
 */
package com.branoro.connect.wxapi

import android.app.Activity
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
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage
import com.tencent.mm.opensdk.modelpay.PayReq

import java.util.TreeMap

@NBSInstrumented
class WXRequestActivity : AbsWXEntryActivity() {
    /**
     * EXTRA_ACTION is the intent key whose value must be one of the ACTION_ constants to pick a
     * request type.
     */
    companion object {
        const val EXTRA_CALLBACK_ID = "callbackId"
        const val ACTION_PAY = "wxActionPay"
        const val ACTION_SHARE = "wxActionShare"
        const val ACTION_CARD = "wxActionCard"
        const val EXTRA_ACTION = "wxAction"
    }


    override fun getAppId(): String {
        return BuildConfigHelper.weixinAppId();
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        NBSAppInstrumentation.activityCreateBeginIns(this)
        super.onCreate(savedInstanceState)
        // This check runs before any extras are read, so nothing is sent when WeChat is missing.
        if (mWxApi.isWXAppInstalled) {
            // An action that is null or matches none of the constants runs no branch.
            when (intent.getStringExtra(EXTRA_ACTION)) {
                // Each missing payment extra becomes an empty string rather than null, so every
                // PayReq field is set to a non-null value.
                ACTION_PAY -> wxPay(intent.getStringExtra("appId") ?: "",
                        intent.getStringExtra("prepayId") ?: "",
                        intent.getStringExtra("partnerId") ?: "",
                        intent.getStringExtra("packageValue") ?: "",
                        intent.getStringExtra("nonceStr") ?: "",
                        intent.getStringExtra("timeStamp") ?: "",
                        intent.getStringExtra("sign") ?: "")
                ACTION_SHARE -> {}
                // Only api_ticket comes from the intent, and wxCard generates the remaining card
                // fields itself.
                ACTION_CARD -> wxCard(intent.getStringExtra("api_ticket") ?: "")
            }
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        // This end marker runs on every path, after a request branch or after the RESULT_CANCELED
        // finish.
        NBSAppInstrumentation.activityCreateEndIns()
    }

    /**
     * Copies the caller-supplied payment fields, including sign, into a PayReq unchanged; no
     * payment signature is computed here.
     */
    private fun wxPay(appId: String, prepayId: String, partnerId: String, packageValue: String,
                      nonceStr: String, timeStamp: String, sign: String) {
        val req = PayReq()
        req.appId = appId                   //appId
        req.prepayId = prepayId               //预支付交易会话ID
        req.partnerId = partnerId              //商户号
        req.packageValue = packageValue            //扩展字段
        req.nonceStr = nonceStr                //随机字符串
        req.timeStamp = timeStamp           //时间戳
        req.sign = sign //签名
        mWxApi.sendReq(req)
        // Finishes right after sending, so the result is not awaited in this activity.
        finish()
    }

    private fun wxCard(ticket: String) {
        val req = ChooseCardFromWXCardPackage.Req()

        req.appId = getAppId()
        // Gives seconds since the epoch as a decimal string, for example 1234567890123 ms / 1000 =
        // "1234567890". The appended empty string changes nothing.
        req.timeStamp = (System.currentTimeMillis() / 1000).toString() + ""
        req.cardType = "INVOICE" // cardType 固定为INVOICE，表示获取发票。
        req.nonceStr = getRandomStr()
        req.signType = "SHA1"
        req.canMultiSelect = "1" // 是否多选开关，1代表多选，0代表单选。
        // appId, cardType, nonceStr, timeStamp, api_ticket 这5个变量值是参与签名的数据。
        val map = TreeMap<String, String>()
        // TreeMap orders its keys by string comparison, so calculateSign receives api_ticket,
        // appId, cardType, nonceStr and timeStamp in that order, whatever order they are inserted
        // in.
        map["appId"] = req.appId
        map["cardType"] = req.cardType
        map["nonceStr"] = req.nonceStr
        map["timeStamp"] = req.timeStamp
        map["api_ticket"] = ticket // api_ticket 是获取api_ticket 接口返回的数据。
        // The nonceStr and timeStamp in the map are the same values already set on req, so the
        // signed data matches the fields that are sent. The app secret from BuildConfigHelper is
        // the second input.
        req.cardSign = calculateSign(map, BuildConfigHelper.weixinAppSecret())

        mWxApi.sendReq(req)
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
     * Empty, so results of requests sent from here are not processed by this activity.
     */
    override fun onResp(resp: BaseResp?) {
    }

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
        NBSAppInstrumentation.activityStop(this)
        super.onStop()
    }
}
