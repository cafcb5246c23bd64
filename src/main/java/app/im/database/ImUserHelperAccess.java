/*
 * Static entry points that return the ImSQLiteOpenHelper singleton as an IUserHelper and report
 * its isReady state.
 */
package app.im.database;

import com.drarezo.im.database.IUserHelper;
import com.drarezo.im.database.ImSQLiteOpenHelper;

public final class ImUserHelperAccess {
    public static IUserHelper getUserHelper(){
        return ImSQLiteOpenHelper.getInstance();
    }

    public static boolean isUserHelperAvailable(){
        return ImSQLiteOpenHelper.isReady();
    }
}
