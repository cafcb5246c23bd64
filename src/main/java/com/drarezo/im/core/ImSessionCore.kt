package com.drarezo.im.core

import app.im.database.ImUserHelperAccess
import app.im.manager.LogManagerAccessor
import app.im.manager.MessageManagerAccessor
import app.im.manager.SessionManagerAccessor
import app.im.manager.SidManagerAccessor
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.listener.SessionListener
import com.drarezo.im.api.listener.UnreadListener
import com.drarezo.im.api.loader.SessionLoader
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.model.IMSession
import com.drarezo.im.api.model.TeamInfo
import com.drarezo.im.api.type.MessageType
import com.drarezo.im.api.type.SidType
import com.drarezo.notification.V5NotificationHelper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the sessions in step with the messages: received messages are stored, their sessions get
 * the latest message and unread count, and the session loaders and listeners are told.
 */
class ImSessionCore private constructor() {
    private val loaders = CopyOnWriteArrayList<SessionLoader>()
    private val changed = LinkedHashSet<IMSession>()

    companion object {
        @JvmStatic
        val instance: ImSessionCore by lazy { ImSessionCore() }

        /** The same instance; created on first use. */
        @JvmStatic
        val lazyInstance: ImSessionCore
            get() = instance
    }

    fun addLoader(loader: SessionLoader) {
        if (!loaders.contains(loader)) {
            loaders.add(loader)
        }
    }

    fun removeLoader(loader: SessionLoader) {
        loaders.remove(loader)
    }

    /**
     * Read receipts and other normal notices go to [notice]; group notices to ImGroupNotice;
     * every shown message moves its session to the top and is stored (a group notice only if ImGroupNotice kept it:
     * an application's result, 11, is shown and not stored), and its session is notified.
     */
    @Synchronized
    fun handleMessages(messages: List<IMMessage>, notice: ImNormalNotice): ImSessionCore {
        val normal = ArrayList<IMMessage>()
        val shown = ArrayList<IMMessage>()
        val groupNotice = ImGroupNotice()
        for (message in messages) {
            when (message.messageType) {
                MessageType.MESSAGE_NOTIFICATION_NORMAL -> normal.add(message)
                MessageType.MESSAGE_NOTIFICATION_GROUP -> groupNotice.collectNotice(message, shown)
                else -> shown.add(message)
            }
        }
        val midSet = HashSet<String>()
        shown.forEach { midSet.add(it.mid) }
        val posted = ArrayList<IMMessage>()
        try {
            notice.handle(normal, messages, midSet, posted)
        } catch (e: Exception) {
            LogManagerAccessor.getLogManager().e(e)
        }
        val received = LinkedHashMap<String, IMSession>()
        for (message in shown) {
            try {
                if (message.messageType != MessageType.MESSAGE_NOTIFICATION_GROUP) {
                    MessageManagerAccessor.getMessageManager().createOrUpdate(message)
                }
                updateSession(message).also { received[it.sid] = it }
            } catch (e: Exception) {
                LogManagerAccessor.getLogManager().e(e)
            }
        }
        for (message in posted) {
            try {
                updateSession(message)
            } catch (e: Exception) {
                LogManagerAccessor.getLogManager().e(e)
            }
        }
        groupNotice.dispatchPending()
        // each session a message came in for is handed to the app's notifications, whose filter decides
        try {
            V5NotificationHelper.getInstance(MIMClient.getContext()).notify(received.values)
        } catch (e: Exception) {
            LogManagerAccessor.getLogManager().e(e)
        }
        return this
    }

    /** A sent message moves its session as a received one does; normal notices (typing, read) move none. */
    @Synchronized
    fun handleSent(message: IMMessage): ImSessionCore {
        if (message.messageType != MessageType.MESSAGE_NOTIFICATION_NORMAL) {
            updateSession(message)
        }
        return this
    }

    /** The session of a message now shows it; a message from someone else not read yet counts as unread. */
    fun updateSession(message: IMMessage): IMSession {
        val sid = message.sId
        val sidManager = SidManagerAccessor.getSidManager()
        val session = IMSession.createIfNotExist(SessionManagerAccessor.getSessionManager().query(sid))
        val type = sidManager.getType(sid, sidManager.getCrossDomainAppkey(sid), MIMClient.getAppKey())
        session.sid = sid
        session.sidType = type.ordinal
        if (type == SidType.CONTACT || type == SidType.FILE_TRANSFER) {
            val peer = if (message.isSender) message.toId else message.fId
            session.uid = peer
            if (!message.isSender && !message.fName.isNullOrEmpty()) {
                session.name = message.fName
            } else if (session.name.isNullOrEmpty()) {
                session.name = peer
            }
        } else {
            if (session.uid.isNullOrEmpty()) {
                session.uid = sid
                session.groupId = sid
            }
            // a group's session is named by its team record, as updateTeamSession names it on a change
            ImUserHelperAccess.getUserHelper().teamDao.queryTeam(sid)?.name?.let { session.name = it }
        }
        if (message.timestamp >= session.last) {
            session.last = message.timestamp
            session.message = message
            session.msgId = message.id
            session.msgSendState = message.msgDeliveryState
            session.putExtra("extra_message", IMMessage.getGson().toJson(message))
        }
        if (!message.isSender && message.isLocalRead == 0 && message.visible == 1) {
            session.unread = session.unread + 1
            if (message.isAtMe == 1) {
                session.isHasAt = true
            }
        }
        session.isShown = true
        SessionManagerAccessor.getSessionManager().createOrUpdate(session)
        synchronized(changed) {
            changed.add(session)
        }
        return session
    }

    /** A team's new name on its session. */
    fun updateTeamSession(info: TeamInfo): ImSessionCore {
        val session = SessionManagerAccessor.getSessionManager().query(info.team_id)
        if (session != null) {
            session.name = info.name
            SessionManagerAccessor.getSessionManager().createOrUpdate(session)
            synchronized(changed) {
                changed.add(session)
            }
        }
        return this
    }

    /** Reloads the session lists and tells session and unread listeners what changed. */
    fun notifySessionChanged(): ImSessionCore {
        val sessions: List<IMSession>
        synchronized(changed) {
            sessions = ArrayList(changed)
            changed.clear()
        }
        loaders.forEach { it.onContentChanged() }
        sessions.forEach { session ->
            ImListeners.newBuilder().type(SessionListener::class.java).sync().forEach { it.change(session) }
        }
        notifyUnreadChanged()
        return this
    }

    fun notifyUnreadChanged() {
        val unread = SessionManagerAccessor.getSessionManager().getAllUnread(0)
        ImListeners.newBuilder().type(UnreadListener::class.java).sync().forEach { it.change(unread) }
    }
}
