/*
 * Turns a text view into a press-and-hold record button. A long press starts a recording if the
 * listener's canStartRecord allows it, and later moves tell the listener whether the finger has
 * left the accepted zone. Lifting or cancelling ends the recording as finished or cancelled,
 * depending on where the finger ended. flag marks a recording in progress between performLongClick
 * and that release. cancel and finish send synthetic ACTION_CANCEL events that take the same
 * release path.
 */
package com.drarezo.session.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.branoro.connect.R;

public class AudioRecordButton extends AppCompatTextView {
    public static final String TAG = "AudioRecordButton";

    public float mX;
    public float mY;
    /**
     * Extra room in pixels above the top edge; with getY() 1000, y 850 is inside and y 750 is
     * outside, while the other three sides have no margin.
     */
    public int threshold = 200;
    /**
     * True only while a recording started by performLongClick is in progress.
     */
    public boolean flag;
    public RecordListener mOnAudioRecordListener;

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecordButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.p_session_chatting_voice_bg_selector);
        setHapticFeedbackEnabled(true);
    }

    private boolean isOutside(float x, float y) {
        return getY() - y > threshold
                || y > getY() + getHeight()
                || x < getX()
                || x > getX() + getWidth();
    }

    public void cancel() {
        // Sends a cancel at (-1, -1) through normal touch dispatch so the release branch decides
        // the outcome.
        final MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, -1, -1, 0);
        dispatchTouchEvent(ev);
    }

    public void finish() {
        // Same as cancel, but placed at the view's own position.
        final MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, getX(), getY(), 0);
        dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new press clears flag, so only a later long press can start a recording.
                flag = false;

                mX = event.getX();
                mY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves before the long press fires are ignored.
                if (flag && null != mOnAudioRecordListener) {
                    // For ACTION_MOVE the action index is 0, so the first pointer is tracked.
                    final int pointerIndex = event.getActionIndex();
                    mX = event.getX(pointerIndex);
                    mY = event.getY(pointerIndex);
                    mOnAudioRecordListener.onOutsideChanged(isOutside(mX, mY));
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setSelected(false);
                if (flag && null != mOnAudioRecordListener) {
                    flag = false;

                    final int pointerIndex = event.getActionIndex();
                    float curX = event.getX(pointerIndex);
                    float curY = event.getY(pointerIndex);

                    // ACTION_CANCEL 可能是系统发的
                    if (curY == event.getRawY()) {
                        // In that case, the last y recorded by a press or move is used instead.
                        curY = mY;
                    }

                    // The label is reset before the listener is told the outcome.
                    setText(R.string.p_session_audio_record_normal);
                    if (isOutside(curX, curY)) {

                        // 取消录音
                        mOnAudioRecordListener.onRecordCancel();
                    } else {
                        //录音成功
                        mOnAudioRecordListener.onRecordFinish();
                    }
                }
                break;

            default:
                // Other actions, such as extra pointers, are consumed without reaching the
                // superclass.
                return true;
        }
        // Reaching the superclass keeps long-press detection and pressed state working.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        // With no listener, or when the listener refuses, no recording starts.
        flag = null != mOnAudioRecordListener && mOnAudioRecordListener.canStartRecord();
        if (flag) {
            // Stops parents such as scrolling containers from taking over the moves that follow.
            getParent().requestDisallowInterceptTouchEvent(true);
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            setText(R.string.p_session_audio_record_pressed);
            setSelected(true);
        }

        return super.performLongClick();
    }

    public void setOnAudioRecordListener(RecordListener l) {
        // Long clicks are enabled only once a listener is set, since recording starts from
        // performLongClick.
        setLongClickable(true);
        mOnAudioRecordListener = l;
    }

    public interface RecordListener {
        /**
         * 是否能开始录音
         */
        boolean canStartRecord();

        /**
         * 外部范围改变
         */
        void onOutsideChanged(boolean outside);

        /**
         * 录音结束
         */
        void onRecordFinish();

        /**
         * 取消录制
         */
        void onRecordCancel();
    }
}
