package app.chat.panel;

import com.drarezo.session.chat.ChatEnv;

/** A part of the chat screen that reaches the chat it belongs to. */
public interface ChatEnvProvider {
    ChatEnv getChatEnv();
}
