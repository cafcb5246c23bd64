package com.branoro.agent.agent_oom.java_leak.monitor;

import com.branoro.agent.agent_oom.java_leak.monitor.callback.AnalysisOOMError;
import com.branoro.agent.agent_oom.java_leak.monitor.callback.OOMHprofUploader;
import com.branoro.agent.agent_oom.java_leak.monitor.callback.OOMReportUploader;

/** What the OOM monitor does with a dump and its report. */
public class OOMMonitorConfig {
    public final boolean enableHprofDumpAnalysis;
    public final OOMHprofUploader hprofUploader;
    public final OOMReportUploader reportUploader;
    public final AnalysisOOMError errorListener;

    private OOMMonitorConfig(Builder builder) {
        enableHprofDumpAnalysis = builder.enableHprofDumpAnalysis;
        hprofUploader = builder.hprofUploader;
        reportUploader = builder.reportUploader;
        errorListener = builder.errorListener;
    }

    public static class Builder {
        private boolean enableHprofDumpAnalysis;
        private OOMHprofUploader hprofUploader;
        private OOMReportUploader reportUploader;
        private AnalysisOOMError errorListener;

        public Builder setEnableHprofDumpAnalysis(boolean enable) {
            enableHprofDumpAnalysis = enable;
            return this;
        }

        public Builder setHprofUploader(OOMHprofUploader uploader) {
            hprofUploader = uploader;
            return this;
        }

        public Builder setReportUploader(OOMReportUploader uploader) {
            reportUploader = uploader;
            return this;
        }

        public Builder setErrorListener(AnalysisOOMError listener) {
            errorListener = listener;
            return this;
        }

        public OOMMonitorConfig build() {
            return new OOMMonitorConfig(this);
        }
    }
}
