package dalravex.engine;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Parcelable;

import dalravex.cardrec.CardInfo;

/**
 * Callbacks from the recognition engine to the view layer. MODE_* values are distinct ints from 1
 * to 4, listed in the order preview, capture, recognize, done.
 */
public interface ViewEvent {

    int MODE_PREVIEW   = 1;
    int MODE_CAPTURE   = 2;
    int MODE_RECOGNIZE = 3;
    int MODE_DONE      = 4;

    void onPreviewStart();
    void onCaptureStart();

    /**
     * @param bmp bitmap
     */
    void onBitmapReady(Bitmap bmp);

    /**
     * @param card CardInfo
     */
    void onCardInfo(CardInfo card);

    /**
     * @param topLeft PointF coordinates
     * @param topRight PointF coordinates
     * @param bottomLeft PointF coordinates
     * @param bottomRight PointF coordinates
     */
    void onCornerPoints(PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight);

    /**
     * @param result Parcelable
     */
    void onResultReady(Parcelable result);

    /**
     * @param error ErrorType
     * @param value int value
     */
    void onError(ErrorType error, int value);

    /**
     * @param progress float
     */
    void onProgress(float progress);

    void onBack();

    void onCameraDenied();

    void onStartScan();

    void onAbortScan();

    void onScanError(ErrorType error, int value);

    void onQuadDetected(PointF leftTop, PointF rightTop, PointF rightBottom, PointF leftBottom);

    void onResultBitmap(Bitmap bitmap);

    void onParticularResult(Parcelable result);

    void onCardResult(CardInfo card);

    /**
     * IMAGE_NO_ERROR is a member, so an onError call can carry a no-error state.
     */
    enum ErrorType {
        IMAGE_NO_ERROR,
        IMAGE_POINT_ERROR,
        IMAGE_AREA_ERROR,
        IMAGE_ANGLE_ERROR
    }
}
