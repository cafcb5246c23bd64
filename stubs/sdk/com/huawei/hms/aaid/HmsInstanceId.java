// Stand-in for HMS Push (not served by a registry). A token needs HMS Core (its package installed,
// see HuaweiApiAvailability) and an app id; else getToken fails as the kit does. Tokens are kept per
// app id until deleted.
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class HmsInstanceId {
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context.getApplicationContext());
    }

    public String getToken(String appId, String scope) throws Exception {
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) != ConnectionResult.SUCCESS) {
            throw new Exception("HMS Core is not installed");
        }
        if (TextUtils.isEmpty(appId)) {
            throw new Exception("no app id");
        }
        return TOKENS.computeIfAbsent(appId + "/" + scope, k -> UUID.randomUUID().toString());
    }

    public void deleteToken(String appId, String scope) {
        TOKENS.remove(appId + "/" + scope);
    }
}
