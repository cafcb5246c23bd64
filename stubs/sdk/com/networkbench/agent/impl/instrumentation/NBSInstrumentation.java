// Stand-in for the Tingyun (NBS) APM agent, which no registry serves: the app calls its hooks; here they measure nothing.
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public final class NBSInstrumentation {
    private NBSInstrumentation() {}

    /** Hands the connection back as it is. */
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
