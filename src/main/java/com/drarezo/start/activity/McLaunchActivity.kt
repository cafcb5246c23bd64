/*
 * Entry activity that checks the network and any incoming share, then logs in and routes the
 * launch intent. onCreate either starts MucSdk auto-login or opens LoginActivity for a result. A
 * successful login, reported to onLoginSuccess or as RESULT_OK in onActivityResult, calls
 * launch(). launch() sends a system share to ChooseActivity and a desktop shortcut to
 * DesktopShortcuts. Any other intent goes to the push path, which may fetch a message from the
 * message center and open it as a service push or fall back to MainActivity. Lifecycle and input
 * overrides wrap the platform calls with NBS instrumentation calls.
 */
package com.drarezo.start.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.drarezo.activity.CcsModuleWebActivity
import com.drarezo.contacts.choose.ChooseActivity
import com.drarezo.http.error.McHttpException
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.log.MLog
import com.drarezo.main.activity.MainActivity
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.callback.MucAuthListener
import com.drarezo.muc.api.model.LoginInfo
import com.branoro.utils.BuildConfigHelper
import com.drarezo.util.ToastUtils
import com.branoro.bean.ErrorTipBean
import com.branoro.bean.ServiceNoBean
import com.branoro.connect.R
import com.branoro.serviceno.bean.ServiceBean
import com.branoro.utils.AppUtil
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import app.display.ActivityTracker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import app.aspect.ConnectAspect
import h.f0.push.aspect.FromPushAroundClosure
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory
import shortcut.DesktopShortcuts

@NBSInstrumented
open class McLaunchActivity : AppCompatActivity(), MucAuthListener {

    /**
     * ACTION_PUSH is still accepted by fromPushBody next to "<package>.push", and REQUEST_LOGIN is
     * the request code onActivityResult matches for the login screen.
     */
    companion object {
        @Deprecated("")
        const val ACTION_PUSH = "com.branoro.out.css.push"

        @Deprecated("")
        const val REQUEST_LOGIN = 1

        /**
         * Static description of the fromPush method execution; fromPush combines it with this
         * instance to build the join point that it passes to ConnectAspect.
         */
        private val ajc_tjp_0: JoinPoint.StaticPart = Factory("McLaunchActivity.kt", McLaunchActivity::class.java)
            .makeSJP("method-execution", Factory("McLaunchActivity.kt", McLaunchActivity::class.java)
                .makeMethodSig("2", "fromPush", "com.drarezo.start.activity.McLaunchActivity", "", "", "", "boolean"), 112)

        /** The body of fromPush, which ConnectAspect's around advice replaces (it never proceeds). */
        @JvmStatic
        fun fromPush_aroundBody0(ajc_this: McLaunchActivity, joinPoint: JoinPoint): Boolean {
            return ajc_this.fromPushBody()
        }
    }

    /**
     * If a MainActivity or CcsModuleWebActivity is already tracked, this activity just finishes
     * without logging in. The auto-login stream is subscribed without handlers, so nothing here
     * reacts to its outcome.
     */
    private fun autoLogin() {
        if (!isAppAlive()) {
            MLog.i("autoLogin McLaunchActivity------------MucSdk.getInstance()\n                    .autoLogin()\n                    .subscribeOn(AppUtil.appPool())\n                    .subscribe()")
            MucSdk.getInstance().autoLogin().subscribeOn(AppUtil.appPool()).subscribe()
        } else {
            finish()
        }
    }

