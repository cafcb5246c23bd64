/*
 * Looks up the TrafficManager in MIMClient's manager registry, using its class object as the key.
 */
package app.im.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.TrafficManager;

public final class TrafficManagerAccessor {
    public static TrafficManager getTrafficManager(){
        return MIMClient.getManager(TrafficManager.class);
    }
}
