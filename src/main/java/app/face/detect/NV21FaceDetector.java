/*
 * Face detection for NV21 camera frames. configure must run first: it sets the frame size,
 * rotation, starting crop rectangle, scale and matrix that capturePreview and handleSnapshot use.
 * Each setFrame stores a frame and posts the detection task, which crops, rotates, mirrors and
 * shrinks the frame to a preview 200 pixels wide. setCropRect maps a rectangle in preview
 * coordinates back to frame coordinates for the current rotation.
 */
package app.face.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;

import app.tile.TileBitmap;
import app.vision.face.FaceInfo;

import com.branoro.livedetect.common.NV21ToBitmap;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * NV21 流 脸部检测处理
 */
@NBSInstrumented
public class NV21FaceDetector extends FaceDetector {

    public Rect cropRect;
    public int frameWidth;
    public int frameHeight;
    // 传入帧
    public byte[] frameData;
    // 拍照地址
    public String snapshotPath;
    // 角度
    public int rotation;
    // 缩放系数
    public float scale;
    // 矩阵变换
    public Matrix transform;
    public NV21ToBitmap converter;


    public NV21FaceDetector(Handler uiHandler, Context context) {
        super(uiHandler, context);
        converter = new NV21ToBitmap(context);
    }

    @Override
    public void setCropRect(int left, int top, int right, int bottom) {
        // A right or bottom of 0 resets the crop to the whole frame.
        if (right == 0 || bottom == 0) {
            cropRect.set(0, 0, frameWidth, frameHeight);
            return;
        }
        // Compound division casts the result back to int, so the values are truncated. With scale
        // 200/480, a preview left of 100 becomes about 240 frame pixels.
        left /= scale;
        top /= scale;
        right /= scale;
        bottom /= scale;

        // Rotations other than 0, 90 and 270 leave cropRect unchanged.
        switch (rotation) {
            case 0:
                cropRect.set(frameWidth - right, top, frameWidth - left, bottom);
                break;
            case 90:
                cropRect.set(top, left, bottom, right);
                break;
            case 270:
                cropRect.set(frameWidth - bottom, frameHeight - right, frameWidth - top, frameHeight - left);
                break;
        }
    }

    /**
     * The array is read later on the worker thread, so the caller should check canDetect first and
     * not change the array while busy is true.
     */
    public void setFrame(byte[] frameData) {
        this.frameData = frameData;
        super.startDetect();
    }

    /**
     * 重置参数
     *
     * @param rotation 纠正角度
     * @param cropRect 裁剪矩形
     */
    public void configure(int width, int height, int rotation, Rect cropRect) {

        this.frameWidth = width;
        this.frameHeight = height;

        this.rotation = rotation;
        // Starts as the full frame, and stays that way for rotations other than 0, 90 and 270.
        this.cropRect = new Rect(0, 0, width, height);
        if (rotation == 0) {
            this.cropRect.set(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        } else if (rotation == 90) {
            this.cropRect.set(cropRect.top, cropRect.left, cropRect.bottom, cropRect.right);
        } else if (rotation == 270) {
            this.cropRect.set(width - cropRect.bottom, cropRect.left, width - cropRect.top, cropRect.right);
        }
        // For a 640 by 480 frame, baseScale is 200/480, so the preview is 200 wide and (int)(640 ×
        // 0.4167) = 266 high.
        float baseScale = 200 * 1.0f / height;
        this.previewWidth = 200;
        this.previewHeight = (int) (width * baseScale);

        scale = baseScale;
        transform = new Matrix();
        if (rotation > 0) {
            transform.postRotate(rotation);
        }
        // Applied after the rotation: the negative x factor mirrors the image horizontally, and
        // both factors shrink it to preview size.
        transform.postScale(-baseScale, baseScale);
    }

    @Override
    public Bitmap capturePreview() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap preview = converter.nv21ToBitmap(frameData, frameWidth, frameHeight);
        preview = Bitmap.createBitmap(preview,
                cropRect.left,
                cropRect.top,
                cropRect.right - cropRect.left,
                cropRect.bottom - cropRect.top,
                transform,
                false);
        // The cropped bitmap is encoded as JPEG at quality 20 and decoded again, so the returned
        // bitmap is the lossy decoded copy.
        preview.compress(Bitmap.CompressFormat.JPEG,
                20,
                stream);
        byte[] bytes = stream.toByteArray();
        preview = NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return preview;
    }

    @Override
    public TileBitmap createResult(FaceInfo face, Bitmap bitmap, int cropX, int cropY) {
        return new TileBitmap(previewWidth, previewHeight, face, bitmap, cropX, cropY);
    }

    @Override
    public boolean handleSnapshot() {
        if (snapshotPath == null)
            return false;
        String path = snapshotPath;
        // The path is cleared before the write, so each request is tried once even if saving
        // fails.
        snapshotPath = null;
        Matrix transform = new Matrix();
        if (rotation > 0) {
            transform.postRotate(rotation);
        }
        // Same rotation and mirror as the preview matrix, but at full size and with no crop.
        transform.postScale(-1.0f, 1.0f);
        Bitmap bitmap = converter.nv21ToBitmap(frameData, frameWidth, frameHeight);
        final Bitmap bitmapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transform, false);
        boolean saved = false;
        try {
            FileOutputStream opt = new FileOutputStream(path);
            // On write failure the method returns false, so no saved message is sent.
            saved = bitmapRotate.compress(Bitmap.CompressFormat.JPEG, 100, opt);
            opt.close();
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        }
        try {
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }
}
