/*
 * Turns the request and response bodies of text-typed HTTP exchanges into strings and hands them,
 * with the matching HttpTraceData, to a registered TraceDataCallback. process is the entry point:
 * it does nothing unless a callback is set, finds the trace by the call's hash-code key, checks
 * the response media type with needParseContent, then reads both bodies. The body readers skip
 * compressed content (bodyEncoded) and binary content (isPlaintext). The callback is one static
 * field shared by every call, so setTraceDataCallback affects all later requests.
 */
package com.branoro.agent.monitor_http.okhttp;

import android.text.TextUtils;

import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.monitor_http.MonitorHttp;
import com.branoro.agent.monitor_http.callback.TraceDataCallback;
import com.branoro.agent.monitor_http.model.HttpTraceData;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

public class TraceDataProcess {

    public static final String TAG = "Apm.TraceDataProcess";
    public static final Charset UTF8 = StandardCharsets.UTF_8;

    public static TraceDataCallback traceDataCallback;
    public static final MediaType textPlain = MediaType.get("text/plain");
    public static final MediaType applicationJson = MediaType.get("application/json");
    public static final MediaType applicationXml = MediaType.get("application/xml");
    public static final MediaType textHtml = MediaType.get("text/html");

    public static void setTraceDataCallback(TraceDataCallback callback) {
        traceDataCallback = callback;
    }

    public static boolean isTraceDataListenerEnabled() {
        return traceDataCallback != null;
    }

    /** 解析请求与响应内容并交给监听器处理 */
    public static void process(Interceptor.Chain chain, Request request, Response response) {
        if (!isTraceDataListenerEnabled()){
            return;
        }

        HttpTraceData data = null;
        try {
            // The key matches the one HttpMonitorEventListener builds in callStart, so this finds
            // the trace that listener opened for the same call.
            data = MonitorHttp.getHttpTraceData(chain.call().hashCode() + "");

            String requestContent = null;
            String responseContent = null;
            // Bodies are read only for plain text, JSON, XML or HTML responses; otherwise the
            // callback still runs, but with null content.
            if (needParseContent(request, response) && !TextUtils.isEmpty(request.url().toString())) {
                requestContent = requestBodyToString(request);
                responseContent = responseBodyToString(response);
            }

            if (data != null) {
                if (!TextUtils.isEmpty(requestContent)){
                    data.setRequestData(requestContent);
                }
                if (!TextUtils.isEmpty(responseContent)){
                    data.setResponseData(responseContent);
                }
                // responseContent may be null here, e.g. for a binary or gzip-encoded response.
                traceDataCallback.businessProcess(request, response, responseContent, data);
            } else {
                ApmLog.e(TAG, "HttpTraceData is null , Don't call the businessProcess method.");
            }
        } catch (Throwable e) {
            ApmLog.printErrAndReport(TAG, e, "Okhttp process error:\n");
        } finally {
            if (data != null){
                // Placed in finally so the trace is marked finished even when reading a body or
                // the callback throws.
                data.processDataFinish();
            }
        }
    }

    public static boolean needParseContent(Request request, Response response) {
        boolean needParse = true;
        String url = request.url().toString();
        if (response == null || response.body() == null) {
            ApmLog.d(TAG, "response == null , NOT Need Parse Response Content!  url="+url);
            needParse = false;
        } else {
            // Only type and subtype are compared, so "application/json; charset=utf-8" counts as
            // JSON, while "image/png" turns parsing off.
            MediaType mediaType = response.body().contentType();
            if (mediaType == null) {
                ApmLog.d(TAG, "mediaType == null , NOT Need Parse Response Content!  url="+url);
                needParse = false;
            } else if (!areMediaTypesSame(mediaType, textPlain)
                    && !areMediaTypesSame(mediaType, applicationJson)
                    && !areMediaTypesSame(mediaType, applicationXml)
                    && !areMediaTypesSame(mediaType, textHtml)) {
                ApmLog.d(TAG, "mediaType == " + mediaType + " , NOT Need Parse Response Content!  url="+url);
                needParse = false;
            }
        }
        return needParse;
    }

