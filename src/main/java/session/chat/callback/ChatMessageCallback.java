/*
 * Contract for one chat message action: the first method reports whether it applies to a message
 * at a list position, the second performs it.
 */
package session.chat.callback;

import com.drarezo.base.BaseActivity;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.session.chat.V5ChatCellHolder;

import com.drarezo.session.chat.ChatEnv;

public interface ChatMessageCallback {
    boolean isActionAvailable(ChatEnv env, IMMessage msg, int position);

    void onChatAction(BaseActivity activity, V5ChatCellHolder holder,
                      ChatEnv chatEnv, IMMessage msg, int position);
}
