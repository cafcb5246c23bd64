package card.callback;

import android.graphics.Bitmap;
import android.os.Parcelable;

import dalravex.cardrec.CardInfo;
import dalravex.cardrec.Status;

/**
 * Outcome of a card scan started by RecCardManager.startCapture (RecCardManager.dispatchResult).
 */
public interface RecListener {
    void onCameraDenied();

    void onRecCanceled(Status status);

    void onRecFailed(Status status, Bitmap bitmap);

    void onRecSuccess(Status status, CardInfo cardInfo);

    void onRecParticularSuccess(Status status, Parcelable result);
}
