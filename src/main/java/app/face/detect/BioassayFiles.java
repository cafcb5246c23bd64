/*
 * Resolves a per-app working directory named bioassay and extracts zip archives into a given
 * directory. getCacheDir uses the external cache when external storage is mounted, otherwise the
 * internal cache, and keeps the result in a static field for every later call. unzip reads the
 * archive entries in order and checks each resolved path with checkInside before creating folders
 * or writing files. unzipFile opens a file path and hands the stream to unzip. Results are
 * reported as booleans, and exceptions are printed rather than thrown.
 */
package app.face.detect;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BioassayFiles {


    public static BioassayFiles instance;
    /**
     * Stays null until the first getCacheDir call; after that the stored path is returned and the
     * Context argument is not consulted again.
     */
    public static String cacheDir = null;

    public static String getCacheDir(Context context) {
        if (cacheDir == null) {
            boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(
                    Environment.getExternalStorageState());
            if (sdCardExist) {
                cacheDir = context.getExternalCacheDir().getAbsolutePath()
                        + "/bioassay/";
            } else {
                cacheDir = context.getCacheDir().getAbsolutePath()
                        + "/bioassay/";
            }
            // The directory is created only on the first call, when the path is computed.
            File f = new File(cacheDir);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return cacheDir;
    }

    /**
     * Lazily creates the one shared instance and checks again inside the class lock, so two
     * threads racing on the first call end up with the same object.
     */
    public static BioassayFiles getInstance() {
        if (instance == null) {
            synchronized (BioassayFiles.class) {
                if (instance == null) {
                    instance = new BioassayFiles();
                }
            }
        }
        return instance;
    }


    /**
     * Returns true only when every entry was extracted; the first IOException, including a
     * checkInside rejection, stops the loop and returns false, and entries already written stay on
     * disk. The input stream is closed in every case, so callers must not reuse it.
     */
    public boolean unzip(InputStream is, String path) {
        boolean result = true;
        try {
            ZipInputStream inZip = new ZipInputStream(is);
            ZipEntry zipEntry;
            String szName = "";

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // strip the trailing slash of the directory name
                    szName = szName.substring(0, szName.length() - 1);
                    // The folder is checked against path before mkdirs, so an entry such as
                    // "../x/" is rejected before anything is created.
                    File folder = new File(path + "/" + szName);
                    checkInside(path, folder, zipEntry);
                    folder.mkdirs();
                } else {
                    File file = new File(path + "/" + szName);
                    checkInside(path, file, zipEntry);
                    // createNewFile does not create parent folders, so a file entry whose folder
                    // was not made by an earlier directory entry throws here and ends extraction.
                    file.createNewFile();
                    // get the output stream of the file
                    FileOutputStream out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    // read (len) bytes into buffer
                    while ((len = inZip.read(buffer)) != -1) {
                        // write (len) byte from buffer at the position 0
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }
            // Closing the zip stream also closes is, so on success the close in finally acts on an
            // already closed stream.
            inZip.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            result = false;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Both sides are canonicalized, which resolves ".." and symbolic links, and both end in a
     * separator, so a sibling such as /data/out2 cannot pass as inside /data/out, while an entry
     * resolving to path itself still passes. Example: path "/c/x" with entry "../y/f" gives
     * "/c/y/f/", which does not start with "/c/x/", so IOException is thrown.
     */
    private static void checkInside(String path, File target, ZipEntry entry) throws IOException {
        String basePath = new File(path + "/").getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        String targetPath = target.getCanonicalPath() + File.separator;
        if (!targetPath.startsWith(basePath)) {
            throw new IOException("Zip entry outside of target directory: " + entry.getName());
        }
    }

    /**
     * A missing source file returns false without calling unzip; otherwise unzip's result is
     * returned unchanged.
     */
    public boolean unzipFile(String srcPath, String dstPath) {
        try {
            return unzip(new FileInputStream(srcPath), dstPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

}
