// Stand-in for the Tingyun (NBS) APM agent, which no registry serves: the app calls its hooks; here they measure nothing.
package com.networkbench.agent.impl.instrumentation;

public final class NBSFragmentSession {
    private NBSFragmentSession() {}

    public static void fragmentOnCreateViewBegin(Object fragment, Object container) {}

    public static void fragmentOnCreateViewEnd(Object fragment) {}

    public static void fragmentStartBegin(Object fragment) {}

    public static void fragmentStartEnd(Object fragment) {}

    public static void fragmentResumeBegin(Object fragment) {}

    public static void fragmentResumeEnd(Object fragment) {}
}
