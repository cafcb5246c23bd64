/*
 * Wraps an organization user as a selectable entry. The uid alone drives identity, hashing and
 * avatar, and the name falls back to the uid when the user has no name. The compact factories
 * build placeholder users from a uid plus an app key.
 */
package com.drarezo.contacts.choose.item;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.muc.api.MucSdk;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.OrgUtils;

/**
 * 用户选择项
 */
public class UserSelectedItem implements SelectedItem {
    public static final long serialVersionUID = -5243430486902130680L;
    public OrganizationUser user;

    public UserSelectedItem(OrganizationUser user) {
        this.user = user;
    }

    /**
     * Builds a placeholder user holding only the uid and the SDK's current app key.
     */
    public static UserSelectedItem compact(String uid) {
        OrganizationUser user = new OrganizationUser();
        user.setUid(uid);
        user.setAppkey(MucSdk.appKey());
        return new UserSelectedItem(user);
    }

    @Nullable
    @Override
    public String appkey() {
        return user.getAppkey();
    }

    @Override
    public Object avatarKey() {
        return user.getUid();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SelectedItem) {
            return this.uniqueKey().equals(((SelectedItem) obj).uniqueKey());
        }
        return false;
    }

    public OrganizationUser getUser() {
        return user;
    }

    @Override
    public int getGroupType() {
        // Type 0 marks single users, shared with members and non-group sessions.
        return 0;
    }

    @Override
    public int hashCode() {
        // Hashes the unique key only, the same value that equals compares.
        return uniqueKey().hashCode();
    }

    @Override
    public boolean isUser() {
        return true;
    }


    @Override
    public String name() {
        // An empty name falls back to the uid; otherwise OrgUtils chooses the display text.
        return TextUtils.isEmpty(user.getName()) ? user.getUid() : OrgUtils.getShowName(user);
    }

    public void setUser(OrganizationUser user) {
        this.user = user;
    }

    @NonNull
    @Override
    public String uniqueKey() {
        // The app key is not part of identity, so the same uid under two app keys counts as equal.
        return user.getUid();
    }

    /**
     * Same as the one-argument factory, but with the app key given by the caller.
     */
    public static UserSelectedItem compact(String uid, String appKey) {
        OrganizationUser user = new OrganizationUser();
        user.setUid(uid);
        user.setAppkey(appKey);
        return new UserSelectedItem(user);
    }
}
