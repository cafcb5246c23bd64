/*
 * Declares the audio operations used by chat: recording through ready, start, stop and close, with
 * amplitude and file-path queries. It also covers playback of a file with its state and position,
 * and switching output among speaker, receiver and headset. Listeners are added and removed in
 * pairs, and because they are lifecycle observers, they get onDestroy when an owner they observe
 * is destroyed.
 */
package com.drarezo.im.api.manager;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public interface AudioManager {
    /**
     * Prepares a new recorder. Recording stops by itself after maxSeconds seconds.
     */
    void ready(int maxSeconds);
    int getPlayMode();

    void addOnAudioModeChangeListener(@NonNull OnAudioListener l);

    /**
     * 扬声器
     * 听筒
     * 耳机
     */
    void changeToSpeaker();

    void changeToReceiver();

    void changeToHeadset();

    void removeOnAudioModeChangeListener(@NonNull OnAudioListener l);

    /**
     * start and stop may throw checked exceptions, so callers must handle a recorder that fails.
     */
    void start() throws Exception;

    double getAmplitude();

    void stop() throws Exception;

    boolean isRecording();

    void close();

    void deleteOldFile();

    String getAudioFilePath();

    //<editor-fold desc="下面是在聊天界面的音频播放">

    int STATE_INITIAL = 0;
    /**
     * These are the playback states passed to OnAudioPlayListener.onBind.
     */
    int STATE_PLAYING = 1;
    int STATE_PAUSE = 2;

    void setOnAudioPlayListener(OnAudioPlayListener listener);

    void play(String filePath);

    void play(String filePath, OnMediaPreparedListener preparedListener);

    /**
     * 界面点击 开始播放
     */
    void play();

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 当前播放的文件
     */
    String getPlayingFile();

    boolean isPlaying();

    void seekTo(int position);


    /**
     * 绑定音频播放组件监听器
     */
    interface OnAudioPlayListener extends OnAudioListener {

        /**
         * Sends the playback state (STATE_INITIAL, STATE_PLAYING or STATE_PAUSE) and the current
         * position to the bound player UI.
         */
        void onBind(int state, int position);

        void onStart();

        void onProgress(int progress);

        void onPause();

        void unBind();
    }

    interface OnMediaPreparedListener {
        void onPrepared();
    }
    //</editor-fold>



    interface OnAudioListener extends LifecycleObserver {
        org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_0 = app.trace.aspect.EventTracer.staticPart(OnAudioListener.class, "onDestroy");

        void onPlay();

        void onChangeMode();

        void onFinish();

        /**
         * Because this is annotated for ON_DESTROY, an implementation added to a Lifecycle is
         * called when its owner is destroyed. OnAudioPlayListener inherits this callback.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onDestroy();

    }

}
