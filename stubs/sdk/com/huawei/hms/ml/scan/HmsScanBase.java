// Stand-in for the HMS Scan Kit (com.huawei.hms.ml.scan), which no registry serves: the code kinds of a scan.
package com.huawei.hms.ml.scan;

public class HmsScanBase {
    public static final int QRCODE_SCAN_TYPE = 1;
    public static final int CODE128_SCAN_TYPE = 64;
    public static final int ALL_SCAN_TYPE = 0;
}
