/*
 * Fetches runtime parameters from the server (a signature, the upload domain and an authority
 * level) and stores them for the rest of the agent. Building the shared instance registers a
 * foreground listener, so each foreground event with true sends a callback-based request;
 * requestParamSync sends the same body and headers but takes the response as a return value. Both
 * post JSON with app, device, session and user identifiers plus any saved signature, then hand
 * non-empty response fields to setSignature, setDomain and setAuthority. If no upload domain is
 * saved afterwards, the base URL is saved as the default.
 */
package com.branoro.agent.common.http;

import android.text.TextUtils;

import com.branoro.agent.common.AgentSelf;
import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.AppActiveDelegate;
import com.branoro.agent.common.bean.http.DataSignature;
import com.branoro.agent.common.http.base.BaseRequest;
import com.branoro.agent.common.listeners.IAppForeground;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.utils.ApmSpInfoUtil;
import com.branoro.agent.common.utils.DeviceInfo;
import com.branoro.agent.common.utils.NetworkUtils;
import com.branoro.agent.common.utils.SignatureHeaderUtils;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求signature的网络请求工具类
 */
public class ParamApi extends BaseRequest<DataSignature> {
    public String TAG = "Apm.agent_log.SignatureApi";
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    public volatile static ParamApi instance;
    public final String urlPath;
    /**
     * Static, so one callback serves all instances; setCallback replaces any earlier one, and null
     * turns notification off.
     */
    public static ParamApiCallback paramApiCallback;
    public static ParamApi getInstance() {
        if (instance == null) {
            synchronized (ParamApi.class) {
                if (instance == null) {
                    instance = new ParamApi();
                }
            }
        }
        return instance;
    }
    /**
     * Every construction adds another foreground listener, so going through getInstance keeps it
     * to one.
     */
    public ParamApi() {
        urlPath = "/web-endpoint/app/param";
        AppActiveDelegate.INSTANCE.addListener(new IAppForeground() {
            @Override
            public void onForeground(boolean foreground) {
                if (foreground)
                    requestParam();
            }
        });
    }

