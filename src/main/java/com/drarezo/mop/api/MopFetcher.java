/*
 * Callback the app hands to MopSdk.setup, which stores it on the reporter; it supplies the
 * account, employee id and device id, and each value may be null.
 */
package com.drarezo.mop.api;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public interface MopFetcher {

    String UNKNOWN_EMP_ID = "unknown";

    /**
     * 用户账号
     */
    @Nullable String fetchUserAccount();

    /**
     * 员工ID号
     */
    @Nullable String fetchEmpId();

    /**
     * 设备唯一标识
     */
    @Nullable String fetchDeviceId(@NonNull Context context);

}
