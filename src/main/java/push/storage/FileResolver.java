/*
 * Maps a Context to a file; LogFileLocator uses it to find log files.
 */
package push.storage;

import android.content.Context;

import java.io.File;

public interface FileResolver {
    public File getFile(Context context);
}
