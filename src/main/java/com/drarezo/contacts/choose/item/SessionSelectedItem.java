/*
 * Wraps a chat session as a selectable entry. A TeamInfo tag, copied from the session at
 * construction, marks a team and drives name, avatar and app key. Group status also comes from the
 * sid manager, and it decides whether the identity key is the session id or the peer uid.
 */
package com.drarezo.contacts.choose.item;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.SidType;
import com.drarezo.muc.api.MucSdk;

import app.im.manager.SidManagerAccessor;

import java.util.Locale;

public class SessionSelectedItem implements SelectedItem {
    public static final long serialVersionUID = -9125407090703291001L;
    public IMSession session;
    /**
     * Read from the session when constructed and replaceable through setTag; a TeamInfo value
     * switches the entry to team behaviour.
     */
    public Object tag;

    public SessionSelectedItem(IMSession session) {
        this.session = session;
        this.tag = session.getTag();
    }

    @Nullable
    @Override
    public String appkey() {
        if (tag instanceof TeamInfo) {
            return ((TeamInfo) tag).getApp_key();
        }
        // Without a team tag, this uses the message's own app key when the current user sent it
        // and the sender's app otherwise. It falls back to the SDK app key when there is no
        // message or the result is empty.
        String appId = null;
        if (session.getMessage() != null) {
            if (TextUtils.equals(session.getMessage().getFId(), MucSdk.uid())) {
                appId = session.getMessage().getApp_key();
            } else {
                appId = session.getMessage().getfApp();
            }
        }
        if (TextUtils.isEmpty(appId)) {
            appId = MucSdk.appKey();
        }
        return appId;
    }

    @Override
    public Object avatarKey() {
        if (tag instanceof TeamInfo) {
            return tag;
        }
        return session.getUid();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SelectedItem) {
            return this.uniqueKey().equals(((SelectedItem) obj).uniqueKey());
        }
        return false;
    }

    @Override
    public int getGroupType() {
        // Returns 2 for groups and 0 otherwise, matching the team and user item types.
        return isGroup() ? 2 : 0;
    }

    @NonNull
    public IMSession getSession() {
        return session;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public int hashCode() {
        // Uses only uniqueKey, as equals does.
        return uniqueKey().hashCode();
    }

    public boolean isGroup() {
        // The sid manager classifies the sid using the cross-domain app key for that sid plus the
        // client's app key.
        String cdAppKey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(session.getSid());
        String appKey = MIMClient.getAppKey();
        return tag instanceof TeamInfo || SidManagerAccessor.getSidManager().getType(session.getSid(), cdAppKey, appKey) == SidType.GROUPCHAT;
    }

    @Override
    public boolean isUser() {
        // Looks only at the tag, so a session the sid manager calls a group chat without a
        // TeamInfo tag reports both isUser and isGroup as true.
        return !(tag instanceof TeamInfo);
    }

    @Override
    public String name() {
        if (tag instanceof TeamInfo) {
            TeamInfo teamInfo = (TeamInfo) tag;
            return String.format(Locale.getDefault(), "%s(%d)", teamInfo.getName(), teamInfo.getMember_num());
        }
        return session.getName();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @NonNull
    @Override
    public String uniqueKey() {
        // The key depends on isGroup at call time, so equals and hashCode follow the sid manager's
        // current classification.
        if (isGroup()) {
            return session.getSid();
        }
        return session.getUid();
    }

}
