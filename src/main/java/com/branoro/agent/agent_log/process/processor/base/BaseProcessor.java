/*
 * Processors form a singly linked chain: process handles a report and calls next, which forwards
 * it to the setNext successor or stops if there is none.
 */
package com.branoro.agent.agent_log.process.processor.base;

import com.branoro.agent.agent_log.model.ReportData;

public abstract class BaseProcessor {
    public BaseProcessor next = null;

    public abstract void process(ReportData data);

    public void next(ReportData data) {
        if (next != null) next.process(data);
    }

    public void setNext(BaseProcessor next) {
        this.next = next;
    }
}
