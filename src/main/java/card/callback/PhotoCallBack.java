package card.callback;

import android.graphics.Bitmap;
import android.os.Parcelable;

import dalravex.cardrec.CardInfo;

/**
 * Outcome of RecCardManager.recognize / recognizeAsync on a still picture.
 */
public interface PhotoCallBack {
    void onPhotoRecSuccess(CardInfo info);

    void onPhotoRecParticularSuccess(Parcelable result);

    void onPhotoRecFailed(Bitmap bitmap);
}
