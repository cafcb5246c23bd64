/*
 * Returns the SettingManager registered with MIMClient, found through getManager by its class.
 */
package app.im.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.SettingManager;

public final class SettingManagerAccessor {
    public static SettingManager getSettingManager(){
        return MIMClient.getManager(SettingManager.class);
    }
}
