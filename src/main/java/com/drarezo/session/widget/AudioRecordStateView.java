/*
 * Shows an overlay for audio recording state: an elapsed-time readout with an animated icon, a
 * countdown near the limit, and withdraw or invalid messages. The static show and hide methods
 * find or add a single instance centered in the activity's content frame and switch its
 * visibility. RECORDING starts a one-second interval that updates the duration and the UI, then
 * calls FinishListener when the limit is reached. INVALID stops timing and hides the view after
 * one second unless the state has changed by then. duration counts whole seconds, and getDuration
 * converts it to milliseconds.
 */
package com.drarezo.session.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branoro.connect.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 录音状态
 */

public class AudioRecordStateView extends FrameLayout {
    /**
     * Limit in seconds.
     */
    public static final int MAX_RECORD_TIME = 60; //最长录音时长
    public int mState;
    public long duration; //录音时长
    public Disposable timingTask;  //计时任务
    /**
     * The timer emits seconds 0 to this value, the countdown covers the last 10, and onFinish
     * fires at the value itself.
     */
    public int maxRecordTime = MAX_RECORD_TIME; //最大录音时长，触发提醒

    public ImageView icon;
    public TextView timeTv;
    public TextView countdownTv;
    public TextView description;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({State.RECORDING, State.WITHDRAW, State.INVALID})
    public @interface State {
        /**
         * 录音中
         */
        int RECORDING = 0;

        /**
         * 撤回
         */
        int WITHDRAW = 1;

        /**
         * 录音无效
         */
        int INVALID = 2;
    }

    /**
     * Seconds to milliseconds, e.g. 12 gives 12000.
     */
    public long getDuration() {
        return duration * 1000;
    }

    public AudioRecordStateView(@NonNull Context context) {
        this(context, null);
    }

    public AudioRecordStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecordStateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.p_session_layout_audio_state_view, this);

        icon = (ImageView) findViewById(butterknife.R.id.icon);
        countdownTv = (TextView) findViewById(R.id.countdown_tv);
        timeTv = (TextView) findViewById(butterknife.R.id.time);
        description = (TextView) findViewById(com.exmidea.R.id.description);
    }

    private void refreshRecordUI() {
        // With a limit of 60, seconds 0 to 49 show elapsed time with the animation; from 50 the
        // countdown shows, e.g. 55 gives "5".
        if (duration < maxRecordTime - 10) {
            timeTv.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
            setAnim(icon.getDrawable(), true);

            countdownTv.setVisibility(View.GONE);
            timeTv.setText(String.format(Locale.getDefault(), "%d''", duration));
            description.setText(R.string.p_session_audio_recording);
        } else {
            timeTv.setVisibility(View.GONE);
            icon.setVisibility(View.INVISIBLE);
            setAnim(icon.getDrawable(), false);

            countdownTv.setVisibility(View.VISIBLE);
            timeTv.setText(String.format(Locale.getDefault(), "%d''", duration));
            countdownTv.setText(String.valueOf(maxRecordTime - duration));
            description.setText(getContext().getString(R.string.p_session_max_audio_record_format, maxRecordTime));
        }
    }

    /**
     * 设置动画
     */
    private void setAnim(Drawable drawable, boolean isStart) {
        // Any drawable that is not an AnimationDrawable is left alone.
        if (drawable instanceof AnimationDrawable) {
            if (isStart) {
                ((AnimationDrawable) drawable).start();
            } else {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }


    public static void show(Activity activity, int state) {
        AudioRecordStateView view = findView(activity);
        view.setVisibility(View.VISIBLE);
        view.setState(state);
    }

    public static void hide(Activity activity) {
        AudioRecordStateView view = findView(activity);
        view.setVisibility(View.GONE);
        // Hiding also stops the timer and resets duration to 0.
        view.stopTiming();
    }

    public static AudioRecordStateView findView(Activity activity) {
        FrameLayout contentView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);

        AudioRecordStateView stateView;
        // The found view's parent is cast, so the id must sit on a view directly inside an
        // AudioRecordStateView.
        View view = contentView.findViewById(R.id.audio_state_view);

        if (view == null) {
            // A new instance is added once, centered, and found by id on later calls.
            stateView = new AudioRecordStateView(activity);
            LayoutParams flp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.gravity = Gravity.CENTER;
            contentView.addView(stateView, flp);
        } else {
            stateView = (AudioRecordStateView) view.getParent();
        }
        return stateView;
    }

    /**
     * 设置录音状态
     */
    public void setState(@State final int state) {
        this.mState = state;
        switch (state) {
            case State.RECORDING:
                // The image is set before refreshRecordUI so setAnim starts the new drawable.
                icon.setImageResource(R.drawable.p_session_audio_recording);
                refreshRecordUI();
                startTiming();
                break;

            case State.WITHDRAW:
                icon.setImageResource(R.drawable.p_session_ic_audio_record_withdraw);
                icon.setVisibility(View.VISIBLE);
                countdownTv.setVisibility(View.GONE);
                timeTv.setVisibility(View.GONE);
                description.setText(R.string.p_session_audio_record_withdraw);
                break;

            case State.INVALID:
                icon.setImageResource(R.drawable.p_session_ic_audio_record_warning);
                icon.setVisibility(View.VISIBLE);
                timeTv.setVisibility(View.GONE);
                countdownTv.setVisibility(View.GONE);
                description.setText(R.string.p_session_audio_record_warning);
                stopTiming();
                // Hides after 1000 ms only if the state is still INVALID, so a recording started
                // within that second stays visible.
                postDelayed(() -> {
                    if (this.mState == State.INVALID) {
                        setVisibility(View.GONE);
                    }
                }, 1000);
                break;
        }
    }

    /**
     * 开始计时
     */
    public void startTiming() {
        // Starts only when no timer is running, so repeated RECORDING states do not restart the
        // count.
        if (timingTask == null || timingTask.isDisposed()) {
            // intervalRange emits maxRecordTime + 1 values, from 0 to maxRecordTime; the first
            // comes at once, then one each second.
            timingTask = Observable.intervalRange(0, maxRecordTime + 1, 0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(t -> {
                        this.duration = t;

                        if (mState == State.RECORDING) {
                            refreshRecordUI();
                        }

                        // True only for the last emission, so onFinish fires at most once per
                        // timer.
                        if (t >= maxRecordTime) {
                            //停止录音
                            if (mOnFinishListener != null) {
                                mOnFinishListener.onFinish();
                            }
                        }
                    });
        }
    }

    /**
     * 停止计时
     */
    public void stopTiming() {
        if (timingTask != null) {
            timingTask.dispose();
            // The next startTiming counts again from 0.
            duration = 0;
        }
    }

    public void setOnFinishListener(FinishListener onFinishListener) {
        this.mOnFinishListener = onFinishListener;
    }

    /**
     * 达到最大录音时长监听
     */
    public interface FinishListener {
        void onFinish();
    }

    public FinishListener mOnFinishListener;
}
