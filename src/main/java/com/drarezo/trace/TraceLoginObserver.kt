/*
 * Routes the outcome of a login request to two handlers. Success and a failure with error code
 * 64005 both go to handleLoggedIn. Any other failure goes to handleOtherFailure.
 */
package com.drarezo.trace

import android.content.Context

import androidx.annotation.CallSuper

import com.drarezo.http.error.McHttpException
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.drarezo.muc.api.model.LoginInfo

abstract class TraceLoginObserver(context: Context) : McObserver<Result<LoginInfo>>(context) {
    companion object {
        const val TAG = "TraceLoginObserver"
    }

    @CallSuper
    override fun onFailed(throwable: Throwable) {
        // The as? cast gives null for any other throwable type, so the code check fails and that
        // throwable takes the else branch.
        val httpException = throwable as? McHttpException
        //已登陆
        if (httpException?.errorCode == 64005) {
            handleLoggedIn()
        } else {
            handleOtherFailure()
        }
    }

    @CallSuper
    override fun onSuccess(result: Result<LoginInfo>) {
        handleLoggedIn()
    }

    private fun handleLoggedIn() {

    }

    private fun handleOtherFailure() {

    }
}
