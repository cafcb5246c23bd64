/*
 * Fetches the SqManager from MIMClient.getManager, using its class as the key.
 */
package app.im.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.SqManager;

public final class SqManagerAccessor {
    public static SqManager getSqManager(){
        return MIMClient.getManager(SqManager.class);
    }
}
