/*
 * Uploads a string payload to the report endpoint on the current request domain, gzip-compressed
 * when compression succeeds, with signature and app-key headers. The outcome goes to an optional
 * ResultCallBack: on success the caller's keys are handed back unchanged, and on error the message
 * and code pass through.
 */
package com.branoro.agent.common.http;

import android.text.TextUtils;

import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.bean.http.ResponseData;
import com.branoro.agent.common.http.base.BaseRequest;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.utils.SignatureHeaderUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ReportDataApi extends BaseRequest<ResponseData> {
    public String TAG = "Apm.agentlog.ReportDataApi";
    public final String URL_REPORT = "/web-endpoint/app/report";
    /**
     * Getting the shared ParamApi here makes sure its foreground listener is registered once any
     * reporter exists.
     */
    public ParamApi signatureModel = ParamApi.getInstance();

    public ReportDataApi() {
    }

    /**
     * Returns the gzip bytes of the UTF-8 input, or an empty array on IOException; closing the
     * stream before toByteArray writes the gzip trailer, without which the output is incomplete.
     */
    public byte[] compressString(final String input) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzos = new GZIPOutputStream(out);
            gzos.write(input.getBytes("UTF-8"));
            gzos.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * 上传bean数据
     */
    public void reportData(String data, final String[] keys, final ResultCallBack callBack) {
        // Without a request domain there is nowhere to send, so the call fails at once with code
        // -1 and no request is made.
        if (TextUtils.isEmpty(ApmEnv.getRequestDomain())) {
            ApmLog.i(TAG, "REQUEST DOMAIN is NULL ,upload data FAILED");
            if (callBack != null) {
                callBack.error("REQUEST DOMAIN is NULL ,upload data FAILED", -1);
            }
            return;
        }

        final byte[] compressed = compressString(data);
        Request.Builder requestBuilder = new Request.Builder()
                .url(ApmEnv.getRequestDomain() + URL_REPORT);
        // Add request header
        SignatureHeaderUtils.addSignatureHeader(requestBuilder, ApmEnv.getSecret());
        SignatureHeaderUtils.addAppKeyHeader(requestBuilder, ApmEnv.getAppKey());
        // Add request body
        if (compressed.length > 0) {
            requestBuilder.post(RequestBody.create(MediaType.parse("application/json"), compressed));
            requestBuilder.header("Content-Encoding", "gzip");
        } else {
            requestBuilder.post(RequestBody.create(MediaType.parse("application/json"), data));
        }

        httpRequest(requestBuilder.build(), ResponseData.class, new RequestResult<ResponseData>() {
            @Override
            public void error(int code, String msg) {
                if (callBack != null) {
                    callBack.error(msg, code);
                }
            }

            @Override
            public void success(ResponseData data) {
                if (callBack != null) {
                    callBack.success(keys);
                }
            }
        });
    }

    public interface ResultCallBack {
        void error(String msg, int code);

        void success(String[] keys);
    }
}
