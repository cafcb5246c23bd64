/*
 * Extracts zip archives into a directory and packs a file or folder tree into a zip. Both
 * unZipFile overloads open a ZipFile, walk its entries and hand each one to unzipEntry, closing
 * the archive in a finally block even when an entry fails. unzipEntry checks that the entry's
 * canonical target stays under the output directory, creates missing folders through createDir,
 * then streams the bytes to disk. zipFile opens one ZipOutputStream, and addToZip recurses
 * depth-first, writing one entry per regular file under a '/'-joined relative name.
 */
package com.branoro.common.sdk.util;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * Returns without change if the path exists at all, even as a regular file; otherwise mkdirs
     * creates any missing parents, and a false result becomes an unchecked RuntimeException.
     */
    public static void createDir(File dir) {
        if (dir.exists()) {
            return;
        }

        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    public static void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException {
        // reject entries that would resolve outside the output directory
        String rootPath = new File(outputDir, ".").getCanonicalPath();
        if (!rootPath.endsWith(File.separator)) {
            rootPath += File.separator;
        }
        // The appended separator lets an entry that resolves to the root itself, such as "./",
        // pass the check; "../x" resolves above the root and is rejected before anything is
        // written.
        String entryPath = new File(outputDir, entry.getName()).getCanonicalPath() + File.separator;
        if (!entryPath.startsWith(rootPath)) {
            throw new IOException("Zip entry outside of target dir: " + entry.getName());
        }

        if (entry.isDirectory()) {
            createDir(new File(outputDir, entry.getName()));
            return;
        }

        File outputFile = new File(outputDir, entry.getName());
        // Parent folders are made here as well, because an archive need not list a directory entry
        // before, or at all, for the files inside it.
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

        BufferedInputStream in = new BufferedInputStream(zipfile.getInputStream(entry));
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));

        try {
            IOUtils.copy(in, out);
        } finally {
            // Closing out flushes the buffered bytes into the file.
            out.close();
            in.close();
        }
    }

    /**
     * Returns true whenever it finishes; any failure arrives as an exception instead, and entries
     * already extracted stay on disk. The destination is made absolute once before it is passed to
     * every entry.
     */
    public static boolean unZipFile(File filePath, File unTarFilePath) throws Exception {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(filePath);
            Enumeration enu = zipFile.entries();
            while (enu.hasMoreElements()) {
                ZipEntry zipElement = (ZipEntry) enu.nextElement();
                unzipEntry(zipFile, zipElement, unTarFilePath.getAbsolutePath());
            }
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
        }
        return true;
    }

    /**
     * Same walk as the File overload, but unTarFilePath is passed on as given, so a relative path
     * is resolved by File against the working directory.
     */
    public static boolean unZipFile(String filePath, String unTarFilePath) throws Exception {
        File srcFile = new File(filePath);
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(srcFile);
            Enumeration enu = zipFile.entries();
            while (enu.hasMoreElements()) {
                ZipEntry zipElement = (ZipEntry) enu.nextElement();
                unzipEntry(zipFile, zipElement, unTarFilePath);
            }
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
        }
        return true;
    }

    /** Packs the folder (or file) src into the zip file dest; entry names are relative to src. */
    public static void zipFile(File src, File dest) throws IOException {
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new BufferedOutputStream(new FileOutputStream(dest)))) {
            addToZip(out, src, src.isDirectory() ? "" : src.getName());
        }
    }

    private static void addToZip(java.util.zip.ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null when the folder cannot be read; such a folder is skipped
            // silently, and empty folders produce no entry either.
            if (children == null) {
                return;
            }
            for (File child : children) {
                addToZip(out, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (BufferedInputStream in = new BufferedInputStream(new java.io.FileInputStream(file))) {
            // Copies in 8 KB chunks until read returns -1, then closes the entry before the next
            // file starts.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
