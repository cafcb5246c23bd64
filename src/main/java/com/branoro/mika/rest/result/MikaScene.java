package com.branoro.mika.rest.result;

import java.io.Serializable;

/**
 * A Mika assistant scene of a service account: its code, how it is invoked (a request to
 * invokeUrl with invokeParams, or a page) and the template of the answer message.
 */
public class MikaScene implements Serializable {
    public String sceneCode;
    public int invokeWay;
    public String invokeUrl;
    public String invokeParams;
    public String msgTemplate;

    public String getSceneCode() {
        return sceneCode;
    }

    public int getInvokeWay() {
        return invokeWay;
    }

    public String getInvokeUrl() {
        return invokeUrl;
    }

    public String getInvokeParams() {
        return invokeParams;
    }

    public String getMsgTemplate() {
        return msgTemplate;
    }
}
