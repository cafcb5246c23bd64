// Stand-in for the Tingyun (NBS) APM agent, which no registry serves: the app calls its hooks; here they measure nothing.
package com.networkbench.agent.impl.instrumentation;

public final class NBSWebChromeClient {
    private NBSWebChromeClient() {}

    public static void initJSMonitor(Object webView, int newProgress) {}
}
