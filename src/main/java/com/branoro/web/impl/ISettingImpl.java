package com.branoro.web.impl;

import com.branoro.bean.SettingBean;
import com.branoro.web.ISetting;

/**
 * Service side of ISetting, which WebService hands out from its binder pool: the pattern lock
 * settings of the app process.
 */
public class ISettingImpl extends ISetting.Stub {

    @Override
    public boolean isLockPatternEnable() {
        return SettingBean.getInstance().isLockPatternEnable();
    }

    @Override
    public boolean isVerifyPwdPattern5Times() {
        return SettingBean.getInstance().isVerifyPwdPattern5Times();
    }

    @Override
    public void setVerifyPwdPattern(boolean enable) {
        SettingBean.getInstance().setVerifyPwdPattern(enable);
    }
}
