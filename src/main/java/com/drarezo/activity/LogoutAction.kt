/*
 * Posts a LogoutEvent on the default EventBus each time it is run.
 */
package com.drarezo.activity

import com.branoro.map.sdk.event.LogoutEvent
import io.reactivex.functions.Action
import org.greenrobot.eventbus.EventBus

class LogoutAction() : Action {
    override fun run() {
        EventBus.getDefault().post(LogoutEvent())
    }
}
