/*
 * Android HTTP request with a JSON body, signed by an optional SignPolicy just before it is sent.
 * The submit methods wrap the base class's asynchronous GET and POST and map the raw response to a
 * MideaResponseBody result or a MideaErrorMessage error on a MideaDataCallback. The POST path also
 * routes business and network errors through the SDK's global error handler, which can consume
 * them. getInputStream turns the JSON body into the stream the base class sends.
 */
package com.branoro.iot.sdk.cloud;

import android.os.Build;

import com.branoro.iot.sdk.HostnameVerifierFactory;
import com.branoro.iot.sdk.HttpMethods;
import com.branoro.iot.sdk.MideaDataCallback;
import com.branoro.iot.sdk.MideaSDK;
import com.branoro.iot.sdk.RequestParams;
import com.branoro.iot.sdk.SignPolicy;
import com.branoro.iot.sdk.SslUtils;
import com.branoro.iot.sdk.common.http.HttpCallback;
import com.branoro.iot.sdk.common.http.HttpRequest;
import com.branoro.iot.sdk.common.http.HttpResponse;
import com.branoro.iot.sdk.common.utils.ErrorCode;
import com.branoro.iot.sdk.entity.MideaErrorMessage;
import com.branoro.iot.sdk.porting.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

public class MideaHttpJsonRequest extends HttpRequest {
    public int retryCount = 0;
    public MideaHttpJsonBody mBodyJson;
    public SignPolicy mSignPolicy;

