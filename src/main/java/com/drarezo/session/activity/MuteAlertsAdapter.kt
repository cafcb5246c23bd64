/*
 * Provides a header row shown only while the PC client is online. Its button text says whether
 * phone alerts are muted during PC login, and tapping it opens MuteAlertsActivity through
 * MuteAlertsItemClickListener. The init block registers for online-status and cache callbacks and
 * seeds pcOnline and muteAlerts from UserManager and SettingManager. pcChange toggles the row's
 * visibility. onResult rereads the mute flag on the main thread and rebinds position 0, so the
 * button text follows the setting.
 */
package com.drarezo.session.activity

import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.listener.ImSetCacheListener
import com.drarezo.im.api.listener.OnlineStatusListener
import com.drarezo.im.api.manager.SettingManager
import com.drarezo.im.api.manager.UserManager
import com.drarezo.im.api.model.DiffCacheInfo
import com.drarezo.muc.api.MucSdk
import com.drarezo.widget.McButton
import com.branoro.adapter.HeaderAdapter
import com.branoro.connect.R

/**
 * PC端在线时显示的头部提示，点击进入消息提醒设置
 */
class MuteAlertsAdapter(lifecycle: Lifecycle) : HeaderAdapter.HeaderViewAdapter(R.layout.p_session_layout_pc_online), OnlineStatusListener, ImSetCacheListener {
    var pcOnline: Boolean = false
    private var muteAlerts: Boolean

    init {
        MIMClient.listener(this).lifecycle(lifecycle).register()
        setOnItemClickListener(MuteAlertsItemClickListener)
        val userManager = UserManager.get()
        pcOnline = userManager.isPcOnline
        setVisible(pcOnline)
        // When MucSdk.empId() is null, the row counts as unmuted without reading the setting.
        muteAlerts = MucSdk.empId() != null && SettingManager.get().isMuteAlerts
    }

    override fun bindViewHolder(holder: HeaderAdapter.HeaderViewAdapter.ViewHolder, position: Int) {
        super.bindViewHolder(holder, position)
        holder.itemView.let { itemView ->
            val button = itemView.findViewById<McButton>(R.id.button)!!
            button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(button.context, R.drawable.p_session_pc_login_icon), null, null, null)
            button.setText(if (muteAlerts) R.string.p_session_msg_notify_off_for_pc_login else R.string.p_session_msg_notify_on_for_pc_login)
        }
    }

    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    override fun onResult(event: DiffCacheInfo?) {
        // The event is not inspected; the current setting is reread. Posting to the main looper
        // keeps the muteAlerts write and notifyItemChanged on the main thread, where
        // bindViewHolder reads the flag.
        mainHandler.post {
            val newValue = SettingManager.get().isMuteAlerts
            // Rebinds only on a real change. For example, muteAlerts false and the setting now
            // true sets the flag to true and rebinds row 0, which switches the button to the "off
            // for PC login" text.
            if (muteAlerts != newValue) {
                muteAlerts = newValue
                notifyItemChanged(0)
            }
        }
    }

    override fun pcChange(isOnline: Boolean) {
        // pcOnline starts in sync with the initial visibility, so only a real change re-applies it.
        if (pcOnline != isOnline) {
            pcOnline = isOnline
            setVisible(isOnline)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun remove() {
        super<OnlineStatusListener>.remove()
    }
}
