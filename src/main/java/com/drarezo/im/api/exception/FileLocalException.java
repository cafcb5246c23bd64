/*
 * Unchecked exception that carries a file error code and builds its description in the same format
 * as the file error event, but from its own small code table. The constructor marks the error
 * remote when the code is a key of that table, which holds 0 to 10 and 12. So 11 or 18014 counts
 * as local, and getDes then resolves it as a string resource id.
 */
package com.drarezo.im.api.exception;

import app.im.manager.AndroidManagerAccessor;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地的文件错误
 **/
public class FileLocalException extends RuntimeException {
    public int errorCode;
    public boolean remote;

    public static final Map<Integer, String> REMOTE_ERROR_DES = new HashMap<>();

    static {
        REMOTE_ERROR_DES.put(0, "成功");
        REMOTE_ERROR_DES.put(1, "未知错误");
        REMOTE_ERROR_DES.put(2, "任务不在任务列表中");
        REMOTE_ERROR_DES.put(3, "用户非法");
        REMOTE_ERROR_DES.put(4, "创建任务失败");
        REMOTE_ERROR_DES.put(5, "打开文件失败");
        REMOTE_ERROR_DES.put(6, "内存分配失败");
        REMOTE_ERROR_DES.put(7, "任务正在运行");
        REMOTE_ERROR_DES.put(FileLocalException.ERROR_TASK_NOT_IN_DB, "文件/图片已过期");
        REMOTE_ERROR_DES.put(9, "上传分包失败");
        REMOTE_ERROR_DES.put(10, "文件查找失败");
        REMOTE_ERROR_DES.put(12, "任务正在上传，不能下载");
    }

    public FileLocalException(int errorCode) {
        super();
        this.errorCode = errorCode;
        remote = REMOTE_ERROR_DES.containsKey(errorCode);
    }

    public String getDes() {
        String resultDes;
        try {
            resultDes = isRemote() ? REMOTE_ERROR_DES.get(errorCode) : AndroidManagerAccessor.getAndroidManager().string(errorCode);
        } catch (Exception exp) {
            exp.printStackTrace();
            resultDes = "未知错误";
        }
        return (isRemote() ? "服务器错误" : "本地错误") + ":" + resultDes + ":==" + errorCode + "==";
    }

    /**
     * The static block can use this before its declaration because an int constant is fixed at
     * compile time.
     */
    public static final int ERROR_TASK_NOT_IN_DB = 8;

    public int getErrorCode() {
        return errorCode;
    }

    //是否远程错误
    public boolean isRemote() {
        return remote;

    }
}
