package com.branoro.serviceno.info;

/** The greeting a service number sends on subscribing. */
public class ServiceWelcomeInfo {
    private String replyText;

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }
}
