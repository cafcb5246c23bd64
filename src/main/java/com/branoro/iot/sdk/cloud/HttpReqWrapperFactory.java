/*
 * Process-wide factory that caches one HTTP request wrapper per server type and hands it out under
 * a lock. Every wrapper it builds shares the single RequestConfig, so a token or context set here
 * is seen by all of them. The sign secret, by contrast, is copied into a wrapper only when that
 * wrapper is built.
 */
package com.branoro.iot.sdk.cloud;

import android.content.Context;

import com.branoro.iot.sdk.MideaSDK;
import com.branoro.iot.sdk.MasHttpRequestWrapper;
import com.branoro.iot.sdk.MucHttpRequestWrapper;
import com.branoro.iot.sdk.RequestConfig;
import com.branoro.iot.sdk.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class HttpReqWrapperFactory {
    public static final HttpReqWrapperFactory sInstance = new HttpReqWrapperFactory();
    /**
     * Holds at most one wrapper per ServerType; a request with a different host replaces the
     * entry.
     */
    public final Map<ServerType, MideaHttpRequestWrapper> mWrapperCacheMap = new HashMap<>();
    // 共享数据
    public final RequestConfig mRequestConfig = new RequestConfig();
    public String mSignSecret;

    public static HttpReqWrapperFactory getInstance() {
        return sInstance;
    }

    public synchronized String getReqID(ServerType serverType, String host) {
        return getReqWrapper(serverType, host).getReqID();
    }

    public synchronized MideaHttpRequestWrapper getReqWrapper(ServerType serverType, String host) {
        MideaHttpRequestWrapper requestWrapper = mWrapperCacheMap.get(serverType);
        // The shared config takes the SDK's context lazily when none was set through setContext.
        if (null != mRequestConfig && null == mRequestConfig.getContext()) {
            mRequestConfig.setContext(MideaSDK.getInstance().getContext());
        }
        // A new wrapper is built on first use or when the host differs, ignoring case. A cached
        // wrapper keeps the secret it was built with, so setSignSecret affects only wrappers built
        // afterwards.
        if (null == requestWrapper || !requestWrapper.getHost().equalsIgnoreCase(host)) {
            if (ServerType.Type_MUC == serverType) {
                requestWrapper = new MucHttpRequestWrapper(host, mSignSecret);
                requestWrapper.setRequestConfig(mRequestConfig);
            } else if (ServerType.Type_MAS == serverType) {
                requestWrapper = new MasHttpRequestWrapper(host, mSignSecret);
                requestWrapper.setRequestConfig(mRequestConfig);
            }
            mWrapperCacheMap.put(serverType, requestWrapper);
        }
        return requestWrapper;
    }

    public void setAccessToken(String accessToken) {
        // All cached wrappers see the new token at once, because they hold the same config object.
        mRequestConfig.setAccessToken(accessToken);
        // 刷新Session的accesssToken
        SessionManager.getInstance().refresh();
    }

    public void setContext(Context context) {
        mRequestConfig.setContext(context);
    }

    public void setSignSecret(String signSecret) {
        this.mSignSecret = signSecret;
    }

    public enum ServerType {
        Type_MUC,
        Type_MAS
    }
}
