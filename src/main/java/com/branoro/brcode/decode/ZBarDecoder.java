/*
 * Fallback decoder that scans a greyscale frame with the ZBar image scanner and wraps the first
 * symbol it finds in a ZXing Result, so the caller treats both decoders the same way. The static
 * init must load the native library first. Until it has, decode logs an error and returns null
 * without scanning. The scan is limited to the camera manager's framing rectangle when one exists,
 * and to the whole frame otherwise.
 */
package com.branoro.brcode.decode;

import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.branoro.brcode.camera.CameraManager;

import java.util.Iterator;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * zbar 解析逻辑
 */
public class ZBarDecoder implements Decoder {
    /**
     * Set only by init. Because it is static, one successful load serves every instance.
     */
    public static boolean libraryLoaded = false;
    public ImageScanner scanner;

    public ZBarDecoder() {
        this.scanner = new ImageScanner();
        // Symbol type 0 applies the setting to all symbologies; a density of 3 scans every third
        // line in each direction, trading some detection for speed.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
    }

    /**
     * Catching UnsatisfiedLinkError as well means a missing library leaves libraryLoaded false
     * instead of crashing, and calling init again retries the load.
     */
    public static void init() {
        try {
            System.loadLibrary("iconv");
            libraryLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

    }

    // 未识别的类型默认按 CODABAR 处理
    public static BarcodeFormat toBarcodeFormat(final int format) {
        switch (format) {
            case Symbol.QRCODE:
                return BarcodeFormat.QR_CODE;
            case Symbol.CODE128:
                return BarcodeFormat.CODE_128;
            case Symbol.CODE39:
                return BarcodeFormat.CODE_39;
            case Symbol.CODE93:
                return BarcodeFormat.CODE_93;
            case Symbol.CODABAR:
                return BarcodeFormat.CODABAR;
            case Symbol.DATABAR:
                return BarcodeFormat.DATA_MATRIX;
            case Symbol.EAN8:
                return BarcodeFormat.EAN_8;
            case Symbol.EAN13:
                return BarcodeFormat.EAN_13;
            case Symbol.UPCA:
                return BarcodeFormat.UPC_A;
            case Symbol.UPCE:
                return BarcodeFormat.UPC_E;
            case Symbol.PDF417:
                return BarcodeFormat.PDF_417;
            default:
                return BarcodeFormat.CODABAR;
        }
    }

    @Override
    public Result decode(byte[] data, int width, int height) {
        if (!libraryLoaded) {
            Log.e("ZBarDecoder", "请先调用 ZBarDecoder.init() 方法!!");
            return null;
        }
        Result result = null;
        // Y800 makes ZBar treat the buffer as 8-bit greyscale, so the luminance plane at the start
        // of a preview frame is what gets scanned.
        Image barcode = new Image(width, height, "Y800");
        barcode.setData(data);
        Rect rect = CameraManager.get().getFramingRectInPreview();
        // When there is no framing rectangle, the whole frame is scanned.
        // The frame here is not rotated, so the portrait rectangle's top and height run along x.
        if (rect != null) {
            barcode.setCrop(rect.top, rect.left, rect.height(), rect.width());
        }

        // scanImage returns the number of symbols found, and zero ends the attempt with null.
        int nsym = scanner.scanImage(barcode);
        if (nsym == 0) {
            return null;
        }
        SymbolSet symbols = scanner.getResults();

        if (symbols != null && !symbols.isEmpty()) {
            Iterator<Symbol> iterator = symbols.iterator();
            // When several symbols are found, only the first is kept; the Result has no raw bytes
            // or result points.
            if (iterator.hasNext()) {
                Symbol sym = iterator.next();
                result = new Result(sym.getData(), null, null, toBarcodeFormat(sym.getType()));
            }
        }
        return result;
    }
}
