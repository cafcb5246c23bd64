// Stand-in for the Tencent TMF scan SDK (com.tencent.tmf.scan.api), which no registry serves: decodes the code
// in a picture (with ZXing here) and answers its text, or null when there is none.
package com.tencent.tmf.scan.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class FileDecoder {
    private static final FileDecoder INSTANCE = new FileDecoder();

    public static FileDecoder get() {
        return INSTANCE;
    }

    public void decode(Context context, long requestId, Bitmap bitmap, ValueCallback<String> callback) {
        callback.onResult(bitmap == null ? null : decode(bitmap));
    }

    public void decode(Context context, long requestId, String filePath, ValueCallback<String> callback) {
        decode(context, requestId, BitmapFactory.decodeFile(filePath), callback);
    }

    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
