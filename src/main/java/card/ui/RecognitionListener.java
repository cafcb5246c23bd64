/*
 * Reports how card recognition ended: camera denied, success with card info, failure with a
 * bitmap, or cancel, plus a status code.
 */
package card.ui;

import android.graphics.Bitmap;

import dalravex.bankcard.EXBankCardInfo;

public interface RecognitionListener {
    int STATUS_OK = 0;
    int STATUS_ONE = 1;
    int STATUS_CANCELLED = -1;
    int STATUS_FAILED = -2;

    void onCameraDenied();

    void onRecSuccess(int nResult, EXBankCardInfo info);

    void onRecFailed(int nResult, Bitmap bitmap);

    void onRecCanceled(int nResult);
}
