package com.branoro.assistant.rest.result;

/**
 * A stored group send, as AssistantRepository reads it back: send time, text, and the
 * receivers' ids and names.
 */
public class AssistantMessage {
    private String createTime;
    private String content;
    private String uids;
    private String names;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUids() {
        return uids;
    }

    public void setUids(String uids) {
        this.uids = uids;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }
}
