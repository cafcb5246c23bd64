// Stand-in for the bank card SDK's manager (dalravex.bankcard, not served; its native engine is not
// available). The members the app calls, under the SDK's minified names: n() the instance, g0 the
// caller's package, u0 a display switch it keeps, N() whether the SDK logs, X a scan with the SDK's own
// screen, Y a scan behind the caller's view, d0 the torch, U a still picture from the album, v0 stop.
// There is no camera engine: the scan screen (BankScanActivity) reads the card from a picture, as the
// SDK's album button does. The number is read from the card's printed code (QR, through ZXing) and
// must pass the Luhn check of a card number; anything else fails (onRecFailed).
package dalravex.bankcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import card.ui.RecognitionListener;
import card.ui.ScanViewListener;

public class BankManager {
    private static final BankManager INSTANCE = new BankManager();

    String packageName;
    boolean showLogo = true;
    boolean flashOn;
    RecognitionListener listener;
    ScanViewListener viewListener;
    View customView;
    BankScanActivity screen;

    public static BankManager n() {
        return INSTANCE;
    }

    public void g0(String packageName) {
        this.packageName = packageName;
    }

    public void u0(boolean showLogo) {
        this.showLogo = showLogo;
    }

    public boolean N() {
        return false;
    }

    /** Scans with the SDK's own screen. */
    public void X(Context context, RecognitionListener listener) {
        start(context, listener, null);
    }

    /** Scans behind the caller's view (its root is shown over the preview). */
    public void Y(ScanViewListener view, RecognitionListener listener) {
        start(((View) view).getContext(), listener, view);
    }

    private void start(Context context, RecognitionListener listener, ScanViewListener view) {
        this.listener = listener;
        this.viewListener = view;
        this.customView = view == null ? null : ((View) view).getRootView();
        Intent intent = new Intent(context, BankScanActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void d0(boolean on) {
        flashOn = on;
    }

    /** Recognizes a still picture the user picks from the album. */
    public void U() {
        if (screen != null) {
            screen.pickPhoto();
        }
    }

    /** Stops scanning and closes the scan screen. */
    public void v0() {
        if (screen != null) {
            screen.finish();
            screen = null;
        }
    }

    /** Reads the card in the picture; hands the result to the caller's listener. */
    boolean recognize(Bitmap picture) {
        String number = picture == null ? null : readNumber(picture);
        if (number == null) {
            if (listener != null) {
                listener.onRecFailed(RecognitionListener.STATUS_FAILED, picture);
            }
            return false;
        }
        EXBankCardInfo info = new EXBankCardInfo();
        info.strNumbers = number;
        info.fullImage = picture;
        if (viewListener != null) {
            viewListener.onBankCardDetected(info);
        } else if (listener != null) {
            listener.onRecSuccess(RecognitionListener.STATUS_OK, info);
        }
        return true;
    }

    void cancelled() {
        screen = null;
        if (listener != null) {
            listener.onRecCanceled(RecognitionListener.STATUS_CANCELLED);
        }
    }

    static String readNumber(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        String text;
        try {
            text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
        String digits = text.replaceAll("[\\s-]", "");
        return digits.matches("\\d{13,19}") && luhn(digits) ? digits : null;
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