    /**
     * The saved signature is sent only when non-empty, so with nothing saved the body has no
     * signature field.
     */
    public void requestParam(){
        String saveSignature = ApmSpInfoUtil.getSignature();
        try {
            JSONObject object = new JSONObject();
            object.put("appKey", ApmEnv.getAppKey());
            object.put("device_id", DeviceInfo.getDeviceId(ApmEnv.getApplication()));
            object.put("platform", DeviceInfo.getOS());
            object.put("servicename", ApmEnv.getServiceName());
            object.put("session_id", DeviceInfo.getSessionId());
            if (!TextUtils.isEmpty(saveSignature)) {
                object.put("signature", saveSignature);
            }
            object.put("user_id", ApmEnv.getUserId());
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json")
                    , object.toString());
            Request.Builder builder = new Request.Builder()
                    .url(ApmEnv.getBaseUrl() + urlPath)
                    .post(requestBody);
            // Add request header
            SignatureHeaderUtils.addSignatureHeader(builder, ApmEnv.getSecret());
            SignatureHeaderUtils.addAppKeyHeader(builder, ApmEnv.getAppKey());
            Request request = builder.build();
            httpRequest(request, DataSignature.class, new BaseRequest.RequestResult<DataSignature>() {
                @Override
                public void error(int code, String msg) {
                    // Failures go to AgentSelf only while some network is present; offline
                    // failures are just logged.
                    if (NetworkUtils.getNetworkType() != NetworkUtils.NetworkType.NETWORK_NO) {
                        AgentSelf.reportError(ApmEnv.getBaseUrl() + urlPath, msg);
                    }
                    ApmLog.i(TAG, "Request Param Failed:" + msg);
                }

                @Override
                public void success(DataSignature data) {
                    // A response without a data object changes no stored value but still reaches
                    // the default-domain step below.
                    if (data.getData() != null) {
                        setSignature(data.getData().getSignature());
                        setDomain(data.getData().getRequestDomain());
                        setAuthority(data.getData().getAuthority());
                    }
                    // 如果本地没有上传地址，将默认上传地址同步给本地
                    if (TextUtils.isEmpty(ApmSpInfoUtil.getDomain())){
                        ApmSpInfoUtil.saveDomain(ApmEnv.getBaseUrl());
                    }
                }
            });
        } catch (JSONException e) {
            ApmLog.i(TAG, "Request Param Failed:" + e.getMessage());
        }
    }

    /**
     * Unlike requestParam, failures here are only logged and never sent to AgentSelf.
     */
    public void requestParamSync() {
        String saveSignature = ApmSpInfoUtil.getSignature();
        try {
            JSONObject object = new JSONObject();
            object.put("appKey", ApmEnv.getAppKey());
            object.put("device_id", DeviceInfo.getDeviceId(ApmEnv.getApplication()));
            object.put("platform", DeviceInfo.getOS());
            object.put("servicename", ApmEnv.getServiceName());
            object.put("session_id", DeviceInfo.getSessionId());
            if (!TextUtils.isEmpty(saveSignature)) {
                object.put("signature", saveSignature);
            }
            object.put("user_id", ApmEnv.getUserId());

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json")
                    , object.toString());
            Request.Builder builder = new Request.Builder()
                    .url(ApmEnv.getBaseUrl() + urlPath)
                    .post(requestBody);
            // Add request header
            SignatureHeaderUtils.addSignatureHeader(builder, ApmEnv.getSecret());
            SignatureHeaderUtils.addAppKeyHeader(builder, ApmEnv.getAppKey());
            Request request = builder.build();
            DataSignature response = httpRequestSync(request, DataSignature.class);
            // Code 0 or 200 counts as success; a null response or, say, code 500 returns early and
            // stores nothing.
            if (response == null || (response.getCode() != 0
                    && response.getCode() != 200)) {
                ApmLog.e("Apm",urlPath + ": 接口请求失败!");
                return;
            }
            ApmLog.d("Apm","requestParam: 请求成功啦!");
            if (response.getData() != null) {
                setSignature(response.getData().getSignature());
                setDomain(response.getData().getRequestDomain());
                setAuthority(response.getData().getAuthority());
            }
            // 如果本地没有上传地址，将默认上传地址同步给本地
            if (TextUtils.isEmpty(ApmSpInfoUtil.getDomain())){
                ApmSpInfoUtil.saveDomain(ApmEnv.getBaseUrl());
            }
        } catch (JSONException e) {
            ApmLog.i(TAG, "Request signature Failed:\n" + e.getMessage());
        }
    }

    /**
     * Empty values are ignored, so a reply that omits a field keeps the previously stored one.
     */
    private void setSignature(String sign){
        if (!TextUtils.isEmpty(sign)){
            ApmSpInfoUtil.saveSignature(sign);
        }
    }

    /**
     * Sets the live request domain in ApmEnv as well as the saved copy, so the next reportData
     * call targets it.
     */
    private void setDomain(String domain){
        if (!TextUtils.isEmpty(domain)){
            ApmEnv.setRequestDomain(domain);
            ApmSpInfoUtil.saveDomain(domain);
        }
    }

    /**
     * Example: "3" stores 3 and passes 3 to the callback; "abc" makes parseInt throw, which is
     * logged and leaves the stored value and callback untouched.
     */
    private void setAuthority(String authority){
        if (!TextUtils.isEmpty(authority)){
            try {
                int authorityValue = Integer.parseInt(authority);
                ApmSpInfoUtil.setAuthority(authorityValue);
                if(paramApiCallback!=null){
                    paramApiCallback.requestSuccess(authorityValue);
                }
            }catch (Exception e){
                ApmLog.e("Apm", urlPath + ": Authority解析失败!\n" + e.getMessage());
            }
        }
    }

    public static void setCallback(ParamApiCallback callback){
        ParamApi.paramApiCallback = callback;
    }

    /**
     * Receives the parsed authority each time a response carries a valid one.
     */
    public interface ParamApiCallback{
        void requestSuccess(int authtiry);
    }
}
