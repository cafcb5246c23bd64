/*
 * Maps file extensions to icon drawables and handles file names, sizes and files on disk through
 * static helpers. The two extension tables are filled once in the static block, and setIcon chains
 * getExtFromFilename, getFileIcon and ImageView.setImageResource. The disk helpers build on
 * java.io. moveFile falls back to a stream copy when a rename fails. deleteFile recurses
 * depth-first so that a folder is empty before its own delete, and both clear methods rely on it
 * to empty the app's internal and external data folders.
 */
package com.branoro.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.collection.ArrayMap;

import com.branoro.wrap.R;

import com.branoro.common.sdk.util.MideaImageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * Lookup table for getFileIcon. Every key is lowercase, so an extension must be lowercased
     * before lookup, and an unknown extension is simply absent.
     */
    public static final Map<String, Integer> fileIconMap = new ArrayMap<>();
    /**
     * Holds the same lowercase keys as fileIconMap except apk and exe, mapped to the
     * mc_file_detail_* drawables. Callers read it directly and must handle a missing key
     * themselves.
     */
    public static final Map<String, Integer> fileDetailIconMap = new ArrayMap<>();

    static {
        fileIconMap.put("txt", R.drawable.mc_file_txt);
        fileIconMap.put("log", R.drawable.mc_file_txt);

        fileIconMap.put("doc", R.drawable.mc_file_word);
        fileIconMap.put("docx", R.drawable.mc_file_word);
        fileIconMap.put("rtf", R.drawable.mc_file_word);
        fileIconMap.put("dot", R.drawable.mc_file_word);

        fileIconMap.put("xls", R.drawable.mc_file_excel);
        fileIconMap.put("xlsx", R.drawable.mc_file_excel);
        fileIconMap.put("xlt", R.drawable.mc_file_excel);

        fileIconMap.put("dps", R.drawable.mc_file_ppt);
        fileIconMap.put("ppt", R.drawable.mc_file_ppt);
        fileIconMap.put("pptx", R.drawable.mc_file_ppt);
        fileIconMap.put("pot", R.drawable.mc_file_ppt);
        fileIconMap.put("pps", R.drawable.mc_file_ppt);

        // "wps" and "wpt" reuse the word icon, and "et" and "ett" reuse the excel icon, so
        // changing a group's drawable means updating these lines too.
        fileIconMap.put("wps", R.drawable.mc_file_word);
        fileIconMap.put("wpt", R.drawable.mc_file_word);
        fileIconMap.put("et", R.drawable.mc_file_excel);
        fileIconMap.put("ett", R.drawable.mc_file_excel);

        fileIconMap.put("zip", R.drawable.mc_file_zip);
        fileIconMap.put("rar", R.drawable.mc_file_zip);
        fileIconMap.put("7z", R.drawable.mc_file_zip);
        // Lookups use only the text after the last dot. "a.tar.gz" reaches this entry as "gz",
        // while "a.tgz" finds no key and gets the unknown icon.
        fileIconMap.put("gz", R.drawable.mc_file_zip);
        fileIconMap.put("tar", R.drawable.mc_file_zip); // .tar.gz .tgz .tar
        // tar，这是原本是UNIX-linux中的打包工具，本身没有压缩的功能，它只是把文档、目录、链接等东西捆绑在一个文件里，即是打包文件。而gz则是一个压缩程序，可准确地说是一个压缩算法，可以对文件或打包文件进行不断地压缩。因此就有了.tar.gz 这种后缀的文件，简称tgz。

        fileIconMap.put("bmp", R.drawable.mc_file_img);
        fileIconMap.put("jpg", R.drawable.mc_file_img);
        fileIconMap.put("jpeg", R.drawable.mc_file_img);
        fileIconMap.put("png", R.drawable.mc_file_img);
        fileIconMap.put("gif", R.drawable.mc_file_img);

        fileIconMap.put("wmv", R.drawable.mc_file_video);
        fileIconMap.put("rm", R.drawable.mc_file_video);
        fileIconMap.put("rmvb", R.drawable.mc_file_video);
        fileIconMap.put("avi", R.drawable.mc_file_video);
        fileIconMap.put("mpg", R.drawable.mc_file_video);
        fileIconMap.put("mpeg", R.drawable.mc_file_video);
        fileIconMap.put("mp4", R.drawable.mc_file_video);
        fileIconMap.put("3gp", R.drawable.mc_file_video);
        fileIconMap.put("m4v", R.drawable.mc_file_video);
        fileIconMap.put("mkv", R.drawable.mc_file_video);
        fileIconMap.put("mov", R.drawable.mc_file_video);

        fileIconMap.put("wav", R.drawable.mc_file_music);
        fileIconMap.put("mp3", R.drawable.mc_file_music);
        fileIconMap.put("wma", R.drawable.mc_file_music);
        fileIconMap.put("mid", R.drawable.mc_file_music);
        fileIconMap.put("midi", R.drawable.mc_file_music);
        fileIconMap.put("amr", R.drawable.mc_file_music);
        fileIconMap.put("amb", R.drawable.mc_file_music);
        fileIconMap.put("aac", R.drawable.mc_file_music);
        fileIconMap.put("ogg", R.drawable.mc_file_music);
        // Here "3gpp" gets the music icon, while "3gp" above gets the video icon.
        fileIconMap.put("3gpp", R.drawable.mc_file_music);

        fileIconMap.put("psd", R.drawable.mc_file_ps);
        fileIconMap.put("ai", R.drawable.mc_file_ai);
        fileIconMap.put("pdf", R.drawable.mc_file_pdf);
        fileIconMap.put("apk", R.drawable.mc_file_apk);
        fileIconMap.put("exe", R.drawable.mc_file_exe);
        fileIconMap.put("html", R.drawable.mc_file_html);
        fileIconMap.put("htm", R.drawable.mc_file_html);

        // A new extension has to be added here as well as to fileIconMap for both icon styles to
        // know it.
        fileDetailIconMap.put("txt", R.drawable.mc_file_detail_txt);
        fileDetailIconMap.put("log", R.drawable.mc_file_detail_txt);

        fileDetailIconMap.put("doc", R.drawable.mc_file_detail_word);
        fileDetailIconMap.put("docx", R.drawable.mc_file_detail_word);
        fileDetailIconMap.put("rtf", R.drawable.mc_file_detail_word);
        fileDetailIconMap.put("dot", R.drawable.mc_file_detail_word);

        fileDetailIconMap.put("xls", R.drawable.mc_file_detail_excel);
        fileDetailIconMap.put("xlsx", R.drawable.mc_file_detail_excel);
        fileDetailIconMap.put("xlt", R.drawable.mc_file_detail_excel);

        fileDetailIconMap.put("dps", R.drawable.mc_file_detail_ppt);
        fileDetailIconMap.put("ppt", R.drawable.mc_file_detail_ppt);
        fileDetailIconMap.put("pptx", R.drawable.mc_file_detail_ppt);
        fileDetailIconMap.put("pot", R.drawable.mc_file_detail_ppt);
        fileDetailIconMap.put("pps", R.drawable.mc_file_detail_ppt);

        fileDetailIconMap.put("wps", R.drawable.mc_file_detail_word);
        fileDetailIconMap.put("wpt", R.drawable.mc_file_detail_word);
        fileDetailIconMap.put("et", R.drawable.mc_file_detail_excel);
        fileDetailIconMap.put("ett", R.drawable.mc_file_detail_excel);

        fileDetailIconMap.put("zip", R.drawable.mc_file_detail_zip);
        fileDetailIconMap.put("rar", R.drawable.mc_file_detail_zip);
        fileDetailIconMap.put("7z", R.drawable.mc_file_detail_zip);
        fileDetailIconMap.put("gz", R.drawable.mc_file_detail_zip);
        fileDetailIconMap.put("tar", R.drawable.mc_file_detail_zip); // .tar.gz .tgz .tar
        // tar，这是原本是UNIX-linux中的打包工具，本身没有压缩的功能，它只是把文档、目录、链接等东西捆绑在一个文件里，即是打包文件。而gz则是一个压缩程序，可准确地说是一个压缩算法，可以对文件或打包文件进行不断地压缩。因此就有了.tar.gz 这种后缀的文件，简称tgz。
        fileDetailIconMap.put("bmp", R.drawable.mc_file_detail_img);
        fileDetailIconMap.put("jpg", R.drawable.mc_file_detail_img);
        fileDetailIconMap.put("jpeg", R.drawable.mc_file_detail_img);
        fileDetailIconMap.put("png", R.drawable.mc_file_detail_img);
        fileDetailIconMap.put("gif", R.drawable.mc_file_detail_img);

        fileDetailIconMap.put("wmv", R.drawable.mc_file_detail_video);
        fileDetailIconMap.put("rm", R.drawable.mc_file_detail_video);
        fileDetailIconMap.put("rmvb", R.drawable.mc_file_detail_video);
        fileDetailIconMap.put("avi", R.drawable.mc_file_detail_video);
        fileDetailIconMap.put("mpg", R.drawable.mc_file_detail_video);
        fileDetailIconMap.put("mpeg", R.drawable.mc_file_detail_video);
        fileDetailIconMap.put("mp4", R.drawable.mc_file_detail_video);
        fileDetailIconMap.put("3gp", R.drawable.mc_file_detail_video);
        fileDetailIconMap.put("m4v", R.drawable.mc_file_detail_video);
        fileDetailIconMap.put("mkv", R.drawable.mc_file_detail_video);
        fileDetailIconMap.put("mov", R.drawable.mc_file_detail_video);

        fileDetailIconMap.put("wav", R.drawable.mc_file_detail_music);
        fileDetailIconMap.put("mp3", R.drawable.mc_file_detail_music);
        fileDetailIconMap.put("wma", R.drawable.mc_file_detail_music);
        fileDetailIconMap.put("mid", R.drawable.mc_file_detail_music);
        fileDetailIconMap.put("midi", R.drawable.mc_file_detail_music);
        fileDetailIconMap.put("amr", R.drawable.mc_file_detail_music);
        fileDetailIconMap.put("amb", R.drawable.mc_file_detail_music);
        fileDetailIconMap.put("aac", R.drawable.mc_file_detail_music);
        fileDetailIconMap.put("ogg", R.drawable.mc_file_detail_music);
        fileDetailIconMap.put("3gpp", R.drawable.mc_file_detail_music);

        fileDetailIconMap.put("psd", R.drawable.mc_file_detail_ps);
        fileDetailIconMap.put("ai", R.drawable.mc_file_detail_ai);
        fileDetailIconMap.put("pdf", R.drawable.mc_file_detail_pdf);
        fileDetailIconMap.put("html", R.drawable.mc_file_detail_html);
        fileDetailIconMap.put("htm", R.drawable.mc_file_detail_html);
    }

    /**
     * Case-insensitive lookup: "PDF" is lowercased to "pdf" and found. Null, "" or an unmapped
     * value such as "tgz" falls back to mc_file_unknown.
     */
    @DrawableRes
    public static int getFileIcon(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return R.drawable.mc_file_unknown;
        }
        Integer iconRes = fileIconMap.get(ext.toLowerCase());
        return iconRes == null ? R.drawable.mc_file_unknown : iconRes;
    }

    /** Moves a file into dir under the given name; the new path, or "" when the move failed. */
    public static String moveFile(java.io.File src, String dir, String name) {
        // The mkdirs result is ignored. If the folder cannot be made, the move below fails and ""
        // is returned.
        new java.io.File(dir).mkdirs();
        String dest = new java.io.File(dir, name).getPath();
        return moveFile(src.getPath(), dest) ? dest : "";
    }

    /** Moves the file at src to dest (a rename, or a copy and delete across file systems). */
    public static boolean moveFile(String src, String dest) {
        // renameTo works only within one file system, so a copy followed by a delete covers the
        // other cases. The result is true only when the rename succeeds, or when both the copy and
        // the delete of the source succeed.
        java.io.File from = new java.io.File(src);
        java.io.File to = new java.io.File(dest);
        if (from.renameTo(to)) {
            return true;
        }
        // Opening the FileOutputStream creates or truncates dest, so an existing file there is
        // replaced. An I/O error returns false and leaves the source in place.
        try (java.io.InputStream in = new java.io.FileInputStream(from);
             java.io.OutputStream out = new java.io.FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (java.io.IOException e) {
            return false;
        }
        // When this delete fails, the copy already exists at dest but false is returned.
        return from.delete();
    }

    /**
     * Returns the text after the last dot with its case kept. "Report.PDF" gives "PDF" and "file."
     * gives "". A name with no dot, null or "" gives "". When a path is passed, a dot in a folder
     * name counts: "/x.y/file" gives "y/file".
     */
    public static String getExtFromFilename(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }

        int dot = filename.lastIndexOf('.');
        if (dot != -1) {
            return filename.substring(dot + 1, filename.length());
        }
        return "";
    }

    /**
     * "/sdcard/a.txt" gives "a.txt". A path without a separator gives "" rather than itself, and
     * null throws NullPointerException.
     */
    public static String getFileNameFromPath(String path) {
        String filename = "";
        int pos = path.lastIndexOf(File.separator);
        if (pos != -1) {
            filename = path.substring(pos + 1, path.length());
        }
        return filename;
    }

    /**
     * "a.b.c" gives "a.b". A name without a dot gives "", unlike getFileNameNoEx, which returns
     * the name unchanged.
     */
    public static String getNameFromFilename(String filename) {
        String filenamews = "";
        int dot = filename.lastIndexOf('.');
        if (dot != -1) {
            filenamews = filename.substring(0, dot);
        }
        return filenamews;
    }

    /**
     * The unit is chosen by thresholds of 1024, 1024² and 1024³, and "#.00" always prints two
     * decimals. 512 gives "512.00B" and 1536 gives 1536/1024 = 1.5, "1.50K". Zero returns "0" with
     * no unit.
     */
    public static String formatFileSize(long size) {
        if (size == 0) {
            return "0";
        }
        // DecimalFormat built this way takes the default locale's symbols, so the separator may
        // print as a comma.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * "a.tar.gz" gives "a.tar" and ".nomedia" gives "". A dotless name, null or "" is returned
     * unchanged.
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * "a.tar.gz" gives "gz". With no dot, or with the dot last as in "file.", the whole input is
     * returned instead of "", and null stays null.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    public static final String[] videoExtensions = {"mp4", "avi", "rmvb", "rm", "3gp", "flash"};

    /**
     * Matches a name ending in one of these suffixes, or in one followed by ".download" such as
     * "clip.mp4.download". endsWith is case-sensitive, so "CLIP.MP4" does not match, and a null
     * name throws.
     */
    public static boolean isVideoFile(String filename) {
        for (int i = 0; i < videoExtensions.length; i++) {
            if (filename.endsWith(videoExtensions[i])
                    || filename.endsWith(videoExtensions[i] + ".download")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or dotless filename shows the unknown icon.
     */
    public static void setIcon(String filename, ImageView view) {
        String ext = getExtFromFilename(filename);
        int resId = getFileIcon(ext);
        view.setImageResource(resId);
    }

    /** Whether the file at the path is a GIF, read from its header. */
    public static boolean isGif(String path) {
        return MideaImageInfo.getImageInfo(path).type == MideaImageInfo.IMG_TYPE.GIF;
    }

    /** Copies the file at src to dest, replacing dest. */
    public static void copyFile(String src, String dest) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Whether a file or folder exists at the path. */
    public static boolean isExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Deletes a file, or a folder with everything in it; true when nothing is left at the path. */
    public static boolean deleteFile(String path) {
        // Null or "" returns false, even though nothing exists to delete.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path));
    }

    /**
     * Children are deleted first and their results are ignored. A folder that keeps a child then
     * fails its own delete, so the failure reaches the top-level result. listFiles is null for a
     * plain file, which goes straight to the delete, and a path that never existed counts as
     * success.
     */
    private static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return !file.exists() || file.delete();
    }

    /** Erases the app's own data folder (files, databases, preferences, cache), keeping lib; throws when something stays. */
    public static void clearApplicationData(android.content.Context context) throws IOException {
        // The parent of getFilesDir is taken so that folders beside files are reached too. A
        // missing parent or an unreadable listing returns quietly.
        File dataDir = context.getFilesDir().getParentFile();
        File[] children = dataDir == null ? null : dataDir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Only the child named "lib" is kept. The loop throws at the first child that stays,
            // leaving any later children untouched.
            if (!"lib".equals(child.getName()) && !deleteFile(child)) {
                throw new IOException("could not delete " + child);
            }
        }
    }

    /** Erases the app's folder on external storage (Android/data/<package>); throws when something stays. */
    public static void clearExternalApplicationData(android.content.Context context) throws IOException {
        // getExternalFilesDir(null) is null when external storage is unavailable, and each null
        // step returns quietly. Unlike the internal variant, no child is exempt.
        File files = context.getExternalFilesDir(null);
        File appDir = files == null ? null : files.getParentFile();
        File[] children = appDir == null ? null : appDir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (!deleteFile(child)) {
                throw new IOException("could not delete " + child);
            }
        }
    }

    /** The bytes of the file, or of every file under the folder; 0 when there is none. */
    public static long getAllSize(String path) {
        // A folder sums its children, so a folder holding 100- and 200-byte files gives 300. An
        // empty folder or a missing path gives 0, and a null path throws NullPointerException.
        java.io.File file = new java.io.File(path);
        java.io.File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (java.io.File child : children) {
            size += getAllSize(child.getPath());
        }
        return size;
    }

    /** The bytes of a raw resource. */
    public static byte[] openRaw(android.content.Context context, int rawId) {
        // Reads the resource in 1 KiB chunks until read returns -1. An IOException yields an empty
        // array, indistinguishable from an empty resource. An unknown id throws
        // Resources.NotFoundException, which is not caught.
        try (java.io.InputStream in = context.getResources().openRawResource(rawId)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }
}
