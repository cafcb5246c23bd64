// Stand-in for the Weex SDK's JSCallback (com.taobao.weex, not served): the callback a Weex page
// hands a native module. No Weex engine runs here, so only Cordova pages reach the plug-ins.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
