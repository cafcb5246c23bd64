/*
 * Returns the GroupManager that MIMClient provides, looked up by its class object.
 */
package app.im.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.GroupManager;

public final class GroupManagerAccessor {
    public static GroupManager getGroupManager(){
        return MIMClient.getManager(GroupManager.class);
    }
}
