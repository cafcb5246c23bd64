package com.drarezo.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Locale;

/** File helpers: existence, length, extension, MD5, copying and deleting. */
public final class FileUtils {
    public interface OnReplaceListener {
        /** Whether an existing destination file may be replaced. */
        boolean onReplace();
    }

    private FileUtils() {
    }

    private static File file(String path) {
        return path == null || path.trim().isEmpty() ? null : new File(path);
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean isFileExists(String path) {
        return isFileExists(file(path));
    }

    public static long getFileLength(File file) {
        return file != null && file.isFile() ? file.length() : -1;
    }

    public static long getFileLength(String path) {
        return getFileLength(file(path));
    }

    /** The extension after the last dot of the name ("" when there is none). */
    public static String getFileExtension(String path) {
        if (path == null || path.trim().isEmpty()) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int sep = path.lastIndexOf(File.separatorChar);
        return dot == -1 || sep >= dot ? "" : path.substring(dot + 1);
    }

    public static String getFileExtension(File file) {
        return file == null ? "" : getFileExtension(file.getPath());
    }

    /** A size in bytes as text: "512B", "1.500KB", "2.000MB", "1.000GB". */
    public static String byte2FitMemorySize(long byteNum) {
        if (byteNum < 0) {
            return "shouldn't be less than zero!";
        } else if (byteNum < 1024) {
            return String.format(Locale.getDefault(), "%.3fB", (double) byteNum);
        } else if (byteNum < 1048576) {
            return String.format(Locale.getDefault(), "%.3fKB", (double) byteNum / 1024);
        } else if (byteNum < 1073741824) {
            return String.format(Locale.getDefault(), "%.3fMB", (double) byteNum / 1048576);
        } else {
            return String.format(Locale.getDefault(), "%.3fGB", (double) byteNum / 1073741824);
        }
    }

    /** The file's MD5 in upper-case hex, or null when it cannot be read. */
    public static String getFileMD5ToString(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFileMD5ToString(String path) {
        return getFileMD5ToString(file(path));
    }

    /** Deletes a file or a folder with all it holds; true when nothing is left. */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            deleteAllInDir(file);
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return deleteFile(file(path));
    }

    /** Deletes everything inside the folder, keeping the folder. */
    public static boolean deleteAllInDir(File dir) {
        return deleteFilesInDirWithFilter(dir, f -> true);
    }

    public static boolean deleteAllInDir(String dirPath) {
        return deleteAllInDir(file(dirPath));
    }

    /** Deletes what the filter accepts inside the folder (folders with all they hold). */
    public static boolean deleteFilesInDirWithFilter(File dir, FileFilter filter) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (filter.accept(f) && !deleteFile(f)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Copies a file; an existing destination is replaced only when the listener allows it. */
    public static boolean copyFile(File src, File dest, OnReplaceListener listener) {
        if (src == null || dest == null || !src.isFile() || src.equals(dest)) {
            return false;
        }
        if (dest.exists()) {
            if (listener != null && !listener.onReplace()) {
                return true;
            }
            if (!dest.delete()) {
                return false;
            }
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(String src, String dest, OnReplaceListener listener) {
        return copyFile(file(src), file(dest), listener);
    }

    /** Sets the file's permission bits (octal mode, e.g. "604"). */
    public static boolean chmod(String mode, String path) {
        File f = file(path);
        if (f == null || !f.exists()) {
            return false;
        }
        int bits = Integer.parseInt(mode, 8);
        boolean ok = f.setReadable((bits & 0004) != 0, false) && f.setReadable((bits & 0400) != 0, true);
        ok &= f.setWritable((bits & 0002) != 0, false) && f.setWritable((bits & 0200) != 0, true);
        ok &= f.setExecutable((bits & 0001) != 0, false) && f.setExecutable((bits & 0100) != 0, true);
        return ok;
    }

    /** The file's kind by its first bytes (a zip starts with "PK\3\4"), null when unknown or unreadable. */
    public static FileType getType(String path) {
        byte[] head = new byte[4];
        try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
            if (in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4) {
                return FileType.ZIP;
            }
        } catch (java.io.IOException e) {
            return null;
        }
        return null;
    }
}
