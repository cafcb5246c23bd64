/*
 * No-op consumer for the auto-login result: the reconnect flow fires the login and ignores
 * whatever Result comes back.
 */
package com.drarezo.main

import com.drarezo.http.result.Result
import com.drarezo.muc.api.model.LoginInfo
import io.reactivex.functions.Consumer

object LoginResultConsumer : Consumer<Result<LoginInfo>> {
    override fun accept(result: Result<LoginInfo>?) = handleLoginResult(result)

    private fun handleLoginResult(result: Result<LoginInfo>?) {
        // 自动登录结果不做处理
    }
}
