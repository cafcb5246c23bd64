/*
 * Resolves the FileManager through MIMClient.getManager, passing its class as the key.
 */
package app.im.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.FileManager;

public final class FileManagerAccessor {
    public static FileManager getFileManager(){
        return MIMClient.getManager(FileManager.class);
    }
}
