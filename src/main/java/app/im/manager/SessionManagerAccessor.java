/*
 * Hands callers the SessionManager that MIMClient supplies, looked up by its class object.
 */
package app.im.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.SessionManager;

public final class SessionManagerAccessor {
    public static SessionManager getSessionManager(){
        return MIMClient.getManager(SessionManager.class);
    }
}
