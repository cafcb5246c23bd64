package com.drarezo.im.network.file;

import com.drarezo.im.api.model.IMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The messages waiting on a file transfer: queued by local file path until the upload gets its
 * task id, then by task id until the task ends or is paused.
 */
public final class FileTaskHelper {
    private static final Map<String, List<IMMessage>> byFilepath = new ConcurrentHashMap<>();
    private static final Map<String, List<IMMessage>> byTaskId = new ConcurrentHashMap<>();

    private FileTaskHelper() {
    }

    /** Takes the messages queued under a local file path out of the queue. */
    public static List<IMMessage> popUploadMessagesByFilepath(String filePath) {
        List<IMMessage> messages = filePath == null ? null : byFilepath.remove(filePath);
        return messages == null ? new ArrayList<>() : messages;
    }

    /** Queues messages under the task id of their upload. */
    public static void addUploadFileQueue(String taskId, List<IMMessage> messages) {
        if (taskId == null || messages == null || messages.isEmpty()) {
            return;
        }
        byTaskId.computeIfAbsent(taskId, k -> new ArrayList<>()).addAll(messages);
    }

    /** Takes every message queued under a task id out of the queue. */
    public static List<IMMessage> popAllMessagesByTaskId(String taskId) {
        List<IMMessage> messages = taskId == null ? null : byTaskId.remove(taskId);
        return messages == null ? new ArrayList<>() : messages;
    }
}
