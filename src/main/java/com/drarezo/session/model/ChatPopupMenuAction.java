/*
 * One popup menu action for a chat message: suit reports whether it applies to the given session,
 * message and menu id, and action carries it out.
 */
package com.drarezo.session.model;

import com.drarezo.base.BaseActivity;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.session.chat.ChatEnv;
import com.drarezo.session.chat.V5ChatCellHolder;

public interface ChatPopupMenuAction {
    boolean suit(ChatEnv env, IMMessage message, int menuId);

    void action(BaseActivity activity, V5ChatCellHolder holder, ChatEnv env, IMMessage message, int menuId);
}
