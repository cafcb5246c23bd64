/*
 * Wraps team info as a selectable group entry. Identity and hashing use the team id, and the whole
 * TeamInfo object serves as the avatar key.
 */
package com.drarezo.contacts.choose.item;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.im.api.model.TeamInfo;

import java.util.Locale;

public class GroupSelectedItem implements SelectedItem {
    public static final long serialVersionUID = 529989016741521268L;
    public TeamInfo teamInfo;

    public GroupSelectedItem(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
    }

    @Nullable
    @Override
    public String appkey() {
        return teamInfo.getApp_key();
    }

    @Override
    public Object avatarKey() {
        // The avatar key is the TeamInfo object itself rather than an id string.
        return teamInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SelectedItem) {
            return this.uniqueKey().equals(((SelectedItem) obj).uniqueKey());
        }
        return false;
    }

    public TeamInfo getTeamInfo() {
        return teamInfo;
    }

    @Override
    public int getGroupType() {
        // Type 2 marks groups, the same value SessionSelectedItem returns for group sessions.
        return 2;
    }

    @Override
    public int hashCode() {
        return uniqueKey().hashCode();
    }


    @Override
    public String name() {
        // For example, team "Ops" with 5 members shows as "Ops(5)".
        return String.format(Locale.getDefault(), "%s(%d)", teamInfo.getName(), teamInfo.getMember_num());
    }


    @NonNull
    @Override
    public String uniqueKey() {
        return teamInfo.getTeam_id();
    }

}
