/*
 * Runs on a decoding thread's looper and turns camera preview frames into barcode results for the
 * capture fragment. A decode message carries the frame bytes, with the width in arg1 and the
 * height in arg2. ZXing is tried first. If it finds nothing, the frame goes to ZBar, except for
 * four listed package names, where a ZXing miss is reported as a failure at once. Results go back
 * to the fragment's handler as decode_succeeded or decode_failed, and a quit message stops the
 * looper this handler runs on.
 */
package com.branoro.brcode.decode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.branoro.brcode.R;
import com.branoro.brcode.camera.PlanarYUVLuminanceSource;
import com.branoro.brcode.fragment.CaptureFragment;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.Hashtable;

/**
 * 解码处理 handler
 * zxing 和 zbar 解码逻辑交互
 */
@NBSInstrumented
public final class DecodeHandler extends Handler {
    public static final String TAG = DecodeHandler.class.getSimpleName();

    public transient NBSRunnableInspect nbsHandler;
    public final CaptureFragment fragment;
    public Hashtable<DecodeHintType, Object> hints;
    /**
     * 解码模式，暂时不用
     */
    public int mode = 1;
    /**
     * Both decoders are built once and reused for every frame; the ZXing decoder also keeps the
     * last luminance source, which is read back after a hit.
     */
    public ZXingDecoder zxingDecoder;
    public ZBarDecoder zbarDecoder;

    /**
     * The no-argument Handler constructor binds this handler to the calling thread's looper, so it
     * must be created on the decoding thread that quit should end.
     */
    public DecodeHandler(final CaptureFragment fragment, final Hashtable<DecodeHintType, Object> hints) {
        this.nbsHandler = new NBSRunnableInspect();
        this.hints = hints;
        this.fragment = fragment;
        this.zxingDecoder = new ZXingDecoder(hints);
        this.zbarDecoder = new ZBarDecoder();
    }

    /**
     * Only the ZXing attempt is timed. On a ZXing hit the message also carries a greyscale bitmap
     * of the cropped source under the key barcode_bitmap, while a ZBar hit is sent with the result
     * alone.
     */
    private void decode(byte[] data, int width, int height) {
        long start = System.currentTimeMillis();
        Result rawResult = zxingDecoder.decode(data, width, height);
        if (rawResult != null) {
            long end = System.currentTimeMillis();
            Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n" + rawResult.toString());
            Message message = Message.obtain(fragment.getHandler(), R.id.decode_succeeded, rawResult);
            // When no luminance source was built, the result is sent without the bitmap bundle.
            if (zxingDecoder.getSource() != null) {
                Bundle bundle = new Bundle();
                PlanarYUVLuminanceSource source = zxingDecoder.getSource();
                bundle.putParcelable("barcode_bitmap", source.renderCroppedGreyscaleBitmap());
                message.setData(bundle);
            }
            message.sendToTarget();
        } else {
            // Without a context the package name cannot be read, so the frame is dropped and
            // neither a success nor a failure message is sent.
            if (this.fragment.getContext() == null) {
                return;
            }
            String pkgName = this.fragment.getContext().getPackageName();
            // For the four package names below, the ZBar fallback is skipped.
            boolean needHidden = false;
            if (TextUtils.equals(pkgName, "com.newpearl.drarezo") ||
                    TextUtils.equals(pkgName, "com.drarezo.newpearl.test")) {
                needHidden = true;
            }
            if (TextUtils.equals(pkgName, "com.branoro.out.css") ||
                    TextUtils.equals(pkgName, "com.branoro.out.css.test" )) {
                needHidden = true;
            }
            if (needHidden) {
                Message.obtain(fragment.getHandler(), R.id.decode_failed).sendToTarget();
            } else {
                Result result = zbarDecoder.decode(data, width, height);

                if (result == null) {
                    Message.obtain(fragment.getHandler(), R.id.decode_failed).sendToTarget();
                } else {
                    Message.obtain(fragment.getHandler(), R.id.decode_succeeded, result).sendToTarget();
                }
            }

        }
    }

    @Override
    public void handleMessage(Message message) {
        NBSRunnableInstrumentation.preRunMethod(this);
        int what = message.what;
        if (what == R.id.decode) {
            // arg1 and arg2 are passed on as width and height, in that order.
            this.decode((byte[]) message.obj, message.arg1, message.arg2);

        } else if (what == R.id.quit) {
            // Ends the loop of the thread handling this message, so messages still queued after it
            // are not processed.
            Looper.myLooper().quit();

        } else if (what == R.id.toggle_mode) {
            if (mode == 1) {
                mode = 2;
            } else {
                mode = 1;
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
