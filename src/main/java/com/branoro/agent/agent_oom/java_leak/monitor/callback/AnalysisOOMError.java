package com.branoro.agent.agent_oom.java_leak.monitor.callback;

/** Told when a dump or its report could not be made. */
public interface AnalysisOOMError {
    void error(String message);
}
