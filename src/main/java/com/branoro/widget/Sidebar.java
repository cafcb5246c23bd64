/*
 * Draws a vertical column of letters in the upper three quarters of the view and turns touches on
 * it into letter selections. onDraw recomputes height and singleHeight from the measured height,
 * and dispatchTouchEvent uses that height to map a touch's y position to a letter index. When the
 * touched index changes, the letter goes to the listener and is shown in the optional dialog
 * TextView, and the letter at choose is drawn in white over a filled circle.
 */
package com.branoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.exmidea.R;

/**
 * 联系人右边分区view
 */
public class Sidebar extends View {

    public OnTouchingChangedListener onTouchingChangedListener;
    public Paint mPaint = new Paint();
    /**
     * Letters shown top to bottom; each entry needs at least one character, because drawing
     * measures its first character.
     */
    public String[] letters = {};
    /**
     * Index of the highlighted letter, or -1 for none; a touch outside the letters stores an index
     * outside the array, and then nothing is highlighted.
     */
    public int choose = -1;
    public TextView mDialog;
    public Rect rect = new Rect();
    /**
     * Three quarters of the measured height in pixels, written by onDraw and read by
     * dispatchTouchEvent.
     */
    public int height;
    public int singleHeight;

    public Sidebar(Context context) {
        super(context);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Sidebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (letters.length > 0) {
            int action = event.getAction();
            int oldChoose = choose;
            // With height 300 and 10 letters, a touch at y=75 gives 75/300*10 = 2.5, truncated to
            // index 2; touches in the bottom quarter give 10 or more.
            int c = (int) (event.getY() / height * (letters.length));// 点击y坐标所占总高度的比例*letters数组的长度就等于点击的字母索引
            // Down, move, cancel and every other action except ACTION_UP go through the default
            // branch.
            switch (action) {
                default:
                    // Acts only when the index changes, so moving inside one letter's slot does
                    // not repeat the callback.
                    if (oldChoose != c) {
                        if (c >= 0 && c < letters.length) {
                            if (null != onTouchingChangedListener) {
                                onTouchingChangedListener.onTouchingChanged(letters[c]);
                            }
                            if (mDialog != null) {
                                mDialog.setText(letters[c]);
                                mDialog.setVisibility(View.VISIBLE);
                            }
                        }
                        choose = c;
                        invalidate();
                    }
                    break;

                // Lifting the finger hides the dialog but leaves choose as it is, so the last
                // letter stays highlighted.
                case MotionEvent.ACTION_UP:
                    invalidate();
                    if (mDialog != null) {
                        mDialog.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
        // Reports every event as handled, even when there are no letters.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A measured height of 400 gives height 300, and with 10 letters singleHeight 30; with no
        // letters the whole height counts as one slot.
        height = getMeasuredHeight() * 3 / 4;// 获取对应高度
        if (letters.length > 0) {
            singleHeight = height / letters.length;// 获取每一个字母的高度
        } else {
            singleHeight = height;
        }
        int color = getResources().getColor(R.color.blue);

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        if (letters.length > 0) {
            for (int i = 0; i < letters.length; i++) {
                mPaint.setTypeface(Typeface.DEFAULT_BOLD);
                mPaint.setAntiAlias(true);       // 设置抗锯齿,
                mPaint.setColor(0xFF7B7B7B);
                mPaint.setTextSize(textSize);    // 设置字体大小

                mPaint.getTextBounds(letters[i], 0, 1, rect);
                // rect.height() minus rect.bottom equals minus rect.top, the distance from the
                // glyph's top down to its baseline.
                int offset = rect.height() - rect.bottom;

                float xPos = (getWidth() - mPaint.measureText(letters[i])) / 2;     // x 坐标
                // Slot centre minus half the glyph height gives the glyph top, and adding offset
                // moves down to the baseline; with singleHeight 30, i 2 and a 10-pixel glyph whose
                // top is -10, yPos is 60+15-5+10 = 80.
                float yPos = singleHeight * i + singleHeight / 2 - rect.height() / 2 + offset;    // y 坐标

                if (choose != -1) {
                    if (choose == i) { // 索引的字母被点击时会变色
                        mPaint.setColor(color);
                        mPaint.setFakeBoldText(true);
                        // The circle is as tall as the slot and centred horizontally; the letter
                        // is then drawn over it in white.
                        canvas.drawCircle(getWidth() / 2, singleHeight * i + singleHeight / 2, singleHeight / 2, mPaint);
                        mPaint.setColor(Color.WHITE);
                    }
                }

                canvas.drawText(letters[i], xPos, yPos, mPaint);
                // Clears the highlight color and fake bold before the next letter, which is why
                // the paint is set up again on each pass.
                mPaint.reset(); // 重置画笔
            }
        }
    }


    public void setDialog(TextView mDialog) {
        this.mDialog = mDialog;
    }

    /**
     * Selects the first entry equal to letter; when none matches, the previous choice stays but
     * the view still redraws; an empty letter is ignored.
     */
    public void setLetter(String letter) {
        if (!TextUtils.isEmpty(letter) && letters != null && letters.length > 0) {
            for (int i = 0; i < letters.length; i++) {
                if (TextUtils.equals(letter, letters[i])) {
                    this.choose = i;
                    break;
                }
            }
            invalidate();
        }
    }

    /**
     * choose is not reset, so the old index stays highlighted whenever it falls inside the new
     * array.
     */
    public void setLetters(String[] letters) {
        this.letters = letters;
        invalidate();
    }

    public interface OnTouchingChangedListener {
        void onTouchingChanged(String letter);
    }

    public void setOnTouchingChangedListener(OnTouchingChangedListener onTouchingChangedListener) {
        this.onTouchingChangedListener = onTouchingChangedListener;
    }
}
