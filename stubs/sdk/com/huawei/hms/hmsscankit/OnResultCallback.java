// Stand-in for the HMS Scan Kit (com.huawei.hms.hmsscankit), which no registry serves: live scan results.
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {

    void onResult(HmsScan[] results);
}
