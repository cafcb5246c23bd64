/*
 * Returns the ChatManager that MIMClient holds, looked up by its class object.
 */
package app.im.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.ChatManager;

public final class ChatManagerAccessor {
    public static ChatManager getChatManager(){
        return MIMClient.getManager(ChatManager.class);
    }
}
