/*
 * Provides file helpers: extracting a zip into a directory and resolving the cache directory for
 * detection files. decompression() walks entries in order, creating directories for directory
 * entries and copying file entries through a 1 KB buffer. An entry whose canonical path falls
 * outside the target is skipped. An IOException ends extraction and returns false, and the input
 * stream is closed either way. getDetectDrivePath() computes its path once and keeps it in a
 * static field.
 */
package com.branoro.livedetect.common;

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

public class FileUtils {

    private static FileUtils instance;
    private static String detectDirvePath;

    private FileUtils() {
    }

    public static FileUtils getInstance() {
        if (instance == null) {
            synchronized (FileUtils.class) {
                if (instance == null)
                    instance = new FileUtils();
            }
        }
        return instance;
    }

    public boolean decompression(String zipPath, String targetPath) {
        try {
            // A missing zip file prints the trace and returns false.
            return decompression(new FileInputStream(zipPath), targetPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressWarnings("all")
    public boolean decompression(InputStream inputStream, String targetPath) {
        boolean result = true;
        try {
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            String name;
            // 目标目录的规范路径,用于拒绝解压到目录之外的条目
            String targetDir = new File(targetPath).getCanonicalPath() + File.separator;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                name = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // Directory entry names end in a separator, so dropping the last character
                    // gives the bare path.
                    name = name.substring(0, name.length() - 1);
                    File file = new File(targetPath + "/" + name);
                    // The separator is appended before the prefix test so a sibling directory
                    // whose name starts with the target's name does not match.
                    if (!(file.getCanonicalPath() + File.separator).startsWith(targetDir)) {
                        continue;
                    }
                    file.mkdirs();
                } else {
                    File file = new File(targetPath + "/" + name);
                    if (!file.getCanonicalPath().startsWith(targetDir)) {
                        continue;
                    }
                    // Parent folders are created here, so a file entry need not follow its
                    // directory entry.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    int index;
                    byte[] buffer = new byte[1024];
                    // read() returns -1 at the end of the current entry, not of the whole archive.
                    while ((index = zipInputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, index);
                        fos.flush();
                    }
                    fos.close();
                }
            }
            zipInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getDetectDrivePath(Context context) {
        // The first call's Context fixes the path; later calls return the cached value whatever
        // context they pass.
        if (detectDirvePath == null) {
            // Uses the external cache when storage is mounted, otherwise the internal cache.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                detectDirvePath = context.getExternalCacheDir().getAbsolutePath() + "/bioassay/";
            } else
                detectDirvePath = context.getCacheDir().getAbsolutePath() + "/bioassay/";
            File f = new File(detectDirvePath);
            if (!f.exists())
                f.mkdirs();
        }
        return detectDirvePath;
    }
}
