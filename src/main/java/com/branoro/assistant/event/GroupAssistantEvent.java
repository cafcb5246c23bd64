package com.branoro.assistant.event;

/**
 * One group send from the message assistant: the text, when it was sent, and the receivers
 * (uids: the chooser's JSON list of user identifiers; names: their display names). ChatBean
 * sends the text to each receiver; the assistant screen stores it in its history.
 */
public class GroupAssistantEvent {
    private final String createTime;
    private final String content;
    private final String uids;
    private final String names;

    public GroupAssistantEvent(String createTime, String content, String uids, String names) {
        this.createTime = createTime;
        this.content = content;
        this.uids = uids;
        this.names = names;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getUids() {
        return uids;
    }

    public String getNames() {
        return names;
    }
}
