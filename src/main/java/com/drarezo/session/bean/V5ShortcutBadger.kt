/*
 * Sets the launcher badge count by ROM type: outside MIUI the count is applied directly, while on
 * MIUI it is attached to a notification.
 */
package com.drarezo.session.bean

import android.app.Notification
import android.content.Context

import com.drarezo.im.api.manager.SessionManager
import com.drarezo.util.RomUtils

import java.sql.SQLException

import me.leolin.shortcutbadger.ShortcutBadger

class V5ShortcutBadger {
    companion object {
        fun apply(context: Context?, number: Int) {
            context?.apply {
                // On MIUI this call does nothing, so applyMIUI handles MIUI devices.
                if (!RomUtils.isMIUI()) ShortcutBadger.applyCount(this, number)
            }
        }

        @Throws(SQLException::class)
        fun applyMIUI(context: Context?, notification: Notification) {
            if (RomUtils.isMIUI()) {
                // The count comes from the unread query for aid 0, not from the caller, and an
                // SQLException from that query is passed on to the caller.
                ShortcutBadger.applyNotification(context, notification, SessionManager.get().queryUnreadByAid(0))
            }
        }
    }
}
