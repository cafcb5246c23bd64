// Stand-in for the Tingyun (NBS) APM agent, which no registry serves: its measuring WebViewClient; here it measures nothing.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

public class NBSWebViewClient extends WebViewClient {
}
