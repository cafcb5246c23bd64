package com.branoro.web.impl;

import com.branoro.web.ISetting;

/**
 * Service side of ISetting, which WebService hands out from its binder pool. The interface
 * declares no calls yet, so the stub only answers the binder's interface queries.
 */
public class ISettingImpl extends ISetting.Stub {
}
