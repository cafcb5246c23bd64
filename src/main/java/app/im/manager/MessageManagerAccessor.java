/*
 * Looks up the MessageManager in MIMClient's manager registry, using its class as the key.
 */
package app.im.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.MessageManager;

public final class MessageManagerAccessor {
    public static MessageManager getMessageManager(){
        return MIMClient.getManager(MessageManager.class);
    }
}
