package megvii.event;

import android.graphics.Bitmap;

/**
 * The ID card image the scan screen (IDCardScanActivity) posts; PluginUtil answers it with an
 * IdCardResultEvent.
 */
public class IdCardEvent {
    private final Bitmap idcardImg;

    public IdCardEvent(Bitmap idcardImg) {
        this.idcardImg = idcardImg;
    }

    public Bitmap getIdcardImg() {
        return idcardImg;
    }
}
