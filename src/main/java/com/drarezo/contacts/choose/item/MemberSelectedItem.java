/*
 * Extends the user entry with a team member, whose account drives identity, hashing and avatar.
 * The organization user may be null, so naming falls back from team nickname to organization name
 * to account. Ordering first uses the user ordering, then role, then the optional alpha index.
 */
package com.drarezo.contacts.choose.item;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.im.api.model.Member;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.OrgUtils;

public class MemberSelectedItem extends UserSelectedItem {
    public static final long serialVersionUID = 8462101977949194021L;
    public Member member;
    /**
     * Optional sort key set through setAlphaIndex; when it is empty, sortId falls back to the
     * account.
     */
    public String alphaIndex;

    public MemberSelectedItem(Member member, @Nullable OrganizationUser user) {
        super(user);
        this.member = member;
    }

    @Nullable
    @Override
    public String appkey() {
        return member.getAccountApp();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SelectedItem) {
            return this.uniqueKey().equals(((SelectedItem) obj).uniqueKey());
        }
        return false;
    }

    public Member getMember() {
        return member;
    }

    @Nullable
    @Override
    public OrganizationUser getUser() {
        return user;
    }

    @Override
    public int getGroupType() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Hashes the unique key alone, matching what equals compares.
        return uniqueKey().hashCode();
    }

    @Override
    public String name() {
        // The team nickname wins unless it is empty or the literal text "null". Otherwise the
        // organization display name is used when a user was given, and failing that the raw
        // account.
        if (!TextUtils.isEmpty(member.getNick_in_team()) && !"null".equals(member.getNick_in_team())) {
            return member.getNick_in_team();
        } else if (user != null) {
            return OrgUtils.getShowName(user);
        }
        return member.getAccount();
    }

    public void setAlphaIndex(String alphaIndex) {
        this.alphaIndex = alphaIndex;
    }

    @NonNull
    @Override
    public String uniqueKey() {
        return member.getAccount();
    }

    @Override
    public String avatarKey() {
        return member.getAccount();
    }

    @Override
    public String sortId() {
        // Sort id is the alpha index if set, else the account; the role tie-break in compareTo
        // uses it last.
        return TextUtils.isEmpty(alphaIndex) ? avatarKey() : alphaIndex;
    }

    @Override
    public int compareTo(@NonNull SelectedItem selectedItem) {
        // A tie in the base ordering against a plain user item makes this member sort first (-1).
        // Against another member, a tie is broken by role and then by sortId.
        int n = super.compareTo(selectedItem);
        if (n == 0) {
            //按Role排序
            if (selectedItem instanceof UserSelectedItem && !(selectedItem instanceof MemberSelectedItem)) {
                n = -1;
            } else {
                n = member.getRole().compareTo(((MemberSelectedItem) selectedItem).member.getRole());
                if (n == 0) {
                    n = this.sortId().compareTo(selectedItem.sortId());
                }
            }
        }
        return n;
    }

}
