package app.im.file.util;

/** Keys of a file's thumbnails on the file server: level 0 is the file itself. */
public final class FileKeyUtil {
    private FileKeyUtil() {
    }

    public static String thumKey(String fileKey, int level) {
        return level <= 0 || fileKey == null ? fileKey : fileKey + "@thum" + level;
    }
}
