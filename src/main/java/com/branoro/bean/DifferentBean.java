/*
 * Feature switches for the app variant. Most return fixed values, and showOrgWaterMark asks
 * UserAppAccess. The eager singleton needs CommonApplication ready when the class loads.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.res.Resources;

import com.branoro.commonui.CommonApplication;

/**
 * APP差异化配置
 */
public class DifferentBean {
    public Context context;
    public Resources resources;
    public String packageName;
    public static DifferentBean instance = new DifferentBean();

    public static DifferentBean getInstance() {
        return instance;
    }

    public DifferentBean() {
        context = CommonApplication.getApp().getBaseContext();
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    /**
     * 是否显示公司水印
     */
    public boolean showOrgWaterMark() {
        // The only switch that varies at runtime; the result comes from UserAppAccess.
        return UserAppAccess.hasOrgWaterMark();
    }

    public boolean replayAudio() {
        return true;
    }

    public boolean showBigImage() {
        return false;
    }

    public boolean adjustScreenOrientation() {
        return false;
    }

    public boolean showScan() {
        return true;
    }

    public boolean showFeedback() {
        return true;
    }

    public boolean supportForwardMultiUser() {
        return false;
    }


    public boolean supportGroupShareFile() {
        return false;
    }
}