    /**
     * Two nulls count as equal and one null as different; parameters such as charset are ignored,
     * and the String comparison is case-sensitive.
     */
    public static boolean areMediaTypesSame(MediaType m1, MediaType m2) {
        boolean same = true;
        if (m1 == null && m2 == null) {
            return same;
        } else if (m1 != null && m2 != null) {
            if (!m1.type().equals(m2.type())) {
                same = false;
            } else if (!m1.subtype().equals(m2.subtype())) {
                same = false;
            }
            return same;
        } else {
            return false;
        }
    }

    public static String requestBodyToString(Request request) throws IOException {
        RequestBody requestBody = request.body();
        String result = null;
        // A request whose Content-Encoding is anything but identity, such as gzip, yields null
        // without its body being written.
        boolean encoded = bodyEncoded(request.headers());

        if (encoded) {
            ApmLog.i(TAG, request.url() + " (encoded body omitted)");
        } else if (requestBody != null) {
            Buffer buffer = new Buffer();
            // The whole request body is serialized into memory before the plaintext check.
            requestBody.writeTo(buffer);
            Charset charset = UTF8;
            MediaType mediaType = requestBody.contentType();
            if (mediaType != null) {
                // Uses the content type's charset parameter, defaulting to UTF-8 when the
                // parameter is absent.
                charset = mediaType.charset(UTF8);
            }
            if (isPlaintext(buffer)) {
                result = buffer.readString(charset);
            } else {
                // A binary request body is replaced by fixed placeholder text rather than null.
                result = "(The content of the request is binary.)";
            }
        }

        return result;
    }

    public static String responseBodyToString(Response response) {
        if (response == null) {
            return null;
        }
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        try {
            boolean hasBody = hasBody(response);

            if (!hasBody) {
                return null;
            } else  {

                boolean encoded = bodyEncoded(response.headers());
                if (encoded) {
                    return null;
                }

                BufferedSource source = body.source();
                // Long.MAX_VALUE asks the source to buffer the entire body, so a large response is
                // held in memory in full.
                source.request(9223372036854775807L);
                Buffer buffer = source.buffer();
                if (!isPlaintext(buffer)) {
                    ApmLog.i(TAG,"responseBody is binary."+response.request().url());
                    return null;
                }

                Charset contentCharset = null;
                MediaType mediaType = body.contentType();
                if (mediaType != null) {
                    contentCharset = mediaType.charset(UTF8);
                }

                // contentCharset is null only when there is no content type, since charset(UTF8)
                // already supplies a default; UTF-8 is used then.
                Charset charset = contentCharset;
                if (contentCharset == null) {
                    charset = UTF8;
                }
                // Reading from a clone leaves the source's buffer intact, so the response body can
                // still be consumed after this.
                return buffer.clone().readString(charset);
            }
        } catch (Throwable e) {
            ApmLog.printErrAndReport(TAG, e, "responseBody To String error:\n");
            return null;
        }
    }

    public static boolean hasBody(Response response) {

        String requestMethod = response.request().method();
        if (requestMethod.equals("HEAD")) {
            return false;
        } else {
            int responseCode = response.code();
            // && binds tighter than ||, so this is true when the code is not 1xx, 204 or 304, or a
            // Content-Length is known, or the body is chunked; e.g. 200 gives true, while 204 with
            // neither Content-Length nor chunked encoding gives false.
            return (responseCode < 100 || responseCode >= 200) && responseCode != 204 && responseCode != 304 || HttpHeaders.contentLength(response) != -1L || "chunked".equalsIgnoreCase(response.header("Transfer-Encoding"));
        }
    }

    public static boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // A missing header or identity means unencoded; gzip, deflate and the like count as
        // encoded.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    public static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Only the first 64 bytes are inspected, and at most 16 code points of them; an empty
            // buffer counts as plaintext.
            long byteCount = buffer.size() < 64L ? buffer.size() : 64L;
            buffer.copyTo(prefix, 0L, byteCount);

            for(int i = 0; i < 16; ++i) {
                if (prefix.exhausted()) {
                    break;
                }

                int codePoint = prefix.readUtf8CodePoint();
                // Any control character other than whitespace, such as NUL, marks the data as
                // binary, while tabs and newlines pass.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }

            return true;
        } catch (EOFException e) {
            return false;
        }
    }
}
