package com.branoro.agent.common.utils;

import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** File sizes and the pruning of the agent's report files. */
public class FileUtils {

    public static boolean isDir(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    /** Bytes under path, directories counted through. */
    public static long getLength(String path) {
        return TextUtils.isEmpty(path) ? 0 : length(new File(path));
    }

    private static long length(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += length(child);
            }
        }
        return total;
    }

    public static long getFsTotalSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            StatFs statFs = new StatFs(path);
            return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Keeps the newest max files of the list: the older ones are deleted, taken out of the list and
     * returned.
     */
    public static List<File> deleteOldestFiles(List<File> files, int max) {
        if (files == null || files.size() <= max) {
            return null;
        }
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<File> overdue = new ArrayList<>(files.subList(Math.max(max, 0), files.size()));
        for (File file : overdue) {
            file.delete();
        }
        files.removeAll(overdue);
        return overdue;
    }
}
