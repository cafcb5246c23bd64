/*
 * Press-and-hold voice button that drives a RecordListener through one gesture. ACTION_DOWN turns
 * recordState on, calls onPlay, vibrates and starts recordThread. That thread adds 0.1 to
 * recodeTime every 100 ms and, unless cancelled, posts a message that RecordHandler turns into
 * onRecord. Dragging up toggles cancel mode and the dialog. ACTION_UP or ACTION_CANCEL turns the
 * state off, which also ends the thread's loop, and then calls onCancel or onFinish.
 */
package com.branoro.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.connect.R;

@SuppressLint("AppCompatCustomView")
public class AudioButton extends Button {
    /**
     * Compared against recodeTime, which counts seconds in 0.1 steps, so a release before about
     * one second counts as too short.
     */
    public static final int MIN_RECORD_TIME = 1;

    public static final int RECORD_OFF = 0;
    public static final int RECORD_ON = 1;

    public int recordState = RECORD_OFF;

    /**
     * Written by recordThread and read on release; reset to 0 at the start of each run.
     */
    public float recodeTime = 0;

    public Vibrator vibrator;
    public float downY;
    public Context mContext;

    public Dialog mRecordDialog;
    public RecordListener listener;

    /**
     * Set by upward drags or by a cancelled gesture. The thread reads it to stop posting ticks,
     * and the release reads it to choose onCancel. It is cleared after every release.
     */
    public boolean isCanceled = false;

    public ImageView dialogImg;
    public TextView dialogTextView;

    public AudioButton(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AudioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        setText("按住说话");
    }

    public interface RecordListener {
        void onRecord();

        void onPlay();

        void onCancel();

        void onFinish();
    }

    private void showVoiceDialog(int flag) {
        if (mRecordDialog == null) {
            mRecordDialog = new Dialog(mContext, R.style.Dialogstyle);
            mRecordDialog.setContentView(R.layout.view_chat_record);
            dialogImg = (ImageView) mRecordDialog.findViewById(R.id.image_record);
            dialogTextView = (TextView) mRecordDialog.findViewById(R.id.text_record);
        }

        setText("松开发送");
        // Flag 1 shows the cancel icon and text; any other value shows the first microphone level.
        switch (flag) {
            default:
                dialogImg.setImageResource(R.drawable.mic_01);
                dialogTextView.setText(mContext.getString(R.string.record_cancel));
                break;
            case 1:
                dialogImg.setImageResource(R.drawable.cancel);
                dialogTextView.setText("松开取消发送");
                break;
        }

        dialogTextView.setTextSize(14);
        mRecordDialog.show();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second down while already recording is ignored, so only one recordThread runs
                // per gesture.
                if (recordState != RECORD_ON) {
                    recordState = RECORD_ON;
                    downY = event.getY();
                    if (listener != null) {
                        listener.onPlay();
                    }
                    vibrate();
                    new Thread(recordThread).start();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends the recording like a release in cancel mode.
                if (recordState == RECORD_ON) {
                    isCanceled = true;
                }
                // Falls through to ACTION_UP.
            case MotionEvent.ACTION_UP:
                if (recordState == RECORD_ON) {
                    recordState = RECORD_OFF;
                    if (mRecordDialog != null && mRecordDialog.isShowing()) {
                        mRecordDialog.dismiss();
                    }
                    if (isCanceled) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    } else {
                        // A release that was not cancelled still ends in a toast and onCancel when
                        // recodeTime is under MIN_RECORD_TIME; only longer recordings reach
                        // onFinish.
                        if (recodeTime < MIN_RECORD_TIME) {
                            Toast.makeText(mContext, "录音时间太短", Toast.LENGTH_SHORT).show();
                            if (listener != null) {
                                listener.onCancel();
                            }
                        } else {
                            if (listener != null) {
                                listener.onFinish();
                            }
                        }
                    }
                    isCanceled = false;
                    setText("按住说话");
                }
                break;

            case MotionEvent.ACTION_MOVE:

                float moveY = event.getY();
                // Pixel thresholds with a dead band. More than 50 px above the press point enters
                // cancel mode, and less than 20 px (or any downward move) leaves it. From 20 to 50
                // px the current mode is kept; e.g. press at 400: moving to 340 cancels, back to
                // 370 stays cancelled, and 385 resumes.
                if (downY - moveY > 50) {
                    isCanceled = true;
                    showVoiceDialog(1);
                }
                if (downY - moveY < 20) {
                    isCanceled = false;
                    showVoiceDialog(0);
                }

            default:
                break;
        }
        // The base Button still sees every event, so its pressed state and click handling keep
        // working.
        return super.onTouchEvent(event);
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    public final Runnable recordThread = new Runnable() {

        @Override
        public void run() {
            recodeTime = 0.0f;
            // Stops once the UI thread sets recordState to RECORD_OFF, within about one sleep
            // period after release.
            while (recordState == RECORD_ON) {
                try {
                    Thread.sleep(100);
                    recodeTime += 0.1;
                    if (!isCanceled) {
                        recordHandler.sendEmptyMessage(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    public void updateAmplitude(double amplitude) {
        if (recordState == RECORD_OFF) {
            return;
        }
        // Values exactly on a boundary, such as 500 or 2000, match no range and fall to the last
        // branch, as does anything 28000 or above.
        if (amplitude < 500) {

            dialogImg.setImageResource(R.drawable.mic_01);

        } else if (amplitude > 500 && amplitude < 2000) {

            dialogImg.setImageResource(R.drawable.mic_02);

        } else if (amplitude > 2000 && amplitude < 7000) {

            dialogImg.setImageResource(R.drawable.mic_03);

        } else if (amplitude > 7000 && amplitude < 15000) {

            dialogImg.setImageResource(R.drawable.mic_04);

        } else if (amplitude > 15000 && amplitude < 28000) {

            dialogImg.setImageResource(R.drawable.mic_05);

        } else {
            dialogImg.setImageResource(R.drawable.mic_06);
        }
    }

    /**
     * Created when the view is constructed, so it is bound to that thread's Looper and delivers
     * onRecord there rather than on recordThread.
     */
    public Handler recordHandler = new RecordHandler(this);

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // hasVibrator exists only from HONEYCOMB on, so older devices vibrate without the
            // check.
            if (!vibrator.hasVibrator()) return;
        }

        vibrator.vibrate(100);
    }
}
