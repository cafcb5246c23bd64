/*
 * A broadcast receiver that, on every broadcast it receives, creates a WeChat Open SDK API for the
 * context and registers the app id from WxPayConfig with it.
 */
package com.drarezo.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.core.wxconfig.WxPayConfig;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        // 将该app注册到微信
        msgApi.registerApp(WxPayConfig.appId);
    }
}
