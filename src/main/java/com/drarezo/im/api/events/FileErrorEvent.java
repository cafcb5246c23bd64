/*
 * Describes a failed file transfer as an event carrying an integer code and a flag that separates
 * server errors from local ones, and turns that pair into readable text. Server codes are looked
 * up in a static table of fixed texts, while local codes are passed to the Android manager as
 * string resource ids. The nested Builder owns one event instance that its setters and build
 * methods fill in. Call taskId or fileInfo before a build call, because every build call returns
 * that same instance.
 */
package com.drarezo.im.api.events;

import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;

import app.im.manager.AndroidManagerAccessor;

import java.util.HashMap;
import java.util.Map;

public class FileErrorEvent extends FileEvent {
    /**
     * Server-side codes run from 18001 to 18016, and each of them has an entry in
     * REMOTE_ERROR_DES.
     */
    public static final int ERROR_UNKOWN = 18001; //未知错误
    public static final int ERROR_TASK_NOT_FOUND = 18002; //找不到这个任务
    public static final int ERROR_USER_INVALID = 18003; //非法用户
    public static final int ERROR_CREATE_TASK_FAIL = 18004; //创建任务失败
    public static final int ERROR_OPEN_FILE_FAIL = 18005; // 打开文件失败
    public static final int ERROR_MEM_ALLOC_FAIL = 18006; //内存分配失败
    public static final int ERROR_TASK_IS_RUNNING = 18007; //任务正在运行
    public static final int ERROR_TASK_NOT_IN_DB = 18008; // 文件在数据库中不存在
    public static final int ERROR_TASK_PREUPLOAD_FAIL = 18009;//预上传分包失败
    public static final int ERROR_FILE_SEEK_FAIL = 18010; //文件Seek 失败。
    public static final int ERROR_PB_FORMAT_INVILIDATE = 18011; // 二进制文件格式 错误。
    public static final int ERROR_TASK_UPLOADING = 18012;//任务正在上传中，不能开启下载任务。

    public static final int ERROR_FILE_SIZE_ZERO = 18013;  //文件大小为0
    public static final int ERROR_DISK_NOT_ENOUGH = 18014;  // 磁盘空间不足
    public static final int ERROR_FILE_SERV_CONNECT_TIMEOUT = 18015; //文件服务器连接失败
    public static final int ERROR_FILE_EXPIRE = 18016; //文件或图片已过期
    /**
     * Holds the text for each server code, plus 0 for success. buildAutoError treats any key of
     * this map as remote, so 0 also counts as remote there.
     */
    public static final Map<Integer, String> REMOTE_ERROR_DES = new HashMap<>();

    static {
        REMOTE_ERROR_DES.put(0, "成功");
        REMOTE_ERROR_DES.put(ERROR_UNKOWN, "未知错误");
        REMOTE_ERROR_DES.put(ERROR_TASK_NOT_FOUND, "任务不在任务列表中");
        REMOTE_ERROR_DES.put(ERROR_USER_INVALID, "用户非法");
        REMOTE_ERROR_DES.put(ERROR_CREATE_TASK_FAIL, "创建任务失败");
        REMOTE_ERROR_DES.put(ERROR_OPEN_FILE_FAIL, "打开文件失败");
        REMOTE_ERROR_DES.put(ERROR_MEM_ALLOC_FAIL, "内存分配失败");
        REMOTE_ERROR_DES.put(ERROR_TASK_IS_RUNNING, "任务正在运行");
        REMOTE_ERROR_DES.put(ERROR_TASK_NOT_IN_DB, "文件/图片已过期");
        REMOTE_ERROR_DES.put(ERROR_TASK_PREUPLOAD_FAIL, "上传分包失败");
        REMOTE_ERROR_DES.put(ERROR_FILE_SEEK_FAIL, "文件查找失败");
        REMOTE_ERROR_DES.put(ERROR_PB_FORMAT_INVILIDATE, "PB格式错误");
        REMOTE_ERROR_DES.put(ERROR_TASK_UPLOADING, "任务正在上传，不能下载");
        REMOTE_ERROR_DES.put(ERROR_FILE_SIZE_ZERO, "文件大小为空");
        REMOTE_ERROR_DES.put(ERROR_DISK_NOT_ENOUGH, "磁盘空间不足");
        REMOTE_ERROR_DES.put(ERROR_FILE_SERV_CONNECT_TIMEOUT, "文件服务器连接失败");
        REMOTE_ERROR_DES.put(ERROR_FILE_EXPIRE, "文件过期");

    }

