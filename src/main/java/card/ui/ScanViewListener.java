/*
 * Callbacks for a card scan view: state redraws using the STATE constants, light level, camera
 * denial, timeout bitmap, back, detected card, and a Rect requested per orientation.
 */
package card.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcelable;

public interface ScanViewListener {
    int STATE_SCANNING = 1;
    int STATE_FOCUSING = 3;
    int STATE_DONE = 4;

    void invalideView(int nState);
    Rect getRectByOrientation(int orientation);
    void onLightChanged(float light);
    void onCameraDenied();
    void onTimeOut(Bitmap bitmap);
    void onBack();
    void onBankCardDetected(Parcelable cardInfo);
}
