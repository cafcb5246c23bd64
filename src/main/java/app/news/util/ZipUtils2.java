/*
 * Extracts every entry of a zip archive into a target directory, taking either File or path
 * arguments. Both unzip methods walk the entries in order and pass each one to extractEntry.
 * extractEntry resolves the entry name against the target, rejects names that land outside it,
 * creates missing directories and copies the bytes. Any exception during extraction is printed and
 * turned into false, but files written before the failure stay on disk; only closing the archive
 * can still throw.
 */
package app.news.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip工具类
 */
public class ZipUtils2 {

    /**
     * Returns quietly if the path already exists, even as a plain file; otherwise it creates all
     * missing parents and throws RuntimeException if that fails.
     */
    public static void ensureDir(File dir){
        if (dir.exists()){
            return;
        }
        if (!dir.mkdirs()){
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * 解压Zip文件
     *
     * @param zipFile 要解压的文件
     * @param target  解压文件路径
     * @return 成功则true,失败false
     */
    public static boolean unzip(File zipFile, File target) throws Exception {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            // Entries are processed in archive order, and the first failing entry stops the loop.
            for (Enumeration extracted = zip.entries(); extracted.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) extracted.nextElement();
                extractEntry(zip, entry, target.getAbsolutePath());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zip != null) {
                zip.close();
            }
        }
    }

    /**
     * Unzip zipfile to the target path.
     */
    public static boolean unzipFile(String sourceFile, String targetPath) throws Exception {
        File file = new File(sourceFile);
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
            Enumeration entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                extractEntry(zip, entry, targetPath);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zip != null) {
                zip.close();
            }
        }
    }

    public static void extractEntry(ZipFile zip, ZipEntry entry, String entryDir) throws IOException {
        // Create dir
        if (entry.isDirectory()) {
            ensureDir(resolveEntryFile(entryDir, entry.getName()));
            return;
        }

        File file = resolveEntryFile(entryDir, entry.getName());
        // Parent directories are created because archives may list a file before, or without, its
        // directory entry.
        if (!file.getParentFile().exists()) {
            ensureDir(file.getParentFile());
        }

        BufferedInputStream in = new BufferedInputStream(zip.getInputStream(entry));
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            IoUtils.copyStream(in, out);
        } finally {
            // Closing the output first flushes its buffer into the file even when the copy throws.
            out.close();
            in.close();
        }
    }

    private static File resolveEntryFile(String entryDir, String name) throws IOException {
        // Canonical paths resolve ".." segments and symlinks before the comparison: target
        // /data/out with entry "../x" resolves to /data/x, which lacks the prefix /data/out/ and
        // is rejected.
        String basePath = new File(entryDir, "").getCanonicalPath();
        File file = new File(entryDir, name);
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling such as /data/output from passing as inside
        // /data/out.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The equality check lets an entry that names the target directory itself through.
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return file;
    }


}
