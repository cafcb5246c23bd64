/*
 * Looks up the AndroidManager in the MIMClient manager registry, keyed by its class object.
 */
package app.im.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.AndroidManager;

public final class AndroidManagerAccessor {
    public static AndroidManager getAndroidManager(){
        return MIMClient.getManager(AndroidManager.class);
    }
}
