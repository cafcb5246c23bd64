/*
 * Static shortcut to the UserManager held by MIMClient, found by its class object.
 */
package app.im.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.UserManager;

public final class UserManagerAccessor {
    public static UserManager getUserManager(){
        return MIMClient.getManager(UserManager.class);
    }
}
