/*
 * Draws a watermark that repeats one rendered text tile across its bounds in rotated, staggered
 * rows. The constructor has MarkDrawable render the tile once into a bitmap and wraps it in a
 * repeating BitmapShader on mPaint; draw then fills strips with that paint. setBounds keeps the
 * area in mBoundRect, which draw and the intrinsic sizes read. WaterMarkBuilder collects settings
 * and calls the full constructor. Each public method other than getOpacity, getConstantState and
 * mutate first checks mMarkDrawable or mBoundRect, which stay null when the mark text was empty.
 */
package com.branoro.widget.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WaterMarkDrawable extends Drawable {

    public MarkDrawable mMarkDrawable;

    public BitmapShader mShader;

    public Paint mPaint;

    public int itemHeight = 0;
    public int itemWidth = 0;
    public int bgColor = 0;
    public float marginTop = 0f;
    public int mDegree = 0;//逆时针旋转度数

    public RectF mBoundRect;  //边界

    /**
     * A page's watermark: its text in the given colour ("#rrggbb", else the builder's colour) and
     * size (sp), laid out as the builder lays it out.
     */
    public WaterMarkDrawable(String markString, String textColor, float textSize, android.content.Context context) {
        // Example: 14sp at a scaledDensity of 3 gives a 42px text size, truncated to int.
        // Background 0, 18 degrees, top margin 0 and a 240x150 inset are fixed.
        this(markString, 0, parseTextColor(textColor),
                (int) (textSize * context.getResources().getDisplayMetrics().scaledDensity), 18, 0f, 240, 150);
    }

    private static int parseTextColor(String color) {
        try {
            return android.graphics.Color.parseColor(color);
        } catch (RuntimeException e) {
            // Any parse failure falls back to the same colour value the builder uses by default.
            return 0x00010101;
        }
    }

    public WaterMarkDrawable(String markString, int bgColor, int textColor,
                      int textSize, int degrees, float marginTop, int itemWidth, int itemHeight) {
        // On an empty mark nothing is set up, so mMarkDrawable, mPaint and mBoundRect stay null
        // and later calls that check mMarkDrawable do nothing.
        if (TextUtils.isEmpty(markString)) return;
        this.marginTop = marginTop;
        this.mDegree = degrees;
        mMarkDrawable = new MarkDrawable(markString, textColor, textSize, itemWidth, itemHeight);
        mBoundRect = new RectF();
        // itemWidth and itemHeight are overwritten with the tile's real size from MarkDrawable;
        // the itemWidth and itemHeight arguments only reach MarkDrawable as insets.
        this.itemWidth = mMarkDrawable.getIntrinsicWidth();
        this.itemHeight = mMarkDrawable.getIntrinsicHeight();
        // createBitmap rejects a zero width or height, so the tile must have a positive intrinsic
        // size.
        Bitmap bitmap = Bitmap.createBitmap(this.itemWidth, this.itemHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mMarkDrawable.setBounds(0, 0, this.itemWidth, this.itemHeight);
        mMarkDrawable.draw(canvas);
        // REPEAT on both axes makes any rectangle drawn with mPaint show the tile over and over,
        // aligned to the canvas origin at draw time.
        mShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(mShader);

        this.bgColor = bgColor;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (mMarkDrawable == null || TextUtils.isEmpty(mMarkDrawable.mMarkStr)) return;
        // A bgColor of 0 means no background. drawColor does not use mPaint, so alpha and colour
        // filter never touch the background.
        if (bgColor != 0){
            canvas.drawColor(bgColor);
        }
        canvas.save();

        canvas.rotate(0 - mDegree);//逆时针旋转

        // Starts one tile left, and one tile up unless marginTop is set. The first row's step then
        // brings y to 0, or to marginTop plus one tile.
        canvas.translate(-itemWidth, marginTop == 0f ? -itemHeight : marginTop);

        // Example: a bottom of 1500 and a tile height of 150 give (1500/150)*2 = 20 rows. The
        // doubling, together with a strip width of twice bounds.right, runs the pattern past the
        // bounds so the rotated strips still cover them.
        int drawRows = (int) ((mBoundRect.bottom / itemHeight)) * 2;

        for(int i = 0 ; i< drawRows; i++){
            // Each row moves down one tile and alternately half a tile right, then left. With a
            // width of 240, rows start at x -120, -240, -120, and so on. The shader moves with the
            // canvas, so each strip's tiles are staggered too.
            if (i%2 ==0 ){//偶数
                canvas.translate(itemWidth / 2f, itemHeight);
            }else {
                canvas.translate(-itemWidth / 2f, itemHeight);
            }
            canvas.drawRect(0, 0, mBoundRect.right * 2 , itemHeight, mPaint);
        }
        canvas.restore();

    }

    @Nullable
    @Override
    public ConstantState getConstantState() {
        // The base Drawable returns null here, so no ConstantState is shared.
        return super.getConstantState();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBoundRect == null ? 0 : (int) mBoundRect.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return mBoundRect == null ? 0 : (int) mBoundRect.width();
    }

    //copy拷贝
    @NonNull
    @Override
    public Drawable mutate() {
        // Returns a new instance rebuilt from the tile's stored text, colour, size and insets,
        // plus this drawable's angle, background and margin. Bounds, alpha and colour filter are
        // not carried over.
        return new WaterMarkDrawable(mMarkDrawable.mMarkStr, bgColor, mMarkDrawable.mTextColor, mMarkDrawable.mTextSize,
                mDegree, marginTop, mMarkDrawable.mInsetWidth, mMarkDrawable.mInsetHeight);
    }

    @Override
    public void setAlpha(int alpha) {
        if (mMarkDrawable == null || TextUtils.isEmpty(mMarkDrawable.mMarkStr)) return;
        // Alpha and colour filter go on the shader paint, so they apply to all tiles at once.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        if (mMarkDrawable == null || TextUtils.isEmpty(mMarkDrawable.mMarkStr)) return;
        // Only mBoundRect is updated here. draw reads bottom for the row count and right for the
        // strip width.
        mBoundRect.set(left, top, right, bottom);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (mMarkDrawable == null || TextUtils.isEmpty(mMarkDrawable.mMarkStr)) return;
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    /**
     * Defaults are 18 degrees counterclockwise, no background, no top margin, a 240x150 inset and
     * text size 26. build passes the insets as the constructor's itemWidth and itemHeight.
     */
    public static final class WaterMarkBuilder {
        public int bgColor = 0;
        public float marginTop = 0f;
        public int degree = 18;//逆时针旋转的角度
        @ColorInt
        public int textColor = 0x00010101;
        public int textSize = 26;
        public int insetWidth = 240;
        public int insetHeight = 150;

        public WaterMarkDrawable build(@NonNull String markStr) {
            return new WaterMarkDrawable(
                    markStr,
                    bgColor, textColor,
                    textSize, degree,
                    marginTop, insetWidth, insetHeight);
        }

        public WaterMarkBuilder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return WaterMarkBuilder.this;
        }

        public WaterMarkBuilder setInsetHeight(int insetHeight) {
            this.insetHeight = insetHeight;
            return WaterMarkBuilder.this;
        }

        public WaterMarkBuilder setInsetWidth(int insetWidth) {
            this.insetWidth = insetWidth;
            return WaterMarkBuilder.this;
        }

        public WaterMarkBuilder setMarginTop(float marginTop) {
            this.marginTop = marginTop;
            return WaterMarkBuilder.this;
        }

        public WaterMarkBuilder setDegree(int degree) {
            this.degree = degree;
            return WaterMarkBuilder.this;
        }

        public WaterMarkBuilder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return WaterMarkBuilder.this;
        }

        public WaterMarkBuilder setTextSize(int textSize) {
            this.textSize = textSize;
            return WaterMarkBuilder.this;
        }
    }
}
