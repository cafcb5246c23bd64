package com.branoro.web.sncode.rest.result;

/** The SN service's answer: callbackStatus "1" or "3" lets the Wi-Fi write go on, "2" means too many. */
public class SnRequestResult {

    private String callbackStatus;

    public String getCallbackStatus() {
        return callbackStatus;
    }
}
