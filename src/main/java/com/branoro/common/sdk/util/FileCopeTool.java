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

    /**
     * Debug modules: copies the files a developer put under PACKAGE_PATH/debug/identifier over the
     * module's folder, so the debug page opens with them; nothing is copied when that folder is absent.
     */
    public static void copyFile(String identifier) {
        copy(new File(URL.PACKAGE_PATH, "debug" + File.separator + identifier), new File(URL.getModulePath(identifier)));
    }

    private static void copy(File from, File to) {
        File[] children = from.listFiles();
        if (children == null) {
            return;
        }
        to.mkdirs();
        for (File c : children) {
            File target = new File(to, c.getName());
            if (c.isDirectory()) {
                copy(c, target);
            } else {
                try (java.io.InputStream in = new java.io.FileInputStream(c);
                     java.io.OutputStream out = new java.io.FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } catch (java.io.IOException e) {
                    com.drarezo.log.MLog.e(e);
                }
            }
        }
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
