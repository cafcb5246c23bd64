// Stand-in for the Tencent TMF scan SDK (com.tencent.tmf.scan.api), which no registry serves: the result callback.
package com.tencent.tmf.scan.api;

public interface ValueCallback<T> {

    void onResult(T value);
}
