/*
 * Shows one voice message as a horizontal row: a state icon, a seek bar counted in whole seconds,
 * a duration label and an error description. Taps on the icon and drags on the seek bar drive the
 * AudioManager taken from AudioManagerAccessor. The view registers itself with
 * setOnAudioPlayListener, so the manager's callbacks (onBind, onPlay, onProgress, onFinish and
 * others) update the icon's drawable state and the seek bar. A view counts as playing only while
 * its filePath equals the manager's playing file, so filePath must be set before taps or drags do
 * anything. play(IMMessage) fetches the file through Glide, maps load failures to error states and
 * then starts playback, and an externally supplied mode icon tracks the play mode when the
 * fAudioProgress build flag is on.
 */
package com.drarezo.session.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.drarezo.im.api.manager.AudioManager;
import com.drarezo.im.api.manager.FileManager;
import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.FileState;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.SizeUtils;
import com.branoro.glide.GlideApp;
import com.branoro.glide.McUri;
import com.branoro.glide.listener.ImUriRequestListener;
import com.branoro.glide.model.IMUriLoader;
import com.branoro.glide.target.FileTarget;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.im.manager.AudioManagerAccessor;
import app.im.manager.FileManagerAccessor;

import java.io.File;

@NBSInstrumented
public class McAudioView extends LinearLayout implements SensorEventListener, AudioManager.OnAudioPlayListener {
    /**
     * These are drawable state sets passed to setImageState with merge true, so the icon's
     * state-list drawable can pick error or playing artwork; passing null merges nothing and falls
     * back to the default artwork.
     */
    public static final int[] STATE_ERROR = {com.branoro.connect.R.attr.mc_file_state_error};
    public static final int[] STATE_PLAYING = {com.branoro.connect.R.attr.audio_state_playing};
    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;
    public SensorManager sensorManager;

    /**
     * play(IMMessage) sets this flag and the FileTarget clears it on the first delivered file, so
     * only a load started from play(IMMessage) leads to playback.
     */
    public boolean onClick = false;
    /**
     * When false, the next STATE_INITIAL onBind keeps the seek bar position instead of zeroing it,
     * and onBind then sets it back to true, so the exemption lasts for one bind; unBind also
     * checks it.
     */
    public boolean needResetProgress = true;
    /**
     * This is compared against audioManager.getPlayingFile(); if it is null or empty,
     * isAudioPlaying always returns false for this view.
     */
    public String filePath;
    public ImageView progressStateIcon;
    public SeekBar audioProgress;
    public TextView duration;
    public TextView description;
    public AudioManager audioManager;
    public FileManager fileManager;
    public ImageView modeIcon;
    public McAudioView(Context context) {
        this(context, null);
    }

