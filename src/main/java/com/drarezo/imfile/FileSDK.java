package com.drarezo.imfile;

import app.im.file.db.FileInfoStore;

import com.drarezo.imfile.api.IMFileOption;
import com.drarezo.imfile.api.logger.FileLog;
import com.drarezo.imfile.api.logger.LogPrinter;
import com.drarezo.imfile.api.model.Bucket;
import com.drarezo.imfile.api.request.From;

import java.util.EnumMap;
import java.util.Map;

/**
 * Entry of the file transfer SDK. HOST/PORT name the version 5 file socket, HTTP_HOST its HTTP
 * front, which ImFileManagerV5 uses to move files; each From has its own bucket.
 */
public final class FileSDK {
    public static String HOST;
    public static int PORT;
    public static String HTTP_HOST;
    public static boolean debug;
    /** true: files go through ImFileManagerV5; false: through the older FileManager. */
    public static boolean v5Sender = true;

    private static FileInfoStore store;
    private static IMFileOption option = new IMFileOption();
    private static final Map<From, Bucket> BUCKETS = new EnumMap<>(From.class);
    private static ImFileManagerV5 managerV5;

    private FileSDK() {
    }

    public static void init(FileInfoStore fileInfoStore) {
        store = fileInfoStore;
    }

    public static FileInfoStore getStore() {
        return store;
    }

    public static void useV5Sender(boolean use) {
        v5Sender = use;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setPrinter(LogPrinter printer) {
        FileLog.setPrinter(printer);
    }

    public static void setOption(IMFileOption fileOption) {
        option = fileOption;
    }

    public static IMFileOption getOption() {
        return option;
    }

    public static synchronized Bucket getBucket(From from) {
        Bucket bucket = BUCKETS.get(from);
        if (bucket == null) {
            bucket = new Bucket();
            BUCKETS.put(from, bucket);
        }
        return bucket;
    }

    public static synchronized ImFileManagerV5 getImFileManagerV5() {
        if (managerV5 == null) {
            managerV5 = new ImFileManagerV5();
        }
        return managerV5;
    }
}
