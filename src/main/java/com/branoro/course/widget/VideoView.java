package com.branoro.course.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Android's VideoView driven by the course MediaController; remembers the last position played.
 */
public class VideoView extends android.widget.VideoView {
    public MediaController controller;
    public int lastDuration;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaController(MediaController controller) {
        this.controller = controller;
        controller.setVideoView(this);
    }

    @Override
    public void pause() {
        lastDuration = getCurrentPosition();
        super.pause();
    }

    /** The position (ms) played up to: now while playing, else where it was paused or sought. */
    public int getLastDuration() {
        return isPlaying() ? getCurrentPosition() : lastDuration;
    }

    @Override
    public void seekTo(int msec) {
        lastDuration = msec;
        super.seekTo(msec);
    }
}
