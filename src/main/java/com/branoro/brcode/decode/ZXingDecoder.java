/*
 * Primary decoder that rotates a landscape preview frame 90 degrees into a new buffer and crops it
 * through the camera manager's luminance source. It then runs ZXing's multi-format reader on a
 * hybrid-binarized bitmap of that source. The reader gets the caller's hints once and is reset
 * after every attempt. The last source built is kept so the handler can render a bitmap of the
 * decoded area.
 */
package com.branoro.brcode.decode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.branoro.brcode.camera.CameraManager;
import com.branoro.brcode.camera.PlanarYUVLuminanceSource;

import java.util.Hashtable;

/**
 * zxing 解码逻辑
 */
public class ZXingDecoder implements Decoder {
    public final MultiFormatReader reader;
    /**
     * Replaced on each decode and read through getSource after a hit.
     */
    public PlanarYUVLuminanceSource source;

    public ZXingDecoder(Hashtable<DecodeHintType, Object> hints) {
        this.reader = new MultiFormatReader();
        this.reader.setHints(hints);
    }

    public PlanarYUVLuminanceSource getSource() {
        return source;
    }

    @Override
    public Result decode(byte[] data, int width, int height) {
        //取摄像头预览帧并旋转 90 度
        int length = data.length;
        // The output has the input's length, so bytes past width×height, such as a preview frame's
        // chroma, stay zero.
        byte[] d = new byte[length];
        int i;
        int j;
        for (i = 0; i < height; ++i) {
            for (j = 0; j < width; ++j) {
                // Pixel (row i, column j) moves to row j, column height-1-i of an image that is
                // height pixels wide. With width 4 and height 2, source index 1 (i=0, j=1) goes to
                // 1*2+2-0-1 = 3.
                int target = j * height + height - i - 1;
                int origin = i * width + j;
                if (length >= origin && length >= target) {
                    d[target] = data[origin];
                }
            }
        }

        Result rawResult = null;
        try {
            //解析取到的摄像头预览帧
            this.source = CameraManager.get().buildLuminanceSource(d, height, width);
            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                // decodeWithState keeps the hints set in the constructor instead of resetting them
                // on each call.
                rawResult = reader.decodeWithState(bitmap);
            }
        } catch (Exception e) {
        } finally {
            // Runs on a hit and on a miss, so each frame starts from a clean reader state.
            this.reader.reset();
        }
        return rawResult;
    }
}
