/*
 * Handles file-server replies. Each frame holds a two-byte sequence number, a one-byte command
 * type and a protobuf body. The public handlerMsg splits the frame and queues both pull-data
 * commands onto one background thread; other commands are handled on the caller's thread. The
 * private handlerMsg parses the body by type, updates the file-state DAO and notifies
 * FileManagerImpl. Thumbnail task ids are mapped to their original id with FileBean.getOrgTaskId,
 * and most, though not all, notifications use the original id.
 */
package com.drarezo.im.network.file;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.FileBean;
import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMFile;
import com.drarezo.im.api.type.FileCmdType;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.core.ImCallBack;
import com.drarezo.im.core.ImCallBackMap;
import com.drarezo.im.impl.FileManagerImpl;
import com.drarezo.im.utils.ByteUtil;
import com.drarezo.im.utils.PBFormat;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.api.logger.FileLog;

import app.im.database.ImUserHelperAccess;
import app.im.manager.AndroidManagerAccessor;
import app.im.manager.LogManagerAccessor;
import app.im.manager.SqManagerAccessor;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileResponseHandler {

    /**
     * One worker thread, so queued pull-data frames run one at a time in arrival order; writeFile
     * appends chunks, so correct files depend on that order.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * 接收下载的文件内容
     *
     * @param sq
     * @param filePullDataRspBytes
     * @throws Exception
     */
    private synchronized void writeFile(int sq, byte[] filePullDataRspBytes) throws Exception {
        // Handles one downloaded chunk. A non-zero result code records the failure and stops. A
        // paused task drops the chunk. Otherwise the chunk is appended to the local file, the DAO
        // progress is updated, and FileBean.downloadFile decides between complete, progress and
        // failure. Any exception is reported with the file_err_io_exception string id and marks
        // the download as errored.
        String taskId = null;
        FileOutputStream out = null;
        try {
            IMFile.IMFilePullDataRsp rsp = IMFile.IMFilePullDataRsp.parseFrom(filePullDataRspBytes);
            taskId = rsp.getTaskId();
            // The DAO is keyed by the raw task id, but listeners are notified under the original
            // id.
            String orgTaskId = FileBean.getOrgTaskId(taskId);
            if (rsp.getResultCode() != 0) {
                //返回错误码 , 终止后续数据流向

                FileLog.e("Handler 3.2.6 下载文件数据: 服务返回错误码 " + rsp.getResultCode() + "  , sq:" + sq, orgTaskId);
                ImUserHelperAccess.getUserHelper().getFileStateDao().updateFailCode(taskId, rsp.getResultCode());
                FileManagerImpl.notifyFailed(orgTaskId, rsp.getResultCode());
                return;
            }

            // If the query returns null, the call below throws, and the catch reports it as an IO
            // failure.
            FileStateInfo stateInfo = ImUserHelperAccess.getUserHelper().getFileStateDao().queryByTaskId(rsp.getTaskId());
            if (stateInfo.getTransState() == FileStateInfo.TRANS_STATE.PAUSE) {
                //打断
                return;
            }
            //如果文件不存在 ,则先创建一个空文件
            out = new FileOutputStream(stateInfo.getFilePath(), true);
            rsp.getFileData().writeTo(out);
            out.flush();

            ImUserHelperAccess.getUserHelper().getFileStateDao().updateDownloadData(rsp);
            // 1 means the download is finished, 0 means more data is expected, and any other value
            // is a failure code.
            int isupOverOk = FileBean.downloadFile(taskId, stateInfo.getFileType());
            // Re-read after updateDownloadData so the notification carries the new progress.
            stateInfo = ImUserHelperAccess.getUserHelper().getFileStateDao().queryByTaskId(taskId);
            if (isupOverOk == 1) {
                //完成//callback
                FileManagerImpl.notifyComplete(orgTaskId, stateInfo);

            } else if (isupOverOk == 0) {
                if (MIMClient.isDebug()) {
                    FileLog.d("Handler 3.2.6 下载文件数据 ,download : " + stateInfo.getProcess(), orgTaskId);
                }
                FileManagerImpl.notifyProgress(orgTaskId, stateInfo);
            } else {
                // The failure code is also used as a string resource id for the log text and
                // passed on as the failure code.
                FileLog.e("Handler 3.2.6 下载文件数据(%s):" + AndroidManagerAccessor.getAndroidManager().string(isupOverOk) + " :download :" + stateInfo.getProcess(), taskId);
                FileManagerImpl.notifyFailed(orgTaskId, isupOverOk);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLog.e("Handler 3.2.6 下载文件数据(%s):写入数据出错", taskId);
            FileManagerImpl.notifyFailed(FileBean.getOrgTaskId(taskId), AndroidManagerAccessor.getAndroidManager().stringId("file_err_io_exception"));
            ImUserHelperAccess.getUserHelper().getFileStateDao().markDownloadError(taskId);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }


    }


    /**
     * 通过 byte 数组中的 文件命令类型向不同方法 中分发
     *
     * @param payloadBytes :
     */
    public void handlerMsg(byte[] payloadBytes) {
        // Splits the frame into sq from bytes 0 and 1, the command from byte 2 and the body from
        // byte 3 onward. For example, a 10-byte payload gives a 7-byte body, and a 3-byte payload
        // gives an empty body. A payload shorter than 3 bytes throws at payloadBytes[2]; the
        // exception is caught and logged.
        int sq = -1;
        try {
            byte[] sq_command_bytes = Arrays.copyOfRange(payloadBytes, 0, 2);
            sq = ByteUtil.bytesToInt(sq_command_bytes);
            FileCmdType fileCmdType = FileCmdType.valueOf(payloadBytes[2]);
            byte[] bytes = Arrays.copyOfRange(payloadBytes, 3, payloadBytes.length);


            switch (fileCmdType) {
                case IMFilePullDataReq:
                case IMFilePullDataRsp: {

                    // A copy is needed because sq is reassigned, so it is not effectively final
                    // and cannot be captured by the lambda.
                    int finalSq = sq;
                    // Returns at once; the body is handled later on the executor thread.
                    executor.execute(() -> handlerMsg(finalSq, fileCmdType, bytes));
                    break;
                }
                default: {
                    // All other command types are handled on the calling thread.
                    handlerMsg(sq, fileCmdType, bytes);
                    break;
                }
            }
        } catch (Exception e) {
            FileLog.e("handlerMsg: data : #" + payloadBytes + ",sq:" + sq, e);
            e.printStackTrace();
        }
    }

    /**
     * @param sq
     * @param fileCmdType
     * @param bytes
     */
    private void handlerMsg(int sq, FileCmdType fileCmdType, byte[] bytes) {

        // Parses the body according to fileCmdType and acts on it. Unknown types fall through to
        // default and are ignored.
        if (MIMClient.isDebug()) {
            FileLog.d("handlerMsg curThread" + Thread.currentThread().getName());
        }
        // Declared outside the try so the catch can still report the exception against the task
        // once its id has been read.
        String taskId = null;

        try {

            switch (fileCmdType) {

                case IMReceiveFileRsp: {

                    // 获取文件信息 , 为下载做准备
                    IMFile.IMReceiveFileRsp rsp = IMFile.IMReceiveFileRsp.parseFrom(bytes);
                    FileLog.d("fileTran Rec Handler 3.2.4 :", PBFormat.format(rsp));

                    try {
                        // If a callback is waiting on this sq, the response only answers it: false
                        // for result code 18008, true otherwise, with no download handling. A
                        // failure while popping or calling it is logged, and the response is then
                        // handled as a normal file-info reply.
                        ImCallBack callBack = ImCallBackMap.pop(sq);
                        if (callBack != null) {
                            callBack.onResult(rsp == null || rsp.getResultCode() != 18008);
                            return;
                        }
                    } catch (Exception e) {
                        LogManagerAccessor.getLogManager().e(e);
                    }

                    taskId = rsp.getTaskId();
                    String orgTaskId = FileBean.getOrgTaskId(taskId);
                    if (rsp.getResultCode() != 0) {
                        FileLog.e("Handler 3.2.4 获取文件信息(%s)--- 服务返回错误码 " + rsp.getResultCode() + "  , sq:" + sq, taskId);

                        // A differing original id means a thumbnail request failed, so the
                        // original file is requested instead under a freshly generated sq.
                        // Otherwise the failure is recorded and reported.
                        if (!ImTextUtils.equals(orgTaskId, taskId)) {
                            FileLog.e("Handler 3.2.4 获取文件信息--- 下载缩略图失败-- 正在下载原图");
                            FileBean.Cmd.receiveFileReq(SqManagerAccessor.getSqManager().generateSq(), orgTaskId, false);
                        } else {
                            ImUserHelperAccess.getUserHelper().getFileStateDao().updateFailCode(taskId, rsp.getResultCode());
                            FileManagerImpl.notifyFailed(orgTaskId, rsp.getResultCode());
                        }
                        return;
                    }
                    // The task counts as a thumbnail whenever its id differs from the original id.
                    boolean isThumb = !orgTaskId.equals(taskId);
                    ImUserHelperAccess.getUserHelper().getFileStateDao().saveReceiveInfo(rsp, FileSDK.getOption().downloadDir, isThumb);
                    // With a related task, this response only saves info. The related task is
                    // requested if downloadCheck is false, or reported complete under its own id
                    // if true, and this task is not downloaded here.
                    if (!ImTextUtils.isEmpty(rsp.getRelateTaskId())) {
                        if (!FileBean.downloadCheck(rsp.getRelateTaskId())) {
                            FileBean.Cmd.receiveFileReq(SqManagerAccessor.getSqManager().generateSq(), rsp.getRelateTaskId(), false);
                        } else {
                            FileStateInfo stateInfo = ImUserHelperAccess.getUserHelper().getFileStateDao().queryByTaskId(rsp.getRelateTaskId());
                            FileManagerImpl.notifyComplete(rsp.getRelateTaskId(), stateInfo);
                        }
                        return;
                    }
                    // Same return convention as in writeFile: 1 finished, 0 in progress, anything
                    // else is a failure code.
                    int isDown = FileBean.downloadFile(rsp.getTaskId(), rsp.getTransMode());
                    if (isDown == 1) {
                        //文件以下载

                        //回调
                        FileStateInfo stateInfo = ImUserHelperAccess.getUserHelper().getFileStateDao().queryByTaskId(taskId);
                        FileLog.i("Handler 3.2.4 获取文件信息(%s):download :" + stateInfo.getProcess(), taskId);
                        FileManagerImpl.notifyComplete(orgTaskId, stateInfo);
                    } else if (isDown != 0) {
                        FileStateInfo stateInfo = ImUserHelperAccess.getUserHelper().getFileStateDao().queryByTaskId(taskId);
                        FileLog.e("Handler 3.2.4 获取文件信息(%s):" + AndroidManagerAccessor.getAndroidManager().string(isDown) + "download :" + stateInfo.getProcess(), taskId);
                        FileManagerImpl.notifyFailed(orgTaskId, isDown);
                    } else {
                        FileStateInfo stateInfo = ImUserHelperAccess.getUserHelper().getFileStateDao().queryByTaskId(rsp.getTaskId());
                        FileLog.i("Handler 3.2.4 获取文件信息(%s):download :" + stateInfo.getProcess(), taskId);
                        FileManagerImpl.notifyProgress(orgTaskId, stateInfo);
                    }
                    break;
                }

                case IMFileState: {
                    IMFile.IMFileState fileState = IMFile.IMFileState.parseFrom(bytes);
                    FileLog.d("fileTran Rec Handler 3.2.7 :", PBFormat.format(fileState));
                    // The DAO is updated first so the re-queried info passed to listeners already
                    // reflects the new state.
                    ImUserHelperAccess.getUserHelper().getFileStateDao().updateFileState(fileState);
                    taskId = fileState.getTaskId();
                    FileManagerImpl.notifyStateChanged(FileBean.getOrgTaskId(taskId), ImUserHelperAccess.getUserHelper().getFileStateDao().queryByTaskId(fileState.getTaskId()), fileState);
                    break;
                }

                // The server asks for an upload chunk. A paused task ignores the request.
                // Otherwise the chunk read from filePath is sent, upload progress is stored and a
                // progress notification fires. These notifications use taskId directly, not the
                // original id.
                case IMFilePullDataReq: {
                    // 服务端拉取上传数据
                    IMFile.IMFilePullDataReq filePullDataReq = IMFile.IMFilePullDataReq.parseFrom(bytes);
                    taskId = filePullDataReq.getTaskId();
                    FileLog.d("fileTran Rec Handler 3.2.5 :", PBFormat.format(filePullDataReq));
                    FileStateInfo fileStateInfo = ImUserHelperAccess.getUserHelper().getFileStateDao().queryByTaskId(taskId);
                    if (fileStateInfo != null) {
                        if (fileStateInfo.getTransState() == FileStateInfo.TRANS_STATE.PAUSE) {
                            return;
                        }
                        final String filePath = fileStateInfo.getFilePath();
                        if (MIMClient.isDebug()) {
                            FileLog.d("Handler 3.2.5 上传请求(%s):offset:" + filePullDataReq.getOffset() + ",dataSize:" + filePullDataReq.getDataSize() + ",uploaded :" + fileStateInfo.getProcess(), taskId);
                        }
                        // The chunk is sent before progress is saved, so the stored progress
                        // follows what was actually sent.
                        FileBean.Cmd.filePullDataRsp(filePullDataReq, filePath);

                        ImUserHelperAccess.getUserHelper().getFileStateDao().updateUploadData(filePullDataReq);
                        FileManagerImpl.notifyProgress(taskId, ImUserHelperAccess.getUserHelper().getFileStateDao().queryByTaskId(fileStateInfo.getTaskId()));


                    } else {
                        FileLog.e("Handler 3.2.5 上传请求(%s):本地找不到该 taskId 记录", taskId);
                        // A request for a task with no local record is reported with the
                        // file_err_not_in_db string id.
                        FileManagerImpl.notifyFailed(taskId, AndroidManagerAccessor.getAndroidManager().stringId("file_err_not_in_db"));
                    }
                    break;
                }

                case IMFilePullDataRsp: {
                    // 下载数据
                    writeFile(sq, bytes);
                    break;
                }
                case IMSendFileRsp: {
                    // 上传请求响应
                    IMFile.IMSendFileRsp sendFileRsp = IMFile.IMSendFileRsp.parseFrom(bytes);
                    FileLog.d("fileTran Rec Handler 3.2.2 :", PBFormat.format(sendFileRsp));
                    taskId = sendFileRsp.getTaskId();
                    // The pending upload is found by sq because its task id is only assigned by
                    // the server in this response.
                    FileStateInfo uploadFileInfo = ImUserHelperAccess.getUserHelper().getFileStateDao().queryBySq(sq);
                    if (uploadFileInfo == null) {
                        FileLog.e("FileBean uploadFileInfo 为空!");
                        return;
                    }
                    if (sendFileRsp.getResultCode() != 0) {
                        // 回调
                        FileLog.e("Handler 3.2.2 上传请求响应(%s)--- 后台错误码 " + sendFileRsp.getResultCode() + "  , sq:" + sq, taskId);
                        // Failure is keyed by file path because no task id exists yet for this
                        // upload.
                        FileManagerImpl.notifyUploadFailed(uploadFileInfo.getFilePath(), sendFileRsp.getResultCode());
                        return;
                    }
                    if (ImTextUtils.isEmpty(taskId)) {
                        FileManagerImpl.notifyUploadError(uploadFileInfo.getFilePath(), new RuntimeException("上传文件信息获取 TaskId 失败 唉"));
                        return;
                    }
                    //绑定该文件的消息

                    FileTaskHelper.addUploadFileQueue(taskId, FileTaskHelper.popUploadMessagesByFilepath(uploadFileInfo.getFilePath()));

                    //SQLdata save
                    ImUserHelperAccess.getUserHelper().getFileStateDao().saveSendInfo(sq, sendFileRsp, uploadFileInfo);
                    // Re-read after saveSendInfo so notifyUploadStart gets the stored record.
                    FileStateInfo stateInfo = ImUserHelperAccess.getUserHelper().getFileStateDao().queryByTaskId(taskId);

                    //回调当前的状态信息 (封装进行完成)
                    FileManagerImpl.notifyUploadStart(taskId, stateInfo);

                    if (MIMClient.isDebug()) {
                        FileLog.d("Handler 3.2.2 上传请求响应(%s) filePath:" + stateInfo.getFilePath(), taskId);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {

            // Listeners are notified only if a task id was read before the failure; errors before
            // that point are only logged.
            if (!ImTextUtils.isEmpty(taskId))
                FileManagerImpl.notifyException(FileBean.getOrgTaskId(taskId), e);

            FileLog.e("rec catch a exception! ", e);
        }


    }
}
