package app.filepicker.storage;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The storage roots the file picker can browse: the primary external storage, then any secondary ones. */
public class StoragePaths {

    public static List<String> getStoragePaths() {
        List<String> paths = new ArrayList<>();
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondary)) {
            for (String p : secondary.split(File.pathSeparator)) {
                File dir = new File(p);
                if (dir.isDirectory() && dir.canRead() && !paths.contains(dir.getAbsolutePath())) {
                    paths.add(dir.getAbsolutePath());
                }
            }
        }
        return paths;
    }
}
