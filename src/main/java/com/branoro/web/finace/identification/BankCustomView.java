/*
 * Draws a green scan guide frame with a thin divider line, and passes detected bank card data on
 * to a listener. The scanner calls invalideView when the screen rotates; it stores the rotation in
 * mOrientation and picks a fixed guidRect. onDraw uses both values to place the divider at 32/54
 * of the frame. getRectByOrientation ignores its argument and returns whatever guidRect currently
 * holds, and onBankCardDetected forwards to mListener, so setListener must be called before a card
 * is detected.
 */
package com.branoro.web.finace.identification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import dalravex.bankcard.EXBankCardInfo;

import card.ui.ScanViewListener;

public class BankCustomView extends View implements ScanViewListener {
    public BankCustomView(Context context) {
        super(context);
    }

    /**
     * Starting frame, kept until invalideView receives 1, 3 or 4; any other rotation leaves the
     * current rectangle in place.
     */
    public Rect guidRect = new Rect(100, 50, 950, 567);

    /**
     * @param screenRotation 屏幕方向
     * @return 检测框
     */
    @Override
    public Rect getRectByOrientation(int screenRotation) {
        return guidRect;
    }

    public int mOrientation;

    /**
     * 运行中屏幕发生旋转时，会调用此接口
     *
     * @param screenRotation 屏幕当前方向：
     *                       1（竖屏），3、4（横屏）。
     */
    @Override
    public void invalideView(int screenRotation) {
        Log.i("TAGA", screenRotation + "aaa");
        mOrientation = screenRotation;
        // Each rectangle is 599 pixels on its short side. Values other than 1, 3 and 4 still
        // update mOrientation but leave guidRect unchanged.
        switch (screenRotation) {
            case 1://竖屏
                guidRect = new Rect(100, 50, 950, 649);

                break;
            case 3://横屏
                guidRect = new Rect(100, 100, 699, 1050);

                break;
            case 4://横屏
                guidRect = new Rect(50, 100, 649, 1050);
                break;
        }
        invalidate();
    }

    @Override
    public void onBankCardDetected(Parcelable idCardInfo) {
        // Throws ClassCastException if the scanner passes any other Parcelable type; no image
        // string is produced here, so picResult is null.
        EXBankCardInfo exIdCardInfo = (EXBankCardInfo) idCardInfo;
        mListener.onResult(exIdCardInfo, null);
    }

    @Override
    public void onTimeOut(Bitmap bitmap) {
    }

    @Override
    public void onCameraDenied() {

    }

    @Override
    public void onLightChanged(float fBrightnessValues) {

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int startX = 0;
        int startY = 0;
        int endX = 0;
        int endY = 0;
        int linewidth = 3;
        // 在检测框 32/54 处画一条分隔线
        switch (mOrientation) {
            case 1:  //竖屏
                startX = guidRect.left;
                endX = guidRect.right;
                startY = (int) (guidRect.height() * 32.0 / 54.0) + guidRect.top - linewidth;
                endY = startY + linewidth;
                break;
            case 3: //横屏
                startX = guidRect.right - (int) (guidRect.width() * 32.0 / 54.0) - linewidth;
                endX = startX + linewidth;
                startY = guidRect.top;
                endY = guidRect.bottom;
                break;
            case 4://横屏
                endX = guidRect.left + (int) (guidRect.width() * 32.0 / 54.0) + linewidth;
                startX = endX - linewidth;
                startY = guidRect.top;
                endY = guidRect.bottom;
                break;
        }

        Rect guidRect2 = new Rect(startX, startY, endX, endY);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);// 不填充
        paint.setStrokeWidth(10); // 线的宽度
        paint.setColor(Color.GREEN);
        // The frame is stroked 10 pixels wide, then the same paint is narrowed to linewidth for
        // the divider.
        canvas.drawRect(guidRect, paint);
        paint.setStrokeWidth(linewidth);
        canvas.drawRect(guidRect2, paint);
        // Requests another draw from inside onDraw, so the view keeps redrawing while it is
        // attached.
        postInvalidate();
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getMeasuredWidth();
        getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Receives the card fields and an optional picture string; BankMainActivity implements it.
     */
    public interface OnResultReturnListener {
        void onResult(EXBankCardInfo info, String picResult);
    }

    public BankCustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BankCustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnResultReturnListener mListener;

    public void setListener(OnResultReturnListener lis) {
        this.mListener = lis;
    }
}