    public McAudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public McAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        int padding = SizeUtils.dp2px(context, 15);
        setPadding(padding, 0, padding, 0);
        // The children are inflated with attachToRoot true, so the findViewById calls below
        // resolve against this layout; description comes from a different R class than the other
        // three.
        LayoutInflater.from(context).inflate(com.branoro.connect.R.layout.p_session_audio_layout, this, true);
        progressStateIcon = findViewById(com.branoro.connect.R.id.audio_state_icon);
        audioProgress = findViewById(com.branoro.connect.R.id.audio_progress);
        duration = findViewById(com.branoro.connect.R.id.audio_length);
        description = findViewById(com.exmidea.R.id.description);
        audioManager = AudioManagerAccessor.getAudioManager();
        fileManager = FileManagerAccessor.getFileManager();
        // If this view's file is the manager's current file, the tap toggles pause and resume on
        // it; otherwise the view registers as listener before play(filePath), so callbacks from
        // the new playback reach it.
        progressStateIcon.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (isAudioPlaying(filePath)) {
                if (audioManager.isPlaying()) {
                    audioManager.pause();
                } else {
                    audioManager.play();
                }
            } else {
                bindAudioListener();
                audioManager.play(filePath);
            }
            NBSActionInstrumentation.onClickEventExit();
        });
        // The seek bar starts with a transparent thumb, disabled and not clickable, and stays that
        // way until a playback callback activates it.
        setAudioProgressActive(false);
        audioProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            // Playback pauses only when this view's file is the one playing, so the position does
            // not move under the finger while dragging.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (isAudioPlaying(filePath)) {
                    audioManager.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in seconds, because setDuration sets max in seconds and onProgress
                // divides milliseconds by 1000, so it is scaled back for seekTo; for example, a
                // drag to 12 gives seekTo(12000).
                final int milliseconds = seekBar.getProgress();
                // 播放的时候直接seek过去, 没播放的时候先播放, 准备好之后再seek过去
                if (isAudioPlaying(filePath)) {
                    audioManager.seekTo(milliseconds * 1000);
                } else {
                    // Passing false keeps the STATE_INITIAL bind of the new playback from zeroing
                    // the seek bar at the dragged position.
                    bindAudioListener(false);
                    audioManager.play(filePath, () -> {
                        audioManager.seekTo(milliseconds * 1000);
                    });
                }
            }
        });
    }
    /**
     * Sets the one-shot reset flag before registering, so the flag is in place when the manager's
     * first onBind arrives.
     */
    public void bindAudioListener(boolean needResetProgress){
        this.needResetProgress = needResetProgress;
        bindAudioListener();
    }
    private void registerSensor() {
        powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, McAudioView.class.getName());
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (powerManager != null && wakeLock != null && sensorManager != null) {
            Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        powerManager = null;
        wakeLock = null;
        sensorManager = null;
    }

    private void setAudioProgressActive(boolean show) {
            // mutate() gives this seek bar its own thumb drawable, so changing alpha does not
            // affect other views sharing the same drawable state; alpha 0 hides the thumb.
            audioProgress.getThumb().mutate().setAlpha(show ? 255 : 0);
            audioProgress.setEnabled(show);
            audioProgress.setClickable(show);
    }

    private void showSwitchModeIcon(boolean show) {
        // The mode icon changes visibility only when the build flag is on and setModeIcon has
        // supplied an icon.
        if (!BuildConfigHelper.fAudioProgress()) {
            return;
        }
        if (null !=modeIcon) {
            modeIcon.setVisibility(show?VISIBLE:GONE);
        }
    }

    public void bindAudioListener() {
        audioManager.setOnAudioPlayListener(this);
    }

    public void unBindAudioListener() {
        audioManager.setOnAudioPlayListener(null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again while its file is still playing re-registers so progress updates
        // resume.
        if (isAudioPlaying(filePath)) {
            bindAudioListener();
        }
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        app.im.manager.AudioListenerDefaults.$default$onDestroy(this);
    }

    @Override
    public void onBind(int state, int position) {
        // The position arrives in milliseconds and is truncated to seconds; for example, 4500 ms
        // gives progress 4.
        final int seconds = position / 1000;
        setAudioProgressActive(true);
        // STATE_INITIAL zeroes the bar unless a seek-to-play cleared needResetProgress, then
        // restores the flag for later binds.
        if (state == AudioManager.STATE_INITIAL) {
            if (needResetProgress) {
                audioProgress.setProgress(0);
            }
            needResetProgress = true;
            progressStateIcon.setImageState(null, true);
        } else if (state == AudioManager.STATE_PLAYING) {
            audioProgress.setProgress(seconds);
            progressStateIcon.setImageState(STATE_PLAYING, true);
            showSwitchModeIcon(true);
        } else if (state == AudioManager.STATE_PAUSE) {
            audioProgress.setProgress(seconds);
            progressStateIcon.setImageState(null, true);
        }
    }

    @Override
    public void onStart() {
        progressStateIcon.setImageState(STATE_PLAYING,true);
        showSwitchModeIcon(true);
        setAudioProgressActive(true);

    }

    @Override
    public void unBind() {
        setAudioProgressActive(false);
        if (needResetProgress) {
            audioProgress.setProgress(0);
        }
        progressStateIcon.setImageState(null, true);
        showSwitchModeIcon(false);
    }

    @Override
    public void onPlay() {
        showSwitchModeIcon(true);
        // The playing state is set first, so getCurrent() returns the state-list child for that
        // state; it is started only if it is an AnimationDrawable.
        progressStateIcon.setImageState(STATE_PLAYING,true);
        Drawable drawable = progressStateIcon.getDrawable().getCurrent();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).start();
        }
        setAudioProgressActive(true);
    }

    @Override
    public void onPause() {
        progressStateIcon.setImageState(null,true);
    }

    @Override
    public void onFinish() {
        showSwitchModeIcon(false);
        audioProgress.setProgress(0);
        progressStateIcon.setImageState(null,true);
        // Once playback finishes, the view stops listening, so the next play must call
        // bindAudioListener again, as the click and play(IMMessage) paths do.
        unBindAudioListener();
    }

    @Override
    public void onProgress(int progress) {
        // Milliseconds become whole seconds to match the seek bar's units; for example, 31900
        // gives 31.
        audioProgress.setProgress(progress / 1000);
        progressStateIcon.setImageState(STATE_PLAYING,true);
    }

    @Override
    public void onChangeMode() {
        // setMode ignores its argument and reads the current mode from the manager.
        setMode(0);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is dropped only when this view's file is playing; detaching a view whose
        // file is not playing leaves the manager's listener untouched.
        if (isAudioPlaying(filePath)) {
            unBindAudioListener();
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isAudioPlaying(String filePath) {
        // A null or empty path always counts as not playing, even if the manager also reports no
        // file.
        if (TextUtils.isEmpty(filePath)){
            return false;
        }
        return TextUtils.equals(audioManager.getPlayingFile(), filePath);
    }

    public boolean isPlaying(){
        return isAudioPlaying(filePath);
    }

    public void setDescriptionTextColor(@ColorInt int color){
        description.setTextColor(color);
    }

    public void setDuration(long millis) {
        // Milliseconds are truncated to whole seconds, and the seek bar width scales linearly up
        // to 30 seconds; for example, 10 s on a 1080 px wide screen gives 10/30 × 1080 × 0.45 =
        // 162 px.
        int seconds = (int) (millis / 1000);
        duration.setText(seconds + "\"");
        ViewGroup.LayoutParams layoutParams = audioProgress.getLayoutParams();
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        // 控制录音长短宽度
        layoutParams.width = (int) (seconds * 1.0f / 30 * screenWidth * 0.45f);
        // The seek bar and a clickable icon are used only for clips longer than 15 s with the
        // build flag on; otherwise the bar is INVISIBLE (it still takes space) and the icon is not
        // clickable, and it is enabled only when the flag is off.
        if (seconds > 15&&BuildConfigHelper.fAudioProgress()) {
            audioProgress.setVisibility(VISIBLE);
            progressStateIcon.setEnabled(true);
            progressStateIcon.setClickable(true);
        } else {
            if (!BuildConfigHelper.fAudioProgress()) {
                progressStateIcon.setEnabled(true);
            }else {
                progressStateIcon.setEnabled(false);
            }
            audioProgress.setVisibility(INVISIBLE);
            progressStateIcon.setClickable(false);
        }
        // 如果是超过 30 秒的话, 使用最大的长度
        if (seconds > 30) {
            layoutParams.width = (int) (screenWidth * 0.45f);
        }
        // The max is set in seconds so it matches the units of onBind, onProgress and the seekTo
        // scaling.
        audioProgress.setMax(seconds);
        audioProgress.setLayoutParams(layoutParams);
    }

    public void setExpire(boolean isAudioExpire){
        // NONE takes the non-error branch of setErrorState: the description is hidden and the
        // duration is shown.
        setErrorState(isAudioExpire ? FileState.ERROR_EXPIRE : FileState.NONE);
    }
    public void setErrorState(FileState state) {
        // All three error states disable the view, but only ERROR_BUCKET and ERROR_EXPIRE swap the
        // duration for a description; plain ERROR disables the view and keeps the duration
        // visible.
        setEnabled(!(state == FileState.ERROR || state == FileState.ERROR_BUCKET || state == FileState.ERROR_EXPIRE));
        if (state == FileState.ERROR_BUCKET || state == FileState.ERROR_EXPIRE) {
            progressStateIcon.setImageState(STATE_ERROR, true);
            description.setVisibility(VISIBLE);
            duration.setVisibility(GONE);
            audioProgress.setVisibility(INVISIBLE);
            if (state == FileState.ERROR_BUCKET) {
                description.setText(com.branoro.connect.R.string.p_session_file_state_audio_no_authority);
            } else if (state == FileState.ERROR_EXPIRE) {
                description.setText(com.branoro.connect.R.string.p_session_file_state_expired);
            }
            ViewGroup.LayoutParams params = description.getLayoutParams();
            // The description width is set to the measured text width plus 15 dp, so the view
            // resizes to the chosen message.
            params.width = (int) (description.getPaint().measureText(description.getText().toString()) + SizeUtils.dp2px(description.getContext(),15));
            description.setLayoutParams(params);
        } else {
            description.setVisibility(GONE);
            duration.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading of exactly 0.0 takes the near branch: the wake lock is held for at most 60 s,
        // and output switches to the receiver only when the build flag is off; any other reading
        // releases the lock and, with the flag off, switches back to the speaker.
        if (0.0 == event.values[0]) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire(60 * 1000L);
            }
            if (!BuildConfigHelper.fAudioProgress()) {
                audioManager.changeToReceiver();
            }
        } else {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (!BuildConfigHelper.fAudioProgress()) {
                audioManager.changeToSpeaker();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void play(@NonNull String mid) {
        // A null info does nothing; otherwise the info's path is played unless this view's
        // filePath is the file already playing.
        FileStateInfo info = fileManager.fetchFileInfoByTaskId(mid);
        if (info != null) {
              if (audioManager.isPlaying()) {
                if (!isAudioPlaying(filePath)) {
                    audioManager.play(info.getFilePath());
                }
            } else {
                audioManager.play(info.getFilePath());
            }
        }
    }
    public void play(@NonNull IMMessage message) {
        onClick = true;
        // Glide fetches the message's file as a File, with the message passed to the loader
        // through the IMUriLoader.MSG option.
        GlideApp.with(this)
                .asFile()
                .load(McUri.toImUri(message).build())
                .apply(new RequestOptions().set(IMUriLoader.MSG, message))
                .listener(new ImUriRequestListener<File>() {

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        // DONE clears any earlier error display and re-enables the view; returning
                        // false lets Glide still deliver the file to the target below.
                        setErrorState(FileState.DONE);
                        return false;
                    }

                    @Override
                    public boolean onBucketIdError(Object model, Target<File> target, boolean isFirstResource) {
                        setDescriptionTextColor(Color.BLACK);
                        setErrorState(FileState.ERROR_BUCKET);
                        // Returning true marks the failure as handled, so Glide does not pass it
                        // on to the target.
                        return true;
                    }

                    @Override
                    public boolean onExpire(Object model, Target<File> target, boolean isFirstResource) {
                        setDescriptionTextColor(Color.BLACK);
                        setErrorState(FileState.ERROR_EXPIRE);
                        return true;
                    }

                    @Override
                    public boolean onFileError(int code, Object model, Target<File> target, boolean isFirstResource) {
                        setErrorState(FileState.ERROR);
                        return true;
                    }
                })
                .into(new FileTarget<View>(this) {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        // The flag makes sure one play(IMMessage) call starts playback at most
                        // once.
                        if (onClick) {
                            onClick = false;
                            filePath =resource.getAbsolutePath();
                            // This refreshes the mode icon from the manager's current mode; the
                            // argument is ignored.
                            setMode(audioManager.getPlayMode());
                            if (audioManager.isPlaying()) {
                                if (isAudioPlaying(filePath)) {
                                    // With a non-clickable icon (a short clip, or the flag on with
                                    // 15 s or less, per setDuration), calling play(IMMessage)
                                    // again on the message already playing stops it; with a
                                    // clickable icon, pause and resume are left to the icon's own
                                    // listener.
                                    if (!progressStateIcon.isClickable()) {
                                        audioManager.close();
                                    }
                                } else {
                                    // 如果正在播放其他的音频，就先关掉，开启新音频播放
                                    audioManager.close();
                                    bindAudioListener();
                                    audioManager.play(resource.getAbsolutePath());
                                }
                            } else {
                                // 激活当前音频
                                bindAudioListener();
                                audioManager.play(resource.getAbsolutePath());
                            }
                        }
                    }
                });
    }

    public void setTint(@ColorInt int tint) {
        setTint(ColorStateList.valueOf(tint));
    }

    public void setTint(@NonNull ColorStateList tint) {
        // The same tint goes to the icon, the seek bar thumb and the progress drawable, while both
        // text views take only the tint's default color.
        ImageViewCompat.setImageTintList(progressStateIcon, tint);
        DrawableCompat.setTintList(audioProgress.getThumb(), tint);
        DrawableCompat.setTintList(audioProgress.getProgressDrawable(), tint);
        duration.setTextColor( tint.getDefaultColor());
        description.setTextColor(tint.getDefaultColor());
    }

    public void changeToSpeaker() {
        // 0: 免提模式
        if (audioManager.getPlayMode() != 0) {
            audioManager.changeToSpeaker();
        }
    }

    public void changeToReceiver() {
        // 3: 听筒模式
        if (audioManager.getPlayMode() != 3) {
            // Unlike changeToSpeaker, this also updates modeIcon, and it does so before switching.
            modeIcon.setImageResource(com.branoro.connect.R.drawable.p_session_audio_icon_receiver);
            audioManager.changeToReceiver();
        }
    }

    public void changeToHeadset() {
        audioManager.changeToHeadset();
    }

    /**
     * 接听模式和免提模式切换
     */
    public void switchPlayMode() {
        if (!BuildConfigHelper.fAudioProgress()) {
            return;
        }
        // This toggles between mode 3 and the speaker, then reads the mode again, so the icon
        // reflects the mode the manager actually ended up in, using the same drawable mapping as
        // setMode.
        if (audioManager.getPlayMode() == 3) {
            audioManager.changeToSpeaker();
        } else {
            audioManager.changeToReceiver();
        }
        if (audioManager.getPlayMode() == 3) {
            modeIcon.setImageResource(com.branoro.connect.R.drawable.p_session_audio_icon_speaker);
        } else {
            modeIcon.setImageResource(com.branoro.connect.R.drawable.p_session_audio_icon_receiver);
        }
    }

    public void setModeIcon(ImageView modeIcon) {
        this.modeIcon = modeIcon;
    }

    public void setMode(int mode) {
        // Nothing happens when the build flag is off or no mode icon has been set; mode 3 shows
        // the speaker drawable and every other mode shows the receiver drawable.
        if (!BuildConfigHelper.fAudioProgress()) {
            return;
        }
        if (modeIcon==null){
            return;
        }
        if (audioManager.getPlayMode() == 3 ) {
            modeIcon.setImageResource(com.branoro.connect.R.drawable.p_session_audio_icon_speaker);
        } else {
            modeIcon.setImageResource(com.branoro.connect.R.drawable.p_session_audio_icon_receiver);
        }
    }
}
