package com.branoro.brcode.activity;

import android.content.Context;
import android.graphics.Bitmap;

import com.branoro.brcode.result.AnalyzeCallback;

/**
 * A scanner screen part (camera, HMS, TMF): reports what it decodes, live or from a picture, to its
 * AnalyzeCallback.
 */
public interface ScanFragment {

    void setAnalyzeCallback(AnalyzeCallback analyzeCallback);

    void decodeBitmap(Context context, Bitmap bitmap);

    void decodeFile(Context context, String filePath);

    /**
     * @param barcode true for the wide one-dimensional barcode box, false for QR codes
     */
    void setScanMode(boolean barcode);
}
