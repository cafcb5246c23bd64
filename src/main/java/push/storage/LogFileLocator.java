/*
 * Returns a file from the statically configured FileResolver, logging an error and returning null
 * when the context or resolver is absent.
 */
package push.storage;

import android.content.Context;

import sdk.push.common.util.log.Logger;

import java.io.File;

public class LogFileLocator {
    public static FileResolver fileResolver;

    public static File resolveFile(Context context){
        if (context == null){
            Logger.logError("ERROR: Context cannot be null.");
            return null;
        }
        if (fileResolver != null){
            return fileResolver.getFile(context);
        }
        Logger.logError("ERROR: XMSF not configure the instance of LogAgent.");
        return null;
    }
}
