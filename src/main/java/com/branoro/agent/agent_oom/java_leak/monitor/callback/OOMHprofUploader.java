package com.branoro.agent.agent_oom.java_leak.monitor.callback;

import com.branoro.agent.agent_oom.HprofType;

import java.io.File;

/** Handed each heap dump once its report is made. */
public interface OOMHprofUploader {
    void upload(File file, HprofType type);
}
