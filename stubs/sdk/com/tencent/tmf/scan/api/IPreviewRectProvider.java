// Stand-in for the Tencent TMF scan SDK (com.tencent.tmf.scan.api), which no registry serves: the area of the
// preview to scan.
package com.tencent.tmf.scan.api;

import android.graphics.Rect;

public interface IPreviewRectProvider {

    Rect getPreviewRect();
}
