/*
 * Draws the flashlight toggle icon centred on the canvas's current origin. It picks the lit or
 * unlit drawable according to ViewfinderView.bLight and scales the image into an mWidth by mHeight
 * box.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

class Torch {

    private static final String TAG = "Torch";
    private float mWidth;
    private float mHeight;
    private static final float CORNER_RADIUS = 5.0f;
    private static final int BG_ALPHA = 0x60;

    public Torch(float w, float h) {
        mWidth = w;
        mHeight = h;
    }

    public void draw(Canvas canvas, Context context) {
        // The save/restore pair keeps the centering translation from affecting later drawing on
        // the same canvas.
        canvas.save();

        int resId;
        if (ViewfinderView.bLight) {
            resId = ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(), "drawable", "flashonquad");
        } else {
            resId = ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(), "drawable", "quadflash");
        }
        // The drawable is looked up by name in the host package and decoded again on every draw
        // call.
        Bitmap flash = BitmapFactory.decodeResource(context.getResources(), resId);
        // Shifts by half the size so the icon is centred; an 80x80 Torch spans -40 to 40 on each
        // axis.
        canvas.translate(-mWidth / 2, -mHeight / 2);
        drawImage(canvas, flash, 0, 0, (int) mWidth, (int) mHeight, 0, 0);
        canvas.restore();
    }

    /**
     * The destination box starts at (dst_left, dst_top) and is dst_w by dst_h; draw passes 0,0 and
     * the Torch size, giving (0,0,80,80) for an 80x80 Torch.
     */
    public void drawImage(Canvas canvas, Bitmap _bmp, int dst_left, int dst_top, int dst_w, int dst_h, int src_left, int src_top) {
        Rect src = new Rect();// 图片 >>原矩形
        Rect dst = new Rect();// bitmap >>目标矩形

        src.left = src_left;
        src.top = src_top;
        src.right = src_left + dst_w;
        src.bottom = src_top + dst_h;

        dst.left = dst_left;
        dst.top = dst_top;
        dst.right = dst_left + dst_w;
        dst.bottom = dst_top + dst_h;

        // 整张图片缩放绘制到目标矩形，src未使用
        canvas.drawBitmap(_bmp, null, dst, null);
    }

}
