/*
 * Turns login business codes, IM status codes and throwables into messages shown to the user.
 * Known numeric business codes map to fixed Chinese text or string resources. Other lookups go
 * through the ErrorMessageManager from ErrorMessageProvider, which is given a code together with a
 * message.
 */
package com.branoro.bean;

import android.content.Context;
import android.text.TextUtils;

import com.drarezo.http.error.McHttpException;
import com.drarezo.im.api.type.StatusCode;
import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;

import app.config.core.error.ErrorMessageProvider;
import app.config.core.message.ErrorMessageManager;

import java.net.SocketTimeoutException;

public class ErrorTipBean {

    /**
     * Any code not listed returns an empty string, so callers can test the result with isEmpty.
     * Two codes use localized resources and the rest use literal text.
     */
    public static String getBusinessErrorMsg(Context context ,int errorCode) {
        if (errorCode == 61002) {
            return "登录异常，请稍后重试或联系服务台";
        } else if (errorCode == 61003) {
            return context.getString(R.string.p_start_password_error);
        } else if (errorCode == 61008) {
            return context.getString(R.string.p_start_username_error);
        } else if (errorCode == 61010) {
            return "手机号码已被重复注册，请联系服务台";
        } else if (errorCode == 61011) {
            return "用户邮箱重复，请报服务台";
        } else if (errorCode == 61012) {
            return "账号已被禁用，请联系服务台";
        } else if (errorCode == 61013) {
            return "密码已过期，请点击“忘记密码”修改";
        } else if (errorCode == 61014) {
            return "账号异常，请联系服务台";
        } else if (errorCode == 61015) {
            return "密码错误，请重新输入密码";
        } else if (errorCode == 61016) {
            return "用户在职状态异常，请联系服务台";
        } else if (errorCode == 61017) {
            return "自动登陆密码错误，请重新输入密码";
        } else if (errorCode == 61018) {
            return "自动登陆密码不存在或已过期，请重新输入密码";
        } else if (errorCode == 61019) {
            return "账号存在多个，请报服务台";
        } else if (errorCode == 61020) {
            return "账号已被锁定，请联系服务台";
        } else if (errorCode == 61021) {
            return "密码输错次数过多,请稍后重试";
        } else if (errorCode == 61022) {
            return "账号已被冻结，请联系服务台";
        } else if (errorCode == 61023) {
            return "账号或密码有误，请重新输入";
        } else if (errorCode == 61024) {
            return "密码强度较低，为了保障您的账户安全，请尽快更新密码";
        }else if (errorCode == 61201) {
            return "LDAP认证超时次数太多，请稍后重试或联系服务台";
        }else if (errorCode == 20006) {
            return "获取totp验证码失败，请联系服务台";
        }
        return "";
    }

    public static String getErrMsg(Context context ,StatusCode code){
        ErrorMessageManager manager = ErrorMessageProvider.get(context).getManager();
        // For code "12001" the real code is inside the message; for example msg "failed(61015)"
        // sets code to "61015". This changes the caller's StatusCode. Without matching parentheses
        // the code stays "12001".
        if (TextUtils.equals(code.code, "12001")) {
            int start = code.msg.indexOf("(");
            int end = code.msg.indexOf(")", start);
            // Only the first "(" and the first ")" after it are used.
            if (start > -1 && end > -1) {
                code.code = code.msg.substring(start + 1, end);
            }
        }
        // Passes the raw status message with the code, with no empty-message replacement, unlike
        // getErrorMsg.
        return manager.getMessage(code.code, code.msg);
    }
    /**
     * 获取错误提示信息
     */
    public static String getErrorMsg(String errorCode, String errorMsg) {
        // An empty or null errorMsg is replaced by "Unknown error" before the lookup.
        return ErrorMessageProvider.get(CommonApplication.getAppContext()).getManager().getMessage(errorCode, TextUtils.isEmpty(errorMsg) ? "Unknown error" : errorMsg);
    }
    /**
     * 获取错误提示信息
     */
    public static String getErrorMsg(Throwable throwable) {
        if (throwable == null) {
            return "未知错误";
        }
        // The numeric code is turned into text; for example 500 becomes "500" and is looked up
        // with the exception message.
        if (throwable instanceof McHttpException) {
            int errorCode = ((McHttpException) throwable).getErrorCode();
            return getErrorMsg(errorCode + "", throwable.getMessage());
        }
        // Timeouts get fixed network text with the exception message appended. Any other throwable
        // gets "未知错误:" plus its message, which becomes "null" when the message is null.
        if (throwable instanceof SocketTimeoutException) {
            return "连接网络异常，请检查网络后重试:" + throwable.getMessage();
        }
        return "未知错误:" + throwable.getMessage();
    }
}
