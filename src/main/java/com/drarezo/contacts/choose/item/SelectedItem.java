package com.drarezo.contacts.choose.item;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * One entry that can be chosen on the choose screens: a person, a department, a group, a group
 * member or a recent chat. Items are equal when their uniqueKey is.
 */
public interface SelectedItem extends Serializable, Comparable<SelectedItem> {

    /** The key the item is told apart by (uid, department id, group sid ...). */
    @NonNull
    String uniqueKey();

    /** The app the item belongs to; null for none (departments). */
    @Nullable
    default String appkey() {
        return null;
    }

    /** What the avatar is loaded from (a uid, a department key or a group). */
    Object avatarKey();

    /** The name shown for the item. */
    String name();

    /** 0 for people and single chats, 1 for departments, 2 for groups. */
    int getGroupType();

    /** Whether the item is one person; only person items say so. */
    default boolean isUser() {
        return false;
    }

    /** How many people choosing the item stands for. */
    default int count() {
        return 1;
    }

    /** The key items are sorted by within their kind. */
    default String sortId() {
        return uniqueKey();
    }

    /** Items sort by kind first (see {@link #getGroupType()}). */
    @Override
    default int compareTo(@NonNull SelectedItem other) {
        return Integer.compare(getGroupType(), other.getGroupType());
    }
}
