// Stand-in for the Aliyun mobile push SDK (not served by a registry): the callback of its commands.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
