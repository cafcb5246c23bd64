package com.drarezo.session.chat;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/** An extension entry of the chat panel: label and icon. */
class ChatExt {
    private final int nameRes;
    private final int iconRes;

    ChatExt(@StringRes int nameRes, @DrawableRes int iconRes) {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
    }

    int getNameRes() {
        return nameRes;
    }

    int getIconRes() {
        return iconRes;
    }
}
