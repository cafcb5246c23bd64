/*
 * Converts NV21 camera frames into ARGB_8888 bitmaps using the RenderScript YUV-to-RGB intrinsic.
 * The input and output allocations are created on the first call and reused afterwards. Later
 * frames are therefore expected to have the same byte length, width and height as the first.
 */
package com.branoro.livedetect.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

public class NV21ToBitmap {
    public RenderScript rs;
    public ScriptIntrinsicYuvToRGB yuvToRgb;
    public Type.Builder yuvType, rgbaType;
    public Allocation in, out;

    public NV21ToBitmap(Context context) {
        rs = RenderScript.create(context);
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
    }

    /**
     * Each call copies the frame into the input allocation, runs the conversion into out and
     * returns a new bitmap of width by height.
     */
    public Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        // yuvType also serves as the flag that the allocations already exist.
        if (yuvType == null) {
            yuvType = new Type.Builder(rs, Element.U8(rs)).setX(nv21.length);
            in = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);

            rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height);
            out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);
        }
        in.copyFrom(nv21);
        yuvToRgb.setInput(in);
        yuvToRgb.forEach(out);
        Bitmap bmpout = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.copyTo(bmpout);
        return bmpout;
    }
}
