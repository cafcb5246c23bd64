/*
 * Checks the result code of a red-envelope response and, if asked, tells the user about a failure
 * with a short Toast. The message comes from the code table in LMBean. Codes with no entry, and
 * null responses, fall back to the generic server-error string.
 */
package com.branoro.luckymoney.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.branoro.commonui.util.SystemUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.model.LMBase;

import java.util.Locale;

/**
 * rest请求处理
 */
public class LMRestHandlerBean {
    private static String TAG = "LMRestHandlerBean";
    private Context context;
    private LMBean lmBean;
    private static LMRestHandlerBean instance;

    public LMRestHandlerBean(Context context) {
        // Keeps the application context, so Toasts can be shown without holding an Activity.
        this.context = context.getApplicationContext();
        lmBean = LMBean.getInstance(this.context);
    }

    public static LMRestHandlerBean getInstance(Context context) {
        if (instance == null) {
            instance = new LMRestHandlerBean(context);
        }
        return instance;
    }


    /**
     * 检查请求结果
     */
    public boolean checkResult(LMBase lmBase) {
        // By default a failure shows a Toast.
        return checkResult(lmBase, true);
    }

    /**
     * 获取错误信息
     */
    public String getStatusMsg(int code) {
        try {
            // HashMap.get returns null for an unknown code, and checkResult treats null as empty.
            return lmBean.getStatusCodeMap().get(code);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
            return "";
        }
    }

    /**
     * 检查请求结果
     *
     * @return true 请求成功， false 请求失败
     */
    public boolean checkResult(LMBase lmBase, boolean isNotice) {
        if (lmBase != null) {


            // Only code 1 counts as success. Every other code returns false, including 11 and 14.
            if (lmBase.getCode() == 1) {

                Log.e(TAG, "RestErrorHandlerBean checkResult Success");
                return true;
            }
            if (isNotice) {
                String msg;
                if (SystemUtil.getCurrentLocale(context).getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                    msg = getStatusMsg(lmBase.getCode());
                } else {
                    msg = getStatusMsg(lmBase.getCode());
                }
                // Example: code 99 has no entry, get returns null, and the Toast shows
                // mc_exception_server.
                if (TextUtils.isEmpty(msg)) {
                    msg = context.getString(R.string.mc_exception_server);
                }
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

            }
            Log.e(TAG, "RestErrorHandlerBean checkResult Error");
            return false;
        }
        // A null response has no code to look up, so it is reported as a server error.
        if (isNotice) {
            Toast.makeText(context, context.getString(R.string.mc_exception_server), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

}
