package com.branoro.agent.agent_oom.common;

import com.branoro.agent.common.logger.ApmLog;

/** The OOM monitor's log, through the agent's. */
public class OOMLog {
    public static void i(String tag, String msg) {
        ApmLog.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        ApmLog.e(tag, msg);
    }
}
