/*
 * Callable that performs logout: it disconnects IM if IM is logged in, resets the AES private key,
 * then logs out of the MUC SDK and records the logout point when MucSdk allows login. Exceptions
 * from that last step are logged, not thrown.
 */
package com.drarezo.main

import com.drarezo.aop.AOPPoint
import com.drarezo.im.api.MIMClient
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.branoro.ConnectApplication
import com.branoro.web.finace.utils.AesPrivateKey
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import java.util.concurrent.Callable

@NBSInstrumented
object LogoutTask : Callable<String> {
    override fun call() = doLogout()

    fun doLogout(): String {
        val connectApplication = ConnectApplication.getInstance()
        if (connectApplication.isLoginIM()) {
            MIMClient.disconnect()
        }
        // 清除私钥
        AesPrivateKey.reSetKey()
        if (MucSdk.canLogin()) {
            try {
                MucSdk.getInstance().logout()
                AOPPoint.loginOut()
            } catch (error: Exception) {
                MLog.e(error)
            }
        }
        // A non-null value is returned because RxJava 2's fromCallable cannot emit null.
        return ""
    }
}
