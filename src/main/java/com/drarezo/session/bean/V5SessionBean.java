package com.drarezo.session.bean;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.branoro.ConnectApplication;
import com.branoro.bean.SettingBean;
import com.branoro.connect.R;
import com.branoro.serviceno.event.ServiceRecModeChangeRequestEvent;
import com.branoro.serviceno.event.ServiceSavePushEvent;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.UnreadListener;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.type.SidType;
import com.drarezo.log.MLog;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.im.manager.ChatManagerAccessor;
import app.im.manager.SessionManagerAccessor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The session list's app-wide state: the total unread count that the IM engine reports (kept
 * for the chat screen's "other unread" and shown as the launcher badge), marking every session
 * read, dropping aid sessions that no longer hold any session, and the session row of a service
 * number, which a saved push of that number ({@link ServiceSavePushEvent}) creates or moves up.
 * One instance, reached through {@link #getInstance()}; MainActivity gives it the context.
 */
public class V5SessionBean implements LifecycleObserver {
    private static volatile V5SessionBean instance;

    private Context context;
    private volatile int unReads;
    private final UnreadListener unreadListener = new UnreadListener() {
        @Override
        public void change(int unread) {
            unReads = unread;
            V5ShortcutBadger.Companion.apply(context, unread);
        }
    };

    public static V5SessionBean getInstance() {
        if (instance == null) {
            synchronized (V5SessionBean.class) {
                if (instance == null) {
                    instance = new V5SessionBean();
                }
            }
        }
        return instance;
    }

    private V5SessionBean() {
        MIMClient.listener(unreadListener);
        EventBus.getDefault().register(this);
    }

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** The unread total over all sessions, as last reported by the IM engine. */
    public int getUnReads() {
        return unReads;
    }

    /** Marks every session that has unread messages as read, on this and the user's other devices. */
    public void markReadAndNotify() throws SQLException {
        List<IMSession> sessions = SessionManagerAccessor.getSessionManager().queryAll();
        Set<String> sids = new HashSet<>();
        for (IMSession session : sessions) {
            if (session.getUnread() > 0) {
                sids.add(session.getSid());
            }
        }
        if (!sids.isEmpty()) {
            ChatManagerAccessor.getChatManager().hasMineRead(sids, ConnectApplication.getInstance().getLastName());
        }
    }

    /**
     * After a session is deleted, the group and service-number aid rows are recounted so an aid
     * with nothing left in it does not stay in the list.
     */
    public void cleanupAidSessions() {
        try {
            SessionManagerAccessor.getSessionManager().refreshAidUnreadCount(1, true).call();
            SessionManagerAccessor.getSessionManager().refreshAidUnreadCount(2, true).call();
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * The service number's session ("service_no_" and its id) shows the saved push: the number's
     * title, the push's text, its time, one more unread for a push the user did not send.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ServiceSavePushEvent event) {
        ServicePushInfo push = event.getPushInfo();
        try {
            IMSession session = IMSession.createIfNotExist(SessionManagerAccessor.getSessionManager().query("service_no_" + event.getSid()));
            session.setSid("service_no_" + event.getSid());
            session.setUid(session.getSid());
            session.setSidType(SidType.SERVICE_NO.ordinal());
            session.setName(event.getName());
            session.setIcon(event.getIcon());
            session.setShown(true);
            session.setLast(Math.max(session.getLast(), push.getPushTime().getTime()));
            Collection<ServiceMessageInfo> messages = push.getMsgCollection();
            if (ServicePushInfo.TYPE_IMG.equals(push.getPushType())) {
                session.setSubTitle(ConnectApplication.getInstance().getString(R.string.message_session_type_image));
            } else {
                session.setSubTitle(messages != null ? messages.iterator().next().getTitle() : push.getContent());
            }
            if (!push.isSend()) {
                session.setUnread(session.getUnread() + 1);
            }
            SessionManagerAccessor.getSessionManager().createOrUpdate(session);
            SessionManagerAccessor.getSessionManager().notifyChanged(session);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * A service number's receive mode, as its detail screen (or its unsubscription) asks for it, is
     * synced with the user's settings on the server; SettingBean then tells the screens.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ServiceRecModeChangeRequestEvent event) {
        SettingBean.getInstance().setSNRecMode(event.getServiceId(), event.getMode());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        context = null;
    }
}
