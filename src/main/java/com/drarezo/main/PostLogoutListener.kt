/*
 * OK handler for the MUC-failure dialog that posts a LogoutEvent on the default EventBus for its
 * subscribers.
 */
package com.drarezo.main

import android.content.DialogInterface
import org.greenrobot.eventbus.EventBus

object PostLogoutListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        EventBus.getDefault().post(com.branoro.map.sdk.event.LogoutEvent())
    }
}
