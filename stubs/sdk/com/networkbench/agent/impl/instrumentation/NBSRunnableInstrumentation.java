// Stand-in for the Tingyun (NBS) APM agent, which no registry serves: the app calls its hooks; here they measure nothing.
package com.networkbench.agent.impl.instrumentation;

public final class NBSRunnableInstrumentation {
    private NBSRunnableInstrumentation() {}

    public static void preRunMethod(Object runnable) {}

    public static void sufRunMethod(Object runnable) {}
}
