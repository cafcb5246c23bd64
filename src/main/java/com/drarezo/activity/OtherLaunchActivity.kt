/*
 * Starts a web module from an external link, reading the module identifier and its JSON extras
 * from the link's query. onCreate first runs getExtras, which parses the query after '?', stores
 * the JSON and its "identifier" in LocationState and passes both to PluginBean. It then checks the
 * network and whether MucSdk can log in. If a tracked activity shows the app is already running,
 * openModule starts the identifier's module through WebHelper and clears LocationState; otherwise
 * an auto-login is started and the activity closes after two seconds. When login is not possible,
 * LoginActivity is opened instead.
 */
package com.drarezo.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import app.bridge.LocationState
import app.display.ActivityTracker
import com.drarezo.log.MLog
import com.drarezo.main.activity.MainActivity
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.callback.MucAuthListener
import com.drarezo.muc.api.model.LoginInfo
import com.drarezo.start.activity.LoginActivity
import com.drarezo.start.activity.SplashActivity
import com.drarezo.util.ToastUtils
import com.branoro.commonui.type.From
import com.branoro.commonui.type.UserAgentType
import com.branoro.commonui.util.WebHelper
import com.branoro.connect.R
import com.branoro.map.sdk.bean.PluginBean
import com.branoro.utils.AppUtil
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import org.json.JSONObject

/**
 * 外部 scheme 启动入口，打开 extraData 中 identifier 指定的模块
 */
@NBSInstrumented
class OtherLaunchActivity : AppCompatActivity(), MucAuthListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getExtras()
        // Registers this activity as the auth listener, bound to its lifecycle; the login
        // callbacks below do nothing.
        MucSdk.regAuthCallback(this, lifecycle)
        if (networkAvailable()) {
            if (MucSdk.canLogin()) {
                MLog.i("autoLogin McLaunchActivity------------${intent.action}")
                // openModule reads LocationState, so getExtras must already have run, which
                // onCreate ensures by calling it first.
                if (isAppAlive()) {
                    MLog.i("isAppAlive逻辑true")
                    openModule()
                    finish()
                } else {
                    MLog.i("isAppAlive逻辑false")
                    // The auto-login is started on the app pool with no result handlers, and the
                    // activity closes after 2000 ms whatever the outcome.
                    MucSdk.getInstance().autoLogin().subscribeOn(AppUtil.appPool()).subscribe()
                    Handler().postDelayed({
                        finish()
                    }, 2000L)
                }
            } else {
                // Clears activities above LoginActivity and opens it with request code 1.
                startActivityForResult(LoginActivity.intent(this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).build(), 1)
            }
        } else {
            ToastUtils.showShort(this, R.string.p_start_launch_netword_error)
            finish()
        }
    }


    override fun onStartLogin(flag: Boolean) {
        super.onStartLogin(flag)
    }

    override fun onLoginSuccess(loginInfo: LoginInfo?) {

    }

    override fun onLoginFail(throwable: Throwable?) {

    }

    override fun onLogout() {

    }

    /**
     * 获取外部自定义参数
     */
    private fun getExtras() {
        // Runs only when the launching intent carries a data URI.
        intent.data?.let {
            try {
                // Normalizes the scheme and then decodes percent escapes, so the JSON in the query
                // is readable text.
                val encodeString: String = it.normalizeScheme().toString()
                val scheme: String? = Uri.decode(encodeString)
                if (!TextUtils.isEmpty(scheme)) {
                    val start = scheme!!.indexOf("?")
                    if (start > 0) {
                        val extraDataStr = scheme.substring(start + 1)
                        var identifier: String? = null
                        var lastLocationObject: JSONObject? = null
                        if (extraDataStr.contains("extraData=")) {
                            lastLocationObject = JSONObject(extraDataStr.replace("extraData=", ""))
                            if (!lastLocationObject.has("identifier")) {
                                ToastUtils.showShort(this, "identifier不能为空")
                                finish()
                                return
                            }
                            identifier = lastLocationObject.getString("identifier")
                        }
                        // With no "extraData=" in the query, the object and identifier stay null,
                        // yet isLocationReady is still set to true.
                        LocationState.lastLocationObject = lastLocationObject
                        LocationState.lastErrorMessage = identifier
                        LocationState.isLocationReady = true
                        PluginBean.getInstance(this)
                            .setExtraByIdentifier(LocationState.lastErrorMessage, "${LocationState.lastLocationObject}")
                    }
                }
                MLog.i("scheme=$scheme")
            } catch (e: Exception) {
                MLog.e("${e.message}")
            }
        }
    }

    /**
     * Walks the tracked activities in order, and the first match decides. MainActivity or another
     * OtherLaunchActivity means alive. CcsModuleWebActivity or SplashActivity is finished and also
     * counts as alive. The result is false when none is found.
     */
    private fun isAppAlive(): Boolean {
        val allActivities = ActivityTracker.getActivities()
        allActivities.forEach {
            MLog.d("isAppAlive: ${it.javaClass.name}")
            if (it is MainActivity || it is OtherLaunchActivity) {
                return true
            } else if (it is CcsModuleWebActivity || it is SplashActivity) {
                it.finish()
                return true
            }
        }
        return false
    }

    /**
     * Returns true only when an active network exists and reports itself available. Any exception
     * gives false.
     */
    private fun networkAvailable(): Boolean {
        return try {
            val connectivityManager: ConnectivityManager? = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (connectivityManager != null) {
                val networkInfo = connectivityManager.activeNetworkInfo
                !(networkInfo == null || !networkInfo.isAvailable)
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun openModule() {
        if (!TextUtils.isEmpty(LocationState.lastErrorMessage)) {
            WebHelper.intent(this)
                .identifier(LocationState.lastErrorMessage)
                .from(From.MAIN)
                .updateCheck(true)  //是否更新离线包
                .checkAppUpdate(true)
                .showWaitView(true)  //等待view
                .userAgent(UserAgentType.AppStore) // userAgent
                .start()
        } else {
            ToastUtils.showShort(this, "identifier不能为空")
        }
        // Resets LocationState in both branches, so a later launch cannot reuse this identifier.
        LocationState.reset()
    }


    /**
     * Reports key presses to the NBS instrumentation before normal handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event)
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event)
    }

}
