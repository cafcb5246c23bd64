/*
 * Uploads one local file to the configured domain's file endpoint, either asynchronously through a
 * callback or synchronously with an integer code. Both entry points run the same checks in the
 * same order: a regular file exists, the domain is non-empty, and the length is between 1 byte and
 * 10 MiB. If any check fails they return before a request is built. getRequest gzips the file into
 * memory, falls back to the raw file when that yields no bytes, and hands the request to the
 * inherited BaseRequest send methods.
 */
package com.branoro.agent.common.http;

import android.text.TextUtils;

import com.branoro.agent.common.AgentSelf;
import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.bean.http.ResponseData;
import com.branoro.agent.common.http.base.BaseRequest;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.utils.DeviceInfo;
import com.branoro.agent.common.utils.NetworkUtils;
import com.branoro.agent.common.utils.SignatureHeaderUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * des  : 日志文件上传
 */

public class UploadFileApi extends BaseRequest<ResponseData> {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; a file of exactly this length passes because the check
     * uses a strict greater-than.
     */
    public static final int MAX_FILE_SIZE = 10 * 1024 * 1024;
    public final String URL_FILE = "/web-endpoint/app/file";
    public String TAG = "Apm.agentlog.UploadFileApi";
    /**
     * Codes returned by uploadFileSync; the three local-check codes are also passed to
     * ResultCallBack.error.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_DOMAIN_ERROR = -1;

    public static final int CODE_FILE_INVALID = -2;
    public static final int CODE_FILE_LENGTH_ERROR = -3;
    public static final int CODE_ERROR = -99;

    /**
     * success receives the same File that was passed in; error receives either one of the local
     * codes below or the code from the request layer.
     */
    public interface ResultCallBack {
        void success(File file);

        void error(String msg, int code);
    }

    /**
     * Streams the file through a 1 KB buffer into an in-memory gzip stream; any IOException
     * returns an empty array, which getRequest takes as the signal to send the file uncompressed.
     */
    private byte[] compressFile(File f) {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             FileInputStream fis = new FileInputStream(f);
             GZIPOutputStream gos = new GZIPOutputStream(bos)) {
            byte[] buff = new byte[1024];
            int len;
            while ((len = fis.read(buff)) != -1) {
                gos.write(buff, 0, len);
            }
            // The gzip stream must be finished before bos is read, or the returned bytes lack the
            // gzip trailer.
            gos.close();
            fis.close();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * 构造请求参数 Request
     *
     * @param file
     * @return
     */
    private Request getRequest(File file) {
        String fileName = file.getName();
        MediaType json = MediaType.parse("application/json; charset=utf-8");
        // Compression runs on the caller's thread, so the async path reads and compresses the
        // whole file before anything is enqueued.
        byte[] compressedData = compressFile(file);
        Request.Builder requestBuilder = new Request.Builder()
                .url(ApmEnv.getRequestDomain() + URL_FILE)
                .addHeader("device_id", DeviceInfo.getDeviceId(ApmEnv.getApplication()))
                .addHeader("servicename", ApmEnv.getServiceName())
                .addHeader("appKey", ApmEnv.getAppKey())
                .addHeader("report_file_name", fileName);
        SignatureHeaderUtils.addSignatureHeader(requestBuilder,ApmEnv.getSecret());
        SignatureHeaderUtils.addAppKeyHeader(requestBuilder,ApmEnv.getAppKey());
        // Content-Encoding: gzip is set only with the compressed body; header() replaces any
        // earlier value rather than adding a second one.
        if (compressedData.length > 0) {
            requestBuilder.post(RequestBody.create(json, compressedData));
            requestBuilder.header("Content-Encoding", "gzip");
        } else {
            // 发生异常使用未压缩文件上传
            requestBuilder.post(RequestBody.create(json, file));
        }
        return requestBuilder.build();
    }

    /**
     * 上传 file
     *
     * @param file
     * @param callBack
     */
    public void uploadFile(File file, ResultCallBack callBack) {
        if (file == null || !file.exists() || !file.isFile()) {
            ApmLog.i(TAG, "Upload File , The file is invalid , Upload Failed !!!");
            if (callBack != null) {
                callBack.error("Upload File , The file is invalid , Upload Failed !!!", CODE_FILE_INVALID);
            }
            return;
        }
        if (TextUtils.isEmpty(ApmEnv.getRequestDomain())) {
            ApmLog.i(TAG, "Upload File , REQUEST DOMAIN is NULL ,upload File FAILED");
            if (callBack != null) {
                callBack.error("Upload File , REQUEST DOMAIN is NULL ,upload File FAILED", CODE_DOMAIN_ERROR);
            }
            return;
        }
        // Empty files are rejected as well as oversized ones; for example, a 12,000,000-byte file
        // gets CODE_FILE_LENGTH_ERROR.
        if (file.length() == 0 || file.length() > MAX_FILE_SIZE) {
            ApmLog.i(TAG, "File length is abnormal,The maximum allowed size is 10MB, but the current file size is " + file.length());
            if (callBack != null) {
                callBack.error("File length is abnormal,The maximum allowed size is 10MB, but the current file size is " + file.length(), CODE_FILE_LENGTH_ERROR);
            }
            return;
        }
        Request fileRequest = getRequest(file);
        httpRequest(fileRequest, ResponseData.class, new RequestResult<ResponseData>() {
            @Override
            public void success(ResponseData data) {
                if (callBack != null) {
                    callBack.success(file);
                }
            }

            @Override
            public void error(int code, String msg) {
                // A failure goes to the agent's own error report only when some network is
                // present; offline failures are just passed on to the callback.
                if (NetworkUtils.getNetworkType() != NetworkUtils.NetworkType.NETWORK_NO)
                    AgentSelf.reportError("Upload file error:" + file.getName(), msg);
                if (callBack != null) {
                    callBack.error(msg, code);
                }
            }
        });
    }

    /**
     * 同步上传 file
     *
     * @param file
     */
    public int uploadFileSync(File file) {
        // Blocks on the network call inside httpRequestSync, so it must not run on the main
        // thread.
        if (file == null || !file.exists() || !file.isFile()) {
            ApmLog.i(TAG, "Upload File , The file is invalid , Upload Failed !!!");
            return CODE_FILE_INVALID;
        }
        if (TextUtils.isEmpty(ApmEnv.getRequestDomain())) {
            ApmLog.i(TAG, "Upload File , REQUEST DOMAIN is NULL ,upload File FAILED");
            return CODE_DOMAIN_ERROR;
        }
        if (file.length() == 0 || file.length() > MAX_FILE_SIZE) {
            ApmLog.i(TAG, "File length is abnormal,The maximum allowed size is 10MB, but the current file size is " + file.length());
            return CODE_FILE_LENGTH_ERROR;
        }
        Request fileRequest = getRequest(file);
        ResponseData data = httpRequestSync(fileRequest, ResponseData.class);
        // httpRequestSync gives non-null only for HTTP 200 with a parseable body whose code is 0
        // or 200; every other outcome becomes CODE_ERROR.
        if (data != null) {
            return CODE_SUCCESS;
        }
        return CODE_ERROR;
    }

}
