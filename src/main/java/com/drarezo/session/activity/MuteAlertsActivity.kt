/*
 * Shows one switch for whether the phone still alerts while a PC session is logged in, and closes
 * itself once the PC goes offline. onCreate registers this activity as an online-status listener
 * tied to its lifecycle, seeds the switch from the inverse of SettingManager's isMuteAlerts, and
 * passes switch changes to MuteAlertsSwitchListener, which writes the inverse back. pcChange is
 * the callback that ends the screen, and remove is marked for ON_DESTROY.
 */
package com.drarezo.session.activity

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.listener.OnlineStatusListener
import com.drarezo.im.api.manager.SettingManager
import com.drarezo.widget.SettingOptionView
import com.branoro.activity.McBaseActivity
import com.branoro.connect.R

/**
 * PC登录推送消息开关
 *
 */
class MuteAlertsActivity : McBaseActivity(), OnlineStatusListener {

    override fun isSupportSwipeBack(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.p_session_activity_mute_alerts)
        MIMClient.listener(this).lifecycle(lifecycle).register()

        val settingManager = SettingManager.get()
        // 开关打开表示PC登录时手机仍然提醒
        findViewById<SettingOptionView>(R.id.option_mute_alerts)!!.setChecked(!settingManager.isMuteAlerts)
        // The checked state is set before this listener is attached, so the initial setChecked
        // does not go through MuteAlertsSwitchListener and write the setting back.
        findViewById<SettingOptionView>(R.id.option_mute_alerts)!!.setOnCheckedChangeListener(MuteAlertsSwitchListener)
        findViewById<AppCompatTextView>(R.id.pc_login)!!.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.p_session_pc_login_icon), null, null, null)
        // The navigation button shows the close text with its icons cleared, in place of an icon.
        navigationButton.setText(R.string.close)
        navigationButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun remove() {
        // The qualified super call picks OnlineStatusListener's remove.
        super<OnlineStatusListener>.remove()
    }

    override fun finish() {
        super.finish()
        // No enter animation for the screen underneath, and this one fades out, matching the
        // fade_out passed when MuteAlertsItemClickListener opens it.
        overridePendingTransition(0, android.R.anim.fade_out)
    }

    override fun pcChange(isOnline: Boolean) {
        // Only the PC going offline closes the screen; a report that it is online leaves it open.
        if (!isOnline) {
            finish()
        }
    }
}
