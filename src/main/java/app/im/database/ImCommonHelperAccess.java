/*
 * Static entry points that hand out the shared ImCommonHelper instance and report
 * ImCommonHelper.isReleased() to callers.
 */
package app.im.database;

import com.drarezo.im.database.ICommonHelper;
import com.drarezo.im.database.ImCommonHelper;

public final class ImCommonHelperAccess {
    public static ICommonHelper getCommonHelper(){
        return ImCommonHelper.getInstance();
    }

    public static boolean isCommonHelperAvailable(){
        return ImCommonHelper.isReleased();
    }
}
