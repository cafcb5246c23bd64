package com.branoro.web.impl;

import com.drarezo.mop.api.MopSdk;
import com.drarezo.mop.api.model.H5ActionMsg;

/**
 * Service side of IMop: a web module's action (login, install, update) reported from the web
 * process through the app process's MopSdk.
 */
public class IMopImpl extends com.branoro.web.IMop.Stub {

    @Override
    public void h5Action(String action, String identifier, String name, String version, boolean first) {
        MopSdk.getInstance().onH5Report(new H5ActionMsg.Builder(action)
                .withIdentifier(identifier)
                .withWidgetName(name)
                .withWidgetVersion(version)
                .isNewUser(first));
    }

    @Override
    public void h5ExtraAction(String json) {
        MopSdk.getInstance().onCustomReport(json);
    }
}
