/*
 * Returns the TidManager that MIMClient provides, looked up by its class object.
 */
package app.im.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.TidManager;

public final class TidManagerAccessor {
    public static TidManager getTidManager(){
        return MIMClient.getManager(TidManager.class);
    }
}
