package com.drarezo.im.api.utils;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.FileState;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.api.model.Bucket;
import com.drarezo.imfile.api.model.IMFileTask;
import com.drarezo.imfile.api.request.From;

import app.im.file.db.FileInfo;

import java.io.File;

/**
 * The file of a file message: its body is an IMElementFile (file key on the file server, name,
 * size, bucket); once downloaded, the local copy is found through the file store.
 */
public final class ImMessageFileHelper {
    private ImMessageFileHelper() {
    }

    /** The file part of the message body, or an empty one when the body holds none. */
    public static IMElementFile elementFile(IMMessage message) {
        IMElementFile file = null;
        try {
            if (message != null && !ImTextUtils.isEmpty(message.getBody())) {
                file = IMElementFile.getGson().fromJson(message.getBody(), IMElementFile.class);
            }
        } catch (RuntimeException ignored) {
            // not a file body
        }
        return file != null ? file : new IMElementFile();
    }

    /** Readies a message to show: its body parsed (IMMessage.serial), and a file's name. */
    public static void serial(IMMessage message) {
        if (message != null) {
            message.serial();
        }
        if (message != null && message.isFileType()) {
            message.elementFilename = elementFile(message).fName;
        }
    }

    public static String fileKey(IMMessage message) {
        return elementFile(message).fileKey;
    }

    public static String videoId(IMMessage message) {
        return elementFile(message).videoFileKey;
    }

    /** The id the transfer of this message's file is known by: its task id, else its file key. */
    public static String id(IMMessage message) {
        IMElementFile file = elementFile(message);
        return !ImTextUtils.isEmpty(file.taskId) ? file.taskId : file.fileKey;
    }

    /** Sent through the version 5 file service (the body names a file key). */
    public static boolean isWithV5File(IMMessage message) {
        return !ImTextUtils.isEmpty(fileKey(message));
    }

    public static Bucket getBucket(IMMessage message) {
        return getBucket(elementFile(message).bucketId);
    }

    public static Bucket getBucket(String bucketId) {
        return ImTextUtils.isEmpty(bucketId) ? FileSDK.getBucket(From.IM) : new Bucket(bucketId);
    }

    /** After an upload: the message body names the uploaded file. */
    public static void fillBody(IMMessage message, IMFileTask task) {
        IMElementFile file = elementFile(message);
        file.fileKey = task.getFileKey();
        file.taskId = task.getTaskId();
        file.fName = task.getFileName();
        file.fSize = task.getSize();
        if (task.getBucketId() != null) {
            file.bucketId = task.getBucketId();
        }
        message.setBody(file.toJson());
        serial(message);
    }

    /** After a video upload: the video's key and its cover's. */
    public static void fillVideoBody(IMMessage message, IMFileTask videoTask, IMFileTask coverTask) {
        IMElementFile file = elementFile(message);
        file.videoFileKey = videoTask.getFileKey();
        file.videoTaskId = videoTask.getTaskId();
        file.fSize = videoTask.getSize();
        file.fName = videoTask.getFileName();
        file.fileKey = coverTask.getFileKey();
        file.taskId = coverTask.getTaskId();
        file.coverFName = coverTask.getFileName();
        message.setBody(file.toJson());
        serial(message);
    }

    /** Where the file with this key was saved here, or null. */
    public static String filePath(String fileKey) {
        if (ImTextUtils.isEmpty(fileKey)) {
            return null;
        }
        try {
            if (FileSDK.getStore() != null) {
                FileInfo info = FileSDK.getStore().queryForId(fileKey);
                if (info != null) {
                    return info.getPath();
                }
            }
        } catch (Exception ignored) {
            // not recorded
        }
        return null;
    }

    public static String filePath(IMMessage message) {
        return filePath(fileKey(message));
    }

    public static boolean isOk(String fileKey) {
        String path = filePath(fileKey);
        return path != null && new File(path).isFile();
    }

    /** Downloaded and complete (size as sent). */
    public static boolean isOk(String fileKey, long size) {
        String path = filePath(fileKey);
        return path != null && new File(path).isFile() && (size <= 0 || new File(path).length() == size);
    }

    public static boolean isOk(IMMessage message) {
        return isOk(fileKey(message), elementFile(message).fSize);
    }

    /** A file this device sent and still has. */
    public static boolean isLocalChatFile(IMMessage message) {
        return message.isSender() && isOk(message);
    }

    public static FileState getFileState(IMMessage message) {
        if (isOk(message)) {
            return FileState.DONE;
        }
        int state = message.getMsgDeliveryState();
        if (state == IMMessage.DeliveryState.FILE_DOWNLOAD_OUT_OF_DATE.getState()) {
            return FileState.ERROR_EXPIRE;
        }
        if (state == IMMessage.DeliveryState.FILE_DOWNLOAD_FAILED.getState()
                || state == IMMessage.DeliveryState.FILE_REMOTE_DELETE.getState()) {
            return FileState.ERROR;
        }
        if (state == IMMessage.DeliveryState.FILE_DOWNLOADING.getState()) {
            return FileState.PROCESS;
        }
        return FileState.NONE;
    }

    public static String getError(IMMessage message) {
        return "file " + fileKey(message) + " of message " + message.getMid() + " is " + getFileState(message);
    }

    public static float getDownloadProcess(IMMessage message) {
        return isOk(message) ? 1f : message.getProcess();
    }

    public static long getDuration(IMMessage message) {
        Long duration = elementFile(message).duration;
        return duration == null ? 0L : duration;
    }

    public static void pause(String id, IMMessage message) {
        FileSDK.getImFileManagerV5().cancelByTag(message);
    }

    /** Stops every transfer still running for messages. */
    public static void onDestroy() {
        FileSDK.getImFileManagerV5().cancelAll();
    }
}
