package com.drarezo.im.impl;

import com.drarezo.im.api.events.FileTransDoneEvent;
import com.drarezo.im.api.events.FileTransProcessEvent;
import com.drarezo.im.api.manager.FileManager;
import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMFile;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.api.listenter.IDownloadListener;
import com.drarezo.imfile.api.listenter.IUploadListener;
import com.drarezo.imfile.api.model.IMFileTask;
import com.drarezo.imfile.api.request.From;
import com.drarezo.imfile.api.request.IMFileRequest;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.sql.SQLException;

import app.im.file.db.FileInfo;

/** FileManager over the file server's HTTP front (the same transfer ImFileManagerV5 makes). */
public class FileManagerImpl implements FileManager {

    private static void post(IMMessage message, String taskId, String path, int type, float process,
                             FileStateInfo.TRANS_STATE state) {
        FileStateInfo info = new FileStateInfo(taskId, path, type, process, state);
        if (state == FileStateInfo.TRANS_STATE.TRANSFERRING) {
            EventBus.getDefault().post(new FileTransProcessEvent(message, taskId, info));
        } else {
            EventBus.getDefault().post(new FileTransDoneEvent(message, taskId, info));
        }
    }

    @Override
    public void sendFileReq(String toId, String filePath, IMFile.FileType fileType, IMMessage message) {
        final int type = fileType.getNumber();
        FileSDK.getImFileManagerV5().uploadV5(From.IM, filePath, message).listener(new IUploadListener() {
            @Override
            public void onStart(String tag, IMFileRequest request) {
                post(message, null, filePath, type, 0f, FileStateInfo.TRANS_STATE.TRANSFERRING);
            }

            @Override
            public void onProcess(String tag, IMFileRequest request, long current, long total) {
                post(message, null, filePath, type, total == 0 ? 0f : (float) current / total, FileStateInfo.TRANS_STATE.TRANSFERRING);
            }

            @Override
            public void onCancel(String tag, IMFileRequest request) {
                post(message, null, filePath, type, 0f, FileStateInfo.TRANS_STATE.PAUSE);
            }

            @Override
            public void onError(String tag, IMFileRequest request, Throwable throwable) {
                post(message, null, filePath, type, 0f, FileStateInfo.TRANS_STATE.FAILED);
            }

            @Override
            public void onSuccess(String tag, IMFileRequest request, IMFileTask task) {
                post(message, task.getTaskId(), filePath, type, 1f, FileStateInfo.TRANS_STATE.DONE);
            }
        }, null).start();
    }

    @Override
    public void downloadFile(IMMessage message, String taskId) {
        FileSDK.getImFileManagerV5().downloadV5(From.IM, taskId, message).listener(new IDownloadListener() {
            @Override
            public void onStart(String tag, IMFileRequest request) {
                post(message, taskId, null, 0, 0f, FileStateInfo.TRANS_STATE.TRANSFERRING);
            }

            @Override
            public void onProcess(String tag, IMFileRequest request, long current, long total) {
                post(message, taskId, null, 0, total == 0 ? 0f : (float) current / total, FileStateInfo.TRANS_STATE.TRANSFERRING);
            }

            @Override
            public void onCancel(String tag, IMFileRequest request) {
                post(message, taskId, null, 0, 0f, FileStateInfo.TRANS_STATE.PAUSE);
            }

            @Override
            public void onError(String tag, IMFileRequest request, Throwable throwable) {
                post(message, taskId, null, 0, 0f, FileStateInfo.TRANS_STATE.FAILED);
            }

            @Override
            public void onSuccess(String tag, IMFileRequest request, IMFileTask task) {
                post(message, taskId, task.getFilePath(), 0, 1f, FileStateInfo.TRANS_STATE.DONE);
            }
        }).start();
    }

    /** The file server keeps originals only (ImFileManagerV5.DownloadBuilder.thum), so the thumbnail is the file. */
    @Override
    public void downloadThum(IMMessage message, String taskId) {
        downloadFile(message, taskId);
    }

    @Override
    public FileStateInfo fetchFileInfoByTaskId(String taskId) {
        if (FileSDK.getStore() == null) {
            return null;
        }
        try {
            FileInfo info = FileSDK.getStore().queryForId(taskId);
            return info == null ? null : new FileStateInfo(taskId, info.getPath(), 0, 1f, FileStateInfo.TRANS_STATE.DONE);
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public void pause(String taskId, IMMessage message) {
        FileSDK.getImFileManagerV5().cancelByTag(message);
    }

    @Override
    public void clearFileCache() {
        String dir = FileSDK.getOption().downloadDir;
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
