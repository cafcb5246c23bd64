/*
 * Decodes barcodes from bitmaps or image files, trying ZBar first and falling back to ZXing when
 * ZBar finds nothing or its native library cannot be linked. analyzeFile downsamples an image file
 * and passes the bitmap to analyzeBitmap, which reports success or failure to an optional
 * callback. decodeWithZbar and decodeWithZxing are public for callers that want a Result directly.
 * None of the methods keep shared state: each call builds a fresh scanner or reader.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.branoro.brcode.camera.BitmapLuminanceSource;
import com.branoro.brcode.decode.BarcodeFormat;
import com.branoro.brcode.decode.ZBarDecoder;
import com.branoro.brcode.result.AnalyzeCallback;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Collection;
import java.util.Hashtable;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

@NBSInstrumented
public class QrDecoder {


    /**
     * A ZBar result wins when present, and ZXing runs only when it is null. Either callback method
     * receives the same bitmap, and a null callback simply discards the outcome.
     */
    public static void analyzeBitmap(Bitmap bitmap, AnalyzeCallback callback) {
        Result rawResult = decodeWithZbar(bitmap);
        if (rawResult == null) {
            rawResult = decodeWithZxing(bitmap);
        }
        if (rawResult != null) {
            if (callback != null)
                callback.onAnalyzeSuccess(bitmap, rawResult);
        } else {
            if (callback != null)
                callback.onAnalyzeFailed(bitmap);
        }

    }

    public static void analyzeFile(String path, AnalyzeCallback callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, so the sample size can be chosen
        // without allocating pixels.
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options); // 此时返回的bitmap为null
        options.inJustDecodeBounds = false; // 解码位图
        // The sample size is the height divided by 400, truncated. A 1000-pixel-tall image gives
        // 2, while a 399-pixel one gives 0 and is clamped to 1 below.
        int scale = (int) (options.outHeight / (float) 400);
        if (scale <= 0) {
            scale = 1;
        }
        options.inSampleSize = scale;
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        // A file that cannot be decoded reports failure with a null bitmap and never reaches
        // analyzeBitmap.
        if (bitmap == null) {
            if (callback != null)
                callback.onAnalyzeFailed(null);
            return;
        }
        analyzeBitmap(bitmap, callback);
    }

    public static Result decodeWithZxing(Bitmap bitmap) {
        Result rawResult = null;
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>(2);
        // The hints allow every format listed in BarcodeFormat, unlike the ZBar path, which
        // enables only QR.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.toZxingFormatList(BarcodeFormat.values()));
        multiFormatReader.setHints(hints);
        // Any exception, including ZXing's not-found error, is printed and turns into a null
        // result.
        try {
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap)))); // 将图片转换成二进制图片再进行解码
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawResult;
    }

    public static Result decodeWithZbar(Bitmap bitmap) {
        try {
            return zbarDecode(bitmap);
        } catch (LinkageError e) {
            // ZBar's native library did not load (not on a device): no ZBar result, ZXing decides.
            return null;
        }
    }

    private static Result zbarDecode(Bitmap bitmap) {
        Result rawResult = null;
        int picWidth = bitmap.getWidth();
        int picHeight = bitmap.getHeight();
        int[] components = new int[picWidth * picHeight];
        // Pixels are read as packed ARGB ints, one per pixel, with a row stride equal to the
        // width.
        bitmap.getPixels(components, 0, picWidth, 0, 0, picWidth, picHeight);
        Image scanImage = new Image(picWidth, picHeight, "RGB4");
        scanImage.setData(components);
        // ZBar scans grayscale data, so the RGB4 image is converted to Y800 before scanning.
        scanImage = scanImage.convert("Y800");
        ImageScanner scanner = new ImageScanner();

        configureZbarFormats(scanner, BarcodeFormat.toZbarFormatList(BarcodeFormat.QR_CODE));
        // scanImage returns the number of symbols found, and zero leaves rawResult null.
        int result = scanner.scanImage(scanImage);
        if (result != 0) {
            SymbolSet syms = scanner.getResults();
            if (null != syms && !syms.isEmpty()) {
                // Only the first symbol is kept. The Result carries its text and mapped format but
                // no raw bytes or points.
                for (Symbol sym : syms) {
                    rawResult = new Result(sym.getData(), null, null
                            , ZBarDecoder.toBarcodeFormat(sym.getType()));
                    break;
                }
            }
        }
        return rawResult;
    }


    /**
     * 配置设置Zbarjni那边的条码格式
     */
    public static void configureZbarFormats(@NonNull ImageScanner scanner, @NonNull Collection<Integer> formats) {
        // In ZBar, Symbol.NONE applies a setting to all symbologies, so everything is disabled
        // first and only the listed formats are re-enabled. An empty collection leaves nothing
        // enabled.
        scanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
        for (Integer format : formats) {
            scanner.setConfig(format, Config.ENABLE, 1);
        }
    }
}
