/*
 * Callback interface with one notification that initialization has completed.
 */
package com.drarezo.muc.api.callback;

public interface SdkInitListener {
    /**
     * 初始化完成
     */
    void onInitialized();
}
