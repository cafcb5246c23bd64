// Stand-in for the Tencent TMF scan SDK (com.tencent.tmf.scan.api), which no registry serves: the live scan
// view. The SDK's camera engine is not here, so the view shows nothing and reports no live result; it keeps
// what the screen sets on it and follows the screen's life calls.
package com.tencent.tmf.scan.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class QrCodeScanView extends FrameLayout {
    private ValueCallback<String> resultCallback;
    private IPreviewRectProvider previewProvider;
    private boolean flashLightOn;
    private boolean running;

    public QrCodeScanView(Context context) {
        super(context);
    }

    public QrCodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate() {
        running = false;
    }

    public void onResume() {
        running = true;
    }

    public void onPause() {
        running = false;
    }

    public void onStop() {
        running = false;
    }

    public void onDestroy() {
        running = false;
        resultCallback = null;
        previewProvider = null;
    }

    public void setResultCallback(ValueCallback<String> callback) {
        this.resultCallback = callback;
    }

    public void setPreviewProvider(IPreviewRectProvider provider) {
        this.previewProvider = provider;
    }

    public void setFlashLightOn() {
        flashLightOn = true;
    }

    public void setFlashLightOff() {
        flashLightOn = false;
    }

    public boolean isFlashLightOn() {
        return flashLightOn;
    }

    public boolean isRunning() {
        return running;
    }
}