    /**
     * 外界分享处理
     */
    private fun checkSystemShare(): Boolean {
        // The limits are checked only when the intent has a MIME type, extras and an EXTRA_STREAM
        // entry; every other intent passes and returns true.
        intent?.let {
            it.type?.let { type ->
                intent?.extras?.let {
                    if (intent.extras!!.containsKey(Intent.EXTRA_STREAM)) {
                        val list = intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)

                        // A null or empty stream list is let through, so the launch continues.
                        if (list.isNullOrEmpty()) {
                            return true
                        }

                        // More than nine images are rejected, so 10 "image/jpeg" items show a
                        // toast and return false, which makes onCreate finish.
                        if (type.startsWith("image/") && list.size > 9) {
                            ToastUtils.showShort(this, R.string.p_start_image_share_limit_msg)
                            return false
                        }

                        // Any non-image type allows only one item, so two "application/pdf"
                        // streams return false and a single one returns true.
                        if (list.size > 1 && !type.startsWith("image/")) {
                            ToastUtils.showShort(this, R.string.p_start_multi_file_share_limit_msg)
                            return false
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * The return value is whatever ConnectAspect.onFromPush gives back for the join point and the
     * around closure built from this instance.
     */
    private fun fromPush(): Boolean {
        val joinPoint = Factory.makeJP(ajc_tjp_0, this, this)
        return ConnectAspect.getInstance().onFromPush(
            FromPushAroundClosure(arrayOf(this, joinPoint)).linkClosureAndJoinPoint(69648))
    }

    private fun fromPushBody(): Boolean {
        val intent = intent
        // A plain launch without the push action is not handled here and never finishes the
        // activity by itself.
        // the push action is "<package>.push" (AliPushEntry, the notifications); ACTION_PUSH is the older one
        if (intent.action != ACTION_PUSH && intent.action != "$packageName.push") return false

        // The branches are tried in order: a JSON "extras" string, then a serialized "msg", then a
        // "msgId" extra.
        when {
            intent.hasExtra("extras") -> {
                val temp = intent.getStringExtra("extras")
                MLog.v("McLaunch:$temp")
                if (temp.isNullOrEmpty()) {
                    toMainActivity(0)
                } else {
                    // The JSON is parsed once for each field. Missing keys give empty strings, so
                    // a payload without "msgtype" goes to MainActivity.
                    val msgId = JSONObject(temp).optString("msgid")
                    val msgType = JSONObject(temp).optString("msgtype")
                    val map = HashMap<String, String>()
                    map["messageId"] = msgId
                    when (msgType) {
                        "mpm" -> {
                            // The request runs on the io scheduler and its result is delivered on
                            // the main thread. This activity stays open until a callback finishes
                            // it.
                            ServiceBean.getInstance().snRestClient.queryFromUrl(BuildConfigHelper.baseHost() + "/mc/v5/app/messagecenter/getMessage", map)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : McObserver<Result<JsonElement>>(this) {
                                        override fun onFailed(e: Throwable) {
                                            MLog.e(e)
                                            toMainActivity(0)
                                        }

                                        // Unlike queryFromUrl, report does nothing here, so only
                                        // onFailed falls back to MainActivity.
                                        override fun report(context: Context, e: Throwable) {
                                        }

                                        override fun onSuccess(result: Result<JsonElement>) {
                                            // The response data is cast to a JsonObject, and its
                                            // "msg" member is deserialized into an IMMessage.
                                            val data = result.data as JsonObject
                                            val msg = Gson().fromJson(data.get("msg"), IMMessage::class.java)
                                            // With no main UI alive, MainActivity is started
                                            // before openServicePush is called.
                                            if (!isAppAlive()) toMainActivity(0)
                                            ServiceNoBean.openServicePush(msg)
                                            finish()
                                        }

                                    })
                        }
                        else -> toMainActivity(0)
                    }
                }
                // Returns true at once, while the "mpm" request may still be pending.
                return true
            }
            intent.hasExtra("msg") -> {
                try {
                    // A payload of the wrong type throws here; the catch below logs it and opens
                    // MainActivity.
                    val msg = intent.getSerializableExtra("msg") as IMMessage?
                    if(msg != null){
                        MLog.v(msg)
                        when (msg.messageSubType) {
                            // Only service-number messages open a service push; every other
                            // subtype opens MainActivity on tab 0.
                            MessageType.SubType.MESSAGE_SERVICE_NO -> {
                                if (!isAppAlive()) toMainActivity(0)
                                ServiceNoBean.openServicePush(msg)
                            }
                            else -> {
                                toMainActivity(0)
                            }
                        }
                    }
                } catch (e: Throwable) {
                    MLog.e(e)
                    toMainActivity(0)
                }
                // Reached after either the handled message or the caught error, so this branch
                // finishes the activity in both cases.
                finish()
            }
            else -> {
                try {
                    // This branch reads the key "msgId", unlike the "msgid" field of the JSON
                    // payload. A non-empty value starts the fetch and returns true; an empty one
                    // finishes and then returns false.
                    if (!intent.extras?.getString("msgId").isNullOrEmpty()) {
                        queryFromUrl(intent.extras!!.getString("msgId")!!)
                        return true
                    } else {
                        finish()
                    }
                } catch (e: Exception) {
                    // An exception here is only logged; the activity is neither finished nor
                    // redirected.
                    MLog.i(e.message)
                }
            }
        }
        return false
    }

    private fun fromShortcut(): Boolean {
        // Any extras containing an "identifier" key count as a shortcut launch, whatever its
        // value.
        return intent?.extras?.containsKey("identifier") == true
    }

    private fun fromSysShare(): Boolean {
        return intent?.let {
            // Any non-empty MIME type counts as a share, even with no EXTRA_STREAM, because
            // checkSystemShare has already let such intents pass.
            it.type?.length?:0 > 0
        } == true
    }

    /**
     * Returns true at the first tracked activity that is a CcsModuleWebActivity or MainActivity,
     * and logs each activity it checks before that.
     */
    fun isAppAlive(): Boolean {
        for (activity in ActivityTracker.getActivities()) {
            MLog.d("isAppAlive: ${activity.javaClass.name}")
            if (activity is CcsModuleWebActivity || activity is MainActivity) {
                return true
            }
        }
        return false
    }

    private fun launch() {
        // A share from another app goes to the chooser's system-share strategy (action 15) with
        // the shared action, type and extras; the chosen chat receives it.
        if (fromSysShare()) {
            startActivity(ChooseActivity.intent(this).action(15).build()
                    .setAction(intent.action).setType(intent.type).putExtras(intent))
            finish()
            return
        }
        // A desktop shortcut names a module (or one of the app's own shortcuts) by its identifier
        if (fromShortcut()) {
            // This activity is not finished here; what happens next is left to
            // DesktopShortcuts.handleLaunchIntent.
            DesktopShortcuts.handleLaunchIntent(this, intent)
            return
        }
        // The Boolean from fromPush is ignored; the push path finishes or redirects the activity
        // itself.
        fromPush()
    }

    private fun networkAvailable(): Boolean {
        try {
            val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A missing active network gives false, and so does any exception, which is printed.
            val info = connectivity.activeNetworkInfo
            return info != null && info.isAvailable
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Fetches one message-center entry by ID on the io scheduler and handles the result on the
     * main thread.
     */
    private fun queryFromUrl(messageId: String) {
        val map = HashMap<String, String>()
        map["messageId"] = messageId
        ServiceBean.getInstance().snRestClient.queryFromUrl(BuildConfigHelper.baseHost() + "/mc/v5/app/messagecenter/getMessage", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<Result<JsonElement>>(this) {
                    override fun onFailed(e: Throwable) {
                        MLog.e(e)
                        toMainActivity(0)
                    }

                    // Here report also opens MainActivity, so both the failure and report
                    // callbacks land on tab 0.
                    override fun report(context: Context, e: Throwable) {
                        toMainActivity(0)
                    }

                    override fun onSuccess(result: Result<JsonElement>) {
                        val data = result.data as JsonObject
                        val msg = Gson().fromJson(data.get("msg"), IMMessage::class.java)
                        // As in the "mpm" branch, MainActivity is started first when no main UI is
                        // alive, then the service push is opened and this activity finishes.
                        if (!isAppAlive()) toMainActivity(0)
                        ServiceNoBean.openServicePush(msg)
                        finish()
                    }

                })
    }

    /**
     * Every caller in this class passes 0. The tab index travels as the "tabPosition" extra, and
     * this activity finishes after starting MainActivity.
     */
    fun toMainActivity(tabPosition: Int) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("tabPosition", tabPosition)
        startActivity(intent)
        finish()
    }

    override fun onLogout() {
    }

    /**
     * Marked to run on the ON_DESTROY lifecycle event and only delegates to the inherited remove.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun remove() {
        super.remove()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only REQUEST_LOGIN is handled. RESULT_OK continues to launch(), and any other result
        // code, such as a cancel, finishes the activity.
        when (requestCode) {
            REQUEST_LOGIN -> if (resultCode == Activity.RESULT_OK) {
                launch()
            } else {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        NBSAppInstrumentation.activityCreateBeginIns(this)
        super.onCreate(savedInstanceState)
        // The auth callback is registered with this activity's lifecycle before any login is
        // started below.
        MucSdk.regAuthCallback(this, lifecycle)
        // Without a network the activity shows a toast and finishes, and no login is attempted.
        if (networkAvailable()) {
            if (checkSystemShare() ) {
                if (MucSdk.canLogin()) {
                    MLog.i("autoLogin McLaunchActivity------------" + intent.getAction());
                    autoLogin()
                } else {
                    val intent = LoginActivity.intent(this)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).build()
                    // The login screen is started with FLAG_ACTIVITY_CLEAR_TOP, and its result
                    // comes back in onActivityResult under REQUEST_LOGIN.
                    startActivityForResult(intent, REQUEST_LOGIN)
                }
            }else{
                // A rejected share finishes at once; the instrumentation end call runs before the
                // early return so the create pair still closes.
                finish()
                NBSAppInstrumentation.activityCreateEndIns()
                return
            }
        } else {
            ToastUtils.showShort(this, R.string.p_start_launch_netword_error)
            finish()
        }
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onLoginSuccess(info: LoginInfo?) {
        launch()
    }

    override fun onLoginFail(t: Throwable?) {
        // For a McHttpException the message is looked up by its error code as a string, with the
        // generic login error as the fallback.
        val errorMsg: String = if (t is McHttpException) {
            ErrorTipBean.getErrorMsg(t.errorCode.toString(),
                    getString(R.string.p_start_launch_login_error))
        } else {
            getString(R.string.p_start_launch_login_error)
        }
        // The toast uses baseContext because the activity finishes right after it.
        ToastUtils.showShort(baseContext, errorMsg)
        finish()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The touch is reported to NBS before normal dispatch, and the platform result is returned
        // unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The key code is reported to NBS, and the default key handling still decides the return
        // value.
        NBSActionInstrumentation.onKeyDownAction(keyCode)
        return super.onKeyDown(keyCode, event)
    }

    override  fun  onStart() {
        // The begin and end instrumentation calls bracket the platform onStart.
        NBSAppInstrumentation.activityStartBeginIns(this)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override  fun  onResume() {
        // The begin and end instrumentation calls bracket the platform onResume.
        NBSAppInstrumentation.activityResumeBeginIns(this)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override  fun  onStop() {
        // The stop event is reported with one call before the platform onStop, with no end call.
        NBSAppInstrumentation.activityStop(this)
        super.onStop()
    }

    override  fun  onRestart() {
        // The begin and end instrumentation calls bracket the platform onRestart.
        NBSAppInstrumentation.activityRestartBeginIns(this)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }
}
