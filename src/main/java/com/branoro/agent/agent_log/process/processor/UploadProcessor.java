/*
 * Asks the shared ReportDataManager to schedule a delayed upload for every report that arrives,
 * whatever its content, then forwards the report unchanged.
 */
package com.branoro.agent.agent_log.process.processor;

import com.branoro.agent.agent_log.model.ReportData;
import com.branoro.agent.agent_log.process.processor.base.BaseProcessor;
import com.branoro.agent.agent_log.upload.ReportDataManager;

public class UploadProcessor extends BaseProcessor {

    public ReportDataManager upLoadTask;

    public UploadProcessor() {
        upLoadTask = ReportDataManager.getInstance();
    }

    @Override
    public void process(ReportData data) {
        upLoadTask.uploadDataDelayed();
        next(data);
    }
}
