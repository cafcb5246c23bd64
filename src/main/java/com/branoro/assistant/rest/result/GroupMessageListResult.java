package com.branoro.assistant.rest.result;

import java.util.List;

/** One page of the group-send history. */
public class GroupMessageListResult {
    private List<AssistantMessage> list;
    private int total;

    public List<AssistantMessage> getList() {
        return list;
    }

    public void setList(List<AssistantMessage> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