    //本地错误或者远程错误
    public boolean isRemote;

    //错误码
    public int code;

    public int getCode() {
        return code;
    }

    /**
     * For a remote 18014 this yields 服务器错误:磁盘空间不足:==18014==. A remote code missing from the table
     * gives null in the middle, which prints as null. A local code is read as a string resource
     * id, and if that lookup throws, the text falls back to 未知错误 after the stack trace is printed.
     */
    public String getDes() {
        String resultDes;
        try {
            resultDes = isRemote ? REMOTE_ERROR_DES.get(code) : AndroidManagerAccessor.getAndroidManager().string(code);
        } catch (Exception exp) {
            exp.printStackTrace();
            resultDes = "未知错误";
        }
        return (isRemote ? "服务器错误" : "本地错误") + ":" + resultDes + ":==" + code + "==";
    }

    public boolean isRemote() {
        return isRemote;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setRemote(boolean remote) {
        isRemote = remote;
    }

    public static class Builder {

        /**
         * Every build call uses this one event, so a second build on the same Builder overwrites
         * the first event and returns it rather than a new one.
         */
        public FileErrorEvent fileErrorEvent;

        public Builder() {
            fileErrorEvent = new FileErrorEvent();
        }

        /**
         * Marks the event remote exactly when the code is a key of REMOTE_ERROR_DES. For example,
         * 18014 is remote, and any code outside 0 and 18001 to 18016 is local. The task id is left
         * as previously set.
         */
        public FileEvent buildAutoError(int code, IMMessage IMMessage) {
            fileErrorEvent.setCode(code);
            fileErrorEvent.setMessage(IMMessage);
            boolean isRemote = REMOTE_ERROR_DES.containsKey(code);
            fileErrorEvent.setRemote(isRemote);
            return fileErrorEvent;
        }

        public FileErrorEvent buildLocalError(int code, IMMessage IMMessage, String taskId) {
            fileErrorEvent.setRemote(false);
            fileErrorEvent.setCode(code);
            fileErrorEvent.setMessage(IMMessage);
            fileErrorEvent.setTaskId(taskId);
            return fileErrorEvent;
        }

        /**
         * Takes the task id from the message itself. ImMessageFileHelper.serial runs on the
         * message before ImMessageFileHelper.id reads the id from it.
         */
        public FileErrorEvent buildLocalError(int code, IMMessage IMMessage) {
            fileErrorEvent.setRemote(false);
            fileErrorEvent.setCode(code);
            fileErrorEvent.setMessage(IMMessage);
            ImMessageFileHelper.serial(IMMessage);
            String id = ImMessageFileHelper.id(IMMessage);
            fileErrorEvent.setTaskId(id);
            return fileErrorEvent;
        }

        public FileErrorEvent buildRemoteError(int code, IMMessage IMMessage, String taskId) {
            fileErrorEvent.setRemote(true);
            fileErrorEvent.setCode(code);
            fileErrorEvent.setMessage(IMMessage);
            fileErrorEvent.setTaskId(taskId);
            return fileErrorEvent;
        }

        /**
         * Unlike the three-argument form, this leaves the task id untouched, so it keeps whatever
         * taskId() set earlier, or stays unset.
         */
        public FileErrorEvent buildRemoteError(int code, IMMessage IMMessage) {
            fileErrorEvent.setRemote(true);
            fileErrorEvent.setCode(code);
            fileErrorEvent.setMessage(IMMessage);
            return fileErrorEvent;
        }

        /**
         * Chainable setters for fields that the build methods don't take; call them before the
         * build call.
         */
        public Builder taskId(String taskId) {
            fileErrorEvent.setTaskId(taskId);
            return this;
        }

        public Builder fileInfo(FileStateInfo fileInfo) {
            fileErrorEvent.setFileStateInfo(fileInfo);
            return this;
        }
    }
}
