package com.drarezo.im.api.manager;

import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMFile;
import com.drarezo.im.api.model.IMMessage;

/**
 * Files of messages sent without the version 5 sender; the outcome of each transfer is posted on
 * the EventBus as FileTransProcessEvent and FileTransDoneEvent.
 */
public interface FileManager {
    void sendFileReq(String toId, String filePath, IMFile.FileType fileType, IMMessage message);

    void downloadFile(IMMessage message, String taskId);

    /** Downloads the thumbnail of the task's file; the outcome is posted like downloadFile's. */
    void downloadThum(IMMessage message, String taskId);

    /** What is known locally of the task's file (DONE with its path once it was moved), or null. */
    FileStateInfo fetchFileInfoByTaskId(String taskId);

    void pause(String taskId, IMMessage message);

    /** Deletes the downloaded files. */
    void clearFileCache();
}
