/*
 * Resolves branding resources by name at runtime, so an app variant can override a drawable or
 * string by defining one with the preferred name. When that name is absent, each getter falls back
 * to a default name. The eager singleton captures the application's base context, resources and
 * package name when the class loads. Getters return a resource id, and 0 when no candidate name
 * exists.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.res.Resources;

import com.branoro.commonui.CommonApplication;
import com.branoro.utils.BuildConfigHelper;

/**
 * APP差异化配置
 */
public class DiffBean {
    public Context context;
    public Resources resources;
    public String packageName;
    /**
     * Created when the class loads, so CommonApplication.getApp() must already return the
     * application by then.
     */
    public static DiffBean instance = new DiffBean();

    public static DiffBean getInstance() {
        return instance;
    }

    public DiffBean() {
        context = CommonApplication.getApp().getBaseContext();
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    /**
     * 是否不显示版权声明
     */
    public static boolean isNoCopyRight() {
        // Reads the APP_NO_COPY_RIGHT build flag, passing false as the default.
        return BuildConfigHelper.booleanV("APP_NO_COPY_RIGHT", false);
    }

    @Deprecated
    public boolean isMission5() {
        return true;
    }

    /**
     * 关于界面Logo
     */
    public int getAboutLogo() {
        // getIdentifier returns 0 when the name is absent, which triggers the fallback name.
        int id = resources.getIdentifier("about_logo", "drawable", packageName);
        if (id == 0) {
            id = resources.getIdentifier("ic_launcher", "drawable", packageName);
        }
        return id;
    }

    /**
     * 分享到APP 的图标，找不到时返回默认值
     */
    public int getShareAppIcon(int defaultId) {
        // Falls back to the caller's id instead of a second name. If share_app_icon is missing,
        // defaultId is returned unchanged.
        int appOverIconId = resources.getIdentifier("share_app_icon", "drawable", packageName);
        if (appOverIconId != 0) {
            return appOverIconId;
        }
        return defaultId;
    }

    /**
     * 分享到APP 的图标
     */
    public int getShareAppIcon() {
        int id = resources.getIdentifier("share_app_icon", "drawable", packageName);
        if (id == 0) {
            id = resources.getIdentifier("mc_ic_share_meixin", "drawable", packageName);
        }
        return id;
    }

    /**
     * 分享到APP 的标题
     */
    public int getShareAppText() {
        int id = resources.getIdentifier("share_app_text", "string", packageName);
        if (id == 0) {
            id = resources.getIdentifier("mc_share_to_mc", "string", packageName);
        }
        return id;
    }

    /**
     * 登录界面Logo
     */
    public int getLoginLogo() {
        // A three-step chain: mc_ic_login_logo, then login_logo, then ic_launcher. The first name
        // found wins.
        int id = resources.getIdentifier("mc_ic_login_logo", "drawable", packageName);
        if (id == 0) {
            id = resources.getIdentifier("login_logo", "drawable", packageName);
        }
        if (id == 0) {
            id = resources.getIdentifier("ic_launcher", "drawable", packageName);
        }
        return id;
    }

    /**
     * 闪屏页Logo
     */
    public int getSplashLogo() {
        // If neither splash_logo nor mc_ic_splash_logo exists, the result is 0.
        int id = resources.getIdentifier("splash_logo", "drawable", packageName);
        if (id == 0) {
            id = resources.getIdentifier("mc_ic_splash_logo", "drawable", packageName);
        }
        return id;
    }

    /**
     * 启动页名称
     */
    public int getSplashName() {
        // A variant-specific string takes precedence over the shared "connect" string.
        int id = resources.getIdentifier("splash_name", "string", packageName);
        if (id == 0) {
            id = resources.getIdentifier("connect", "string", packageName);
        }
        return id;
    }

    /**
     * 登录界面密码提示
     */
    public int getLoginPasswordHint() {
        int id = resources.getIdentifier("login_password_hint", "string", packageName);
        if (id == 0) {
            id = resources.getIdentifier("login_input_password", "string", packageName);
        }
        return id;
    }

    /**
     * 登录界面用户名提示
     */
    public int getLoginUsernameHint() {
        int id = resources.getIdentifier("login_username_hint", "string", packageName);
        if (id == 0) {
            id = resources.getIdentifier("login_input_account", "string", packageName);
        }
        return id;
    }
}
