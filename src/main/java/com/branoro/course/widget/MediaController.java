package com.branoro.course.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.branoro.course.R;

/**
 * The course player's controls over the video: play/pause, a seek bar (0..1000 of the length),
 * back, and a loading spinner until the video is prepared.
 */
public class MediaController extends FrameLayout {

    public interface PlayerCallback {
        boolean exit();

        boolean zoom();

        void pause();

        boolean firstPlay();
    }

    public PlayerCallback playerCallback;
    public VideoView videoView;
    public final SeekBar seekBar;
    public final ImageView playButton;
    public final ProgressBar loading;
    public boolean started;

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        loading = new ProgressBar(context);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x80000000);
        ImageView back = new ImageView(context);
        back.setImageResource(R.drawable.out_ic_back);
        back.setOnClickListener(v -> {
            if (playerCallback != null) {
                playerCallback.exit();
            }
        });
        bar.addView(back);
        playButton = new ImageView(context);
        playButton.setImageResource(R.drawable.out_ic_pause);
        playButton.setOnClickListener(v -> togglePlay());
        bar.addView(playButton);
        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && videoView != null && videoView.getDuration() > 0) {
                    videoView.seekTo((int) (videoView.getDuration() * (progress / 1000F)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
        started = true;
    }

    public void togglePlay() {
        if (videoView == null) {
            if (playerCallback != null) {
                playerCallback.firstPlay();
            }
        } else if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.out_ic_play);
            if (playerCallback != null) {
                playerCallback.pause();
            }
        } else {
            videoView.start();
            playButton.setImageResource(R.drawable.out_ic_pause);
        }
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    public void onDestroy() {
        videoView = null;
        playerCallback = null;
    }
}
