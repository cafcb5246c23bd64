/*
 * Draws a vertical letter index and reports which letter is under the finger. setLetter sizes the
 * view to 20 dp per entry, and onDraw centres each label in its own slot, drawing the chosen slot
 * in white on a blue circle. A touch's y coordinate maps to a slot index; when the index changes,
 * the listener gets that letter and an optional dialog TextView shows it. On ACTION_UP the dialog
 * is hidden, but choose is not reset, so the last letter stays highlighted.
 */
package com.drarezo.session.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.exmidea.R;
import com.drarezo.util.SizeUtils;
import com.branoro.widget.Sidebar;

/**
 * 自定义的侧边导航控件，用于显示字母导航条
 */
public class McSidebar extends View {
    /**
     * Starts empty; with no letters, touches are consumed and ignored and nothing is drawn.
     */
    public String[] letter = new String[0];

    public int choose = -1;// 选中
    public Paint mPaint = new Paint();

    public TextView mDialog;
    public Sidebar.OnTouchingChangedListener onTouchingChangedListener;
    public int singleHeight;
    /**
     * Set only by setLetter and stays 0 until then; both the touch mapping and the slot heights
     * depend on it.
     */
    public int height;
    public Rect rect = new Rect();

    public McSidebar(Context context) {
        super(context);
    }

    public McSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public McSidebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface TouchingListener {
        void onTouchingChanged(String letter);
    }

    public void setLetter(@NonNull String... letter) {
        this.letter = letter;
        // For example, 26 letters give 520 dp of height; getLayoutParams must already be non-null,
        // so the view needs layout params before this call.
        height = SizeUtils.dp2px(getContext(), 20) * letter.length;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
        invalidate();
    }

    public void setOnTouchingChangedListener(Sidebar.OnTouchingChangedListener onTouchingChangedListener) {
        this.onTouchingChangedListener = onTouchingChangedListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true still consumes the touch, so parents do not receive it while the bar is
        // empty.
        if (letter.length <= 0){
            return true;
        }
        final int action = event.getAction();
        int oldChoose = choose;
        final float y = event.getY();// 点击y坐标
        // This maps y proportionally onto the slots; for example, with height 520 px and 26
        // letters, y = 130 gives 6.5, truncated to 6.
        final int c = (int) (y / height * letter.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
                invalidate();
                if (mDialog != null) {
                    mDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Moving within one slot does not notify again; an index outside the letters is
                // stored in choose without notifying, so no slot is highlighted.
                if (c != oldChoose) {
                    if (c >= 0 && c < letter.length) {
                        if (onTouchingChangedListener != null) {
                            onTouchingChangedListener.onTouchingChanged(letter[c]);
                        }
                        if (mDialog != null) {
                            mDialog.setText(letter[c]);
                            mDialog.setVisibility(View.VISIBLE);
                        }
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 获取焦点文字颜色
        int colorId = getResources().getColor(R.color.blue);
        // 获取每一个字母的高度
        if (letter.length > 0) {
            // This is integer division, so any remainder pixels are left unused below the last
            // slot.
            singleHeight = height / letter.length;
        }else {
            singleHeight = height;
        }
        // 字体大小为 12sp
        float widthCenter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        if (letter.length > 0) {
            // 循环绘制字母
            for (int i = 0; i < letter.length; i++) {
                mPaint.setTypeface(Typeface.DEFAULT_BOLD);
                // 是否开启抗锯齿功能
                mPaint.setAntiAlias(true);
                mPaint.setColor(0xff7b7b7b);
                mPaint.setTextSize(widthCenter);
                // Only the first character's bounds are measured; rect.height() − rect.bottom
                // equals −rect.top, so yPos works out to the baseline that centres the glyph
                // vertically in slot i.
                mPaint.getTextBounds(letter[i], 0, 1, rect);
                int off = rect.height() - rect.bottom;
                // 获取文本的横坐标
                float xPos = (getWidth() - mPaint.measureText(letter[i])) / 2;
                // 获取文本的起始坐标
                float yPos = singleHeight * i + singleHeight / 2 - rect.height() / 2 + off;
                // 点中后的滑动 背景颜色
                if (choose != -1 && choose == i) {
                    mPaint.setColor(colorId);
                    mPaint.setFakeBoldText(true);
                    // The highlight circle is centred in the slot and its radius is half the slot
                    // height.
                    canvas.drawCircle(getWidth() / 2, singleHeight * i + singleHeight / 2, singleHeight / 2, mPaint);
                    // 选中了的字母的颜色
                    mPaint.setColor(Color.WHITE);
                }
                // 将左边字符的坐标绘制
                canvas.drawText(letter[i], xPos, yPos, mPaint);
                // The reset clears the color and fake-bold set for a highlighted slot; typeface,
                // anti-alias, color and size are set again at the top of each iteration.
                mPaint.reset();// 重置画笔
            }
        }
    }

    public void setDialog(TextView mDialog) {
        this.mDialog = mDialog;
    }
}
