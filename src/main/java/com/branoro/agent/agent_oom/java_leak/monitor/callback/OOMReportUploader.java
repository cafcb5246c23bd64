package com.branoro.agent.agent_oom.java_leak.monitor.callback;

import java.io.File;

/** Handed each OOM report file, its type and its content. */
public interface OOMReportUploader {
    void upload(File file, String type, String content);
}
