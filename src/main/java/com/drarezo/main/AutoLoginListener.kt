/*
 * Reconnect-button handler: starts the MUC SDK's auto login on the IO scheduler and hands each
 * result to LoginResultConsumer, which ignores it.
 */
package com.drarezo.main

import android.content.DialogInterface
import com.drarezo.muc.api.MucSdk
import io.reactivex.schedulers.Schedulers

object AutoLoginListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = doAutoLogin()

    private fun doAutoLogin() {
        val loginIfNeedAsync = MucSdk.getInstance().autoLogin()
        val finalLoginIfNeedAsync = loginIfNeedAsync
                .subscribeOn(Schedulers.io())

        finalLoginIfNeedAsync.subscribe(LoginResultConsumer)
    }
}
