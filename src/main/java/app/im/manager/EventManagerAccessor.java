/*
 * Gives static access to the EventManager registered with MIMClient, found by class.
 */
package app.im.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.EventManager;

public final class EventManagerAccessor {
    public static EventManager getEventManager(){
        return MIMClient.getManager(EventManager.class);
    }
}
