/*
 * Calls recycle on a non-null report, then still forwards it, so any later processor receives the
 * recycled object.
 */
package com.branoro.agent.agent_log.process.processor;

import com.branoro.agent.agent_log.model.ReportData;
import com.branoro.agent.agent_log.process.processor.base.BaseProcessor;

public class RecycleDataProcessor extends BaseProcessor {

    @Override
    public void process(ReportData data) {
        if (data != null) data.recycle();
        next(data);
    }
}
