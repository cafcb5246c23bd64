/*
 * Uploads crash record files and removes them once they are no longer needed. uploadCrashFile
 * deletes the file when the crash plugin is stopped; otherwise it checks the name suffix and
 * passes the file to the upload API. A successful upload deletes the file, and status codes -2 and
 * -3 delete it too. Any other failure sends the same file back into uploadCrashFile after
 * RETRY_DELAY through the ReTryTask handler, so every retry repeats the plugin and file checks.
 */
package com.branoro.agent.monitor_crash.upload;

import android.os.Handler;
import android.os.Message;

import com.branoro.agent.common.http.UploadFileApi;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.utils.ApmHandlerThread;
import com.branoro.agent.monitor_crash.CrashPlugin;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;

/**
 * 文件上传，调用 file 模块上传文件接口
 * */
public class UploadFile {

    public String TAG = "Apm.crash.UploadFile";
    /**
     * Two minutes in milliseconds (60,000 × 2 = 120,000); the retry log divides it by 1000 and
     * prints 120 seconds.
     */
    public final int RETRY_DELAY = 60_000 * 2;
    /**
     * Created on the first retry and reused afterwards, so all pending retries of this instance
     * queue on one handler.
     */
    public ReTryTask tryTask = null;

    public UploadFileApi fileApi;

    public UploadFile(){
        fileApi = new UploadFileApi();
    }


    /**
     * Also the re-entry point for retries; a file that fails checkFileState is only logged and
     * stays on disk.
     */
    public void uploadCrashFile(final File file){

        //判断插件是否停止，如果是，则清理垃圾文件
        if (!CrashPlugin.getInstance().isPluginStarted()){
            try {
                file.delete();
            } catch (Exception ignore) {
            }
            return;
        }

        //检查，文件内容正确时，调用上传接口
        if (checkFileState(file)) {
            doUpload(file);
        } else {
            ApmLog.i(TAG, "Invalid file, unable to upload");
        }
    }

    private void doUpload(final File file) {

        fileApi.uploadFile(
                file,
                new UploadFileApi.ResultCallBack() {

                    @Override
                    public void success(File file) {
                        //删除文件
                        try {
                            file.delete();
                        } catch (Exception e) {
                            ApmLog.printErrAndReport(TAG,e,"Delete File Failed");
                        }
                    }

                    @Override
                    public void error(String errMag,int statusCode) {
                        // These two codes mean this file cannot be sent as it is, so it is deleted
                        // rather than retried.
                        if (-2 == statusCode || -3 == statusCode){
                            ApmLog.e(TAG, "File length is abnormal, deleting the file:"+file.getName());
                            try {
                                //删除文件
                                file.delete();
                            } catch (Exception e) {
                            }
                        }else {
                            ApmLog.e(TAG, "File upload failed, retry in "+(RETRY_DELAY/1000)+" seconds：\n"+errMag);
                            //上传失败，延迟 N 秒后重试
                            ApmHandlerThread.getDefaultMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (tryTask == null) {
                                        tryTask = new ReTryTask();
                                    }
                                    Message message = Message.obtain();
                                    message.obj = file;
                                    tryTask.sendMessageDelayed(message, RETRY_DELAY);
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * 检查文件合法性
     */
    public static boolean checkFileState(File file) {
        // A null, missing or non-regular file returns false; otherwise only four name endings
        // pass, e.g. lag_5_anr.txt passes and lag_5.log does not.
        boolean bRet = false;
        if (file != null && file.exists() && file.isFile()) {
            String fileName = file.getName();
            if (fileName.endsWith("java.txt")
                    || fileName.endsWith("native.txt")
                    || fileName.endsWith("anr.txt")
                    || fileName.endsWith("trace.txt")) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Delayed-retry handler: a message whose obj is a File goes back through uploadCrashFile, and
     * any other message is ignored.
     */
    @NBSInstrumented
    public class ReTryTask extends Handler {

        public ReTryTask(){
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof File) {
                uploadCrashFile((File) msg.obj);
            }
        }
    }
}
