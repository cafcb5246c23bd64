/*
 * Static shortcut to the LogManager instance held by MIMClient, keyed by class.
 */
package app.im.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.LogManager;

public final class LogManagerAccessor {
    public static LogManager getLogManager(){
        return MIMClient.getManager(LogManager.class);
    }
}
