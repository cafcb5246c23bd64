// Stand-in for the Tingyun (NBS) APM agent, which no registry serves: the app calls its hooks; here they measure nothing.
package com.networkbench.agent.impl.instrumentation;

public final class NBSAppInstrumentation {
    private NBSAppInstrumentation() {}

    public static void activityCreateBeginIns(Object activity) {}

    public static void activityCreateEndIns() {}

    public static void activityRestartBeginIns(Object activity) {}

    public static void activityRestartEndIns() {}

    public static void activityStartBeginIns(Object activity) {}

    public static void activityStartEndIns() {}

    public static void activityResumeBeginIns(Object activity) {}

    public static void activityResumeEndIns() {}

    public static void activityStop(Object activity) {}
}
