/*
 * Static access to the SidManager held by MIMClient, keyed by its class object.
 */
package app.im.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.SidManager;

public final class SidManagerAccessor {
    public static SidManager getSidManager(){
        return MIMClient.getManager(SidManager.class);
    }
}