    public MideaHttpJsonRequest(String url, RequestParams<?> params, SignPolicy signPolicy) {
        super(url, params);
        this.mSignPolicy = signPolicy;

        // Below API 21 an SSL socket factory from SslUtils is also installed; newer versions keep
        // the default.
        setHostnameVerifier(HostnameVerifierFactory.create());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setSSLSocketFactory(SslUtils.getSocketFactory());
        }

    }

    /**
     * 处理签名
     */
    private void sign() {
        // Without a policy the request goes out unsigned. Every send path below calls this just
        // before it hands off to the base class.
        if (null != mSignPolicy) {
            mSignPolicy.sign(this);
        }
    }

    public MideaHttpJsonBody getBodyJson() {
        return mBodyJson;
    }

    @Override
    public InputStream getInputStream() throws FileNotFoundException {
        if (null != mBodyJson) {
            // The body is serialised on each call using the platform default charset. Null or
            // empty content leaves any existing mBodyStream in place.
            String content = mBodyJson.toString();
            if (null != content && content.length() > 0) {
                mBodyStream = new ByteArrayInputStream(content.getBytes());
            }
        }

        return super.getInputStream();
    }

    @Override
    public void onRequest() {
        // The hash code tags the log line so it can be paired with the response log below.
        LogUtils.i("Request(" + hashCode() + "):" + this.toString());
    }

    @Override
    public void onResponse(HttpResponse response) {
        LogUtils.i("Response for (" + hashCode() + ")" + getURL() + ": " + response.toString());
    }

    public void setBodyJson(MideaHttpJsonBody bodyJson) {
        this.mBodyJson = bodyJson;
    }

    public void setSignPolicy(SignPolicy policy) {
        this.mSignPolicy = policy;
    }

    /**
     * 서명처리 결과를 요청(submit)한다.
     */
    public MideaHttpJsonRequest submitGet(ExecutorService executor, final MideaDataCallback<MideaResponseBody> callback) {
        sign();
        if (null != callback) {
            // Calls super.doGet rather than the override below, so the request is signed only
            // once. Only status 200 counts as success, and GET errors never go to the global error
            // handler.
            super.doGet(executor, new HttpCallback() {
                @Override
                public void onRequestComplete(HttpRequest httpRequest, HttpResponse httpResponse) {
                    if (httpResponse.getCode() == 200) {
                        MideaResponseBody body = (MideaResponseBody) httpResponse.getBody();
                        callback.onComplete(body);
                    } else {
                        MideaErrorMessage error = new MideaErrorMessage(httpResponse.getCode(), httpResponse.getMessage(), httpResponse.getBody());
                        callback.onError(error);
                    }
                }
            });
        } else {
            // Without a callback the signed request is still passed on, with a null callback.
            super.doGet(executor, null);
        }

        return this;
    }

    /**
     * 서명처리 결과를 요청(submit)한다.
     */
    public MideaHttpJsonRequest submitPost(ExecutorService executor, final MideaDataCallback<MideaResponseBody> callback) {
        // The method is set before sign() runs, so a policy that reads the method sees POST.
        mHttpMethod = HttpMethods.Method.POST;
        sign();
        if (null != callback) {
            super.doPost(executor, new HttpCallback() {
                @Override
                public void onRequestComplete(HttpRequest httpRequest, HttpResponse httpResponse) {
                    if (httpResponse.getCode() == 200) {
                        MideaResponseBody body = (MideaResponseBody) httpResponse.getBody();
                        if (null != body) {
                            // Stamps the request time and URL onto the body before any handler or
                            // callback receives it.
                            body.setRequestTime(httpResponse.getRequestTime());
                            body.setRequestUrl(getURL());
                            // A 200 response can still carry a business error. A body code other
                            // than 0 or 200 is offered to the global handler, wrapped with a
                            // network/IoT error code. If the handler returns true the callback is
                            // never called; otherwise onComplete still receives the body, just as
                            // it does for a null body.
                            if (body.getCode() != 0 && body.getCode() != 200) {
                                MideaSDK.MideaGlobalErrorHandler mGlobalErrorHandler = MideaSDK.getInstance().getGlobalErrorHandler();
                                if (null != mGlobalErrorHandler) {
                                    MideaErrorMessage errorMessage = new MideaErrorMessage(ErrorCode.getErrCode(ErrorCode.BusinessCode.NETWORK, ErrorCode.SrcCode.SRC_IOT, 0), body.getCode(), body.getMessage(), body);
                                    boolean isConsume = mGlobalErrorHandler.handleError(errorMessage, MideaHttpJsonRequest.this, callback);
                                    if (isConsume) {
                                        return;
                                    }
                                }
                            }
                        }
                        callback.onComplete(body);
                    } else if (ErrorCode.Network.SRC_NETWORK_ERROR == httpResponse.getCode()) {
                        // Transport failures reported with the network error code get the same
                        // chance to be consumed before they reach onError.
                        MideaSDK.MideaGlobalErrorHandler mGlobalErrorHandler = MideaSDK.getInstance().getGlobalErrorHandler();
                        MideaErrorMessage errorMessage = new MideaErrorMessage(ErrorCode.Network.SRC_NETWORK_ERROR, httpResponse.getMessage());
                        if (null != mGlobalErrorHandler && mGlobalErrorHandler.handleError(errorMessage, MideaHttpJsonRequest.this, callback)) {
                            return;
                        }
                        callback.onError(errorMessage);
                    } else {
                        // Every other status goes straight to onError with the code, message and
                        // body.
                        MideaErrorMessage error = new MideaErrorMessage(httpResponse.getCode(), httpResponse.getMessage(), httpResponse.getBody());
                        callback.onError(error);
                    }
                }
            });
        } else {
            super.doPost(executor, null);
        }

        return this;
    }

    @Override
    public String toString() {
        // Builds a log-friendly, HTTP-like dump: a start line with the fixed text POST and 1.0,
        // one name:value line per header, a blank line, and then the JSON body.
        StringBuilder builder = new StringBuilder();

        // start-line
        builder.append("\r\n");

        builder.append("POST");
        builder.append("  ");
        builder.append(getURL());
        builder.append("   ");
        builder.append("1.0");
        builder.append("\r\n");

        // headers
        java.util.Iterator<?> itr = getHeader().getAllHeaders().keySet().iterator();
        while (itr.hasNext()) {
            String name = (String) itr.next();
            builder.append(name)
                    .append(":")
                    .append(getHeader().getHeader(name)).append("\r\n");
        }
        builder.append("\r\n");

        // bodys
        if (null != mBodyJson) {
            builder.append(mBodyJson.toString());
            builder.append("\r\n");
        }

        return builder.toString();
    }


    @Override
    public MideaHttpJsonRequest doGet(ExecutorService executor, HttpCallback callback) {
        // Callers who pass a raw HttpCallback are signed here too, but the response is not mapped.
        sign();
        super.doGet(executor, callback);
        return this;
    }

    @Override
    public MideaHttpJsonRequest doPost(ExecutorService executor, HttpCallback callback) {
        sign();
        super.doPost(executor, callback);
        return this;
    }
}
