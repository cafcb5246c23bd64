package com.branoro.common.sdk.util;

import java.io.File;

/** File helpers of the module platform (unpacked modules and their packages). */
public final class FileCopeTool {
    private FileCopeTool() {
    }

    /** Deletes a folder with everything in it. */
    public static void delAllFile(String path) {
        delete(new File(path));
    }

    public static boolean deleteFile(String path) {
        File f = new File(path);
        return !f.exists() || delete(f);
    }

    /** Whether the folder holds the named file. */
    public static boolean isFileExist(String dir, String name) {
        return new File(dir, name).isFile();
    }

    private static boolean delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        return f.delete();
    }
}
