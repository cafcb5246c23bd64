package com.branoro.commonui.type;

/**
 * The User-Agent suffix the web container adds for each kind of page; {@link #getAgent()} is a
 * format taking the app version and the language.
 */
public enum UserAgentType {
    Unknown("Connect/%s (lang %s)"),
    AppStore("Connect/%s (lang %s) AppStore"),
    ServiceNo("Connect/%s (lang %s) ServiceNo"),
    IMPush("Connect/%s (lang %s) IMPush"),
    FOUND("Connect/%s (lang %s) Found");

    private final String agent;

    UserAgentType(String agent) {
        this.agent = agent;
    }

    public String getAgent() {
        return agent;
    }
}
