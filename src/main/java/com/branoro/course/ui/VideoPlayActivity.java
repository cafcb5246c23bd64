/*
 * Plays one video in full screen from the URL in the launching intent, with a custom controller
 * overlaid on the video view. onCreate builds the views, then wires the controller callback, the
 * prepared and completion listeners, and a 250 ms loop that refreshes the seek bar. It then calls
 * playVideo, which reads the video's pixel size to fit the view to the screen and starts playback.
 * The current position is posted on EventBus as a DurationEvent both when the controller pauses
 * and in onStop. Leaving, whether by the back key or the controller's exit, always goes through a
 * confirmation dialog.
 */
package com.branoro.course.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.widget.RelativeLayout;

import com.drarezo.base.BaseActivity;
import com.drarezo.util.ViewUtils;
import com.branoro.course.R;
import com.branoro.course.widget.MediaController;
import com.branoro.course.widget.VideoView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.display.StatusBarHelper;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class VideoPlayActivity extends BaseActivity {
    public static String EXTRA_URL = "url";

    /**
     * Intent extra holding the start position; initViews passes it to seekTo, defaulting to 0.
     */
    public static String EXTRA_DURATION = "duration";

    public String url;

    public MediaController controller = null;

    public OrientationEventListener mOrientationListener;

    public static final String TAG = "VideoPlayActivity";

    public int defaultHeight = 0;

    public VideoView mVideoView;

    public int videoViewWidth;

    public int videoViewHeight;

    public static final int SCREEN_FULL = 0;

    public static final int SCREEN_DEFAULT = 1;

    public RelativeLayout.LayoutParams layoutParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_media_playview);
        initViews();
        url = getIntent().getStringExtra(EXTRA_URL);
        playVideo(url);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void initStatusBar() {
        StatusBarHelper.apply(this);
    }

    /**
     * exit reuses onBackPressed, so leaving from the controller is also confirmed; zoom reports
     * false; firstPlay restarts playVideo with the stored url.
     */
    public MediaController.PlayerCallback playerCb = new MediaController.PlayerCallback() {
        @Override public boolean exit() {
            onBackPressed();
            return true;
        }

        @Override public boolean zoom() {
            return false;
        }

        @Override public void pause() {
            saveDuration();
        }

        @Override public boolean firstPlay() {
            playVideo(url);
            return true;
        }
    };

    public boolean adapterScreenSize() {
        return false;
    }

    @Override
    public boolean hasActionbar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Only the positive button calls the real back handling, so dismissing the dialog leaves
        // playback running.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("要退出播放？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VideoPlayActivity.super.onBackPressed();
            }
        });
        builder.show();
    }

    private void initViews() {
        mVideoView = (VideoView) findViewById(R.id.videoView);
        controller = (MediaController) findViewById(R.id.video_controller);
        controller.setPlayerCallback(playerCb);

        // Default area is 16:9 of the screen width, e.g. 1080 px wide gives 9 * 1080 / 16 = 607 px
        // high.
        defaultHeight = 9 * getResources().getDisplayMetrics().widthPixels / 16;
        setVideoAreaSize(defaultHeight);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mp) {
                // The prepared callback is posted to the UI thread before hiding the loading
                // indicator that playVideo showed.
                runOnUiThread(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        controller.hideLoading();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(MediaPlayer mp) {
                // On completion the video seeks back to 0 and pauses, so it rests at the start
                // instead of the last frame.
                resetVideo();
                mVideoView.pause();
            }
        });
        // The seek to the intent's start position runs here, before playVideo sets the video URI
        // in onCreate.
        mVideoView.seekTo(getIntent().getIntExtra(EXTRA_DURATION, 0));

        // Refresh the seek bar progress every 250 ms while playing
        postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (mVideoView.isPlaying()) {
                    // Progress is scaled to 0..1000, e.g. 30000 of 120000 gives 0.25 * 1000 = 250.
                    controller.getSeekBar().setProgress((int) (mVideoView.getCurrentPosition() * 1F
                            / mVideoView.getDuration() * 1000F));
                }
                // The runnable re-posts itself on every run, whether or not the video is playing.
                postDelayed(this, 250);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 250);
    }

    /**
     * Null or empty metadata counts as 0, which makes resizeVideoView fall back to MATCH_PARENT.
     */
    private float getValue(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "0";
        }
        return Float.parseFloat(text);
    }

    /**
     * 播放视频
     */
    private void playVideo(String url) {
        if (TextUtils.isEmpty(url)) return;
        // These stay "0" if the retriever throws, so a failed metadata read still plays at full
        // size.
        String width = "0", height = "0";
        try {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(url);
            // 取得视频的高度
            height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // 取得视频的宽度
            width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        } catch (Exception ignore) {
        }
        mVideoView.setMediaController(controller);
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.requestFocus();
        // Sizing runs after the URI is set and before start, so the first frame already uses the
        // fitted layout.
        resizeVideoView(width, height);
        mVideoView.start();
        controller.showLoading();
        // The URL is logged only if the view reports playing right after start.
        if (mVideoView.isPlaying()) {
            Log.d(TAG, url);
        }
    }

    private void resetVideo() {
        if (mVideoView != null) {
            mVideoView.seekTo(0);
        }
    }

    /**
     * 重置VideoView的大小
     */
    private void resizeVideoView(String video_width, String video_height) {
        float vWidth = getValue(video_width);
        float vHeight = getValue(video_height);
        // Unknown size fills the parent in both directions.
        if (vWidth <= 0 || vHeight <= 0) {
            videoViewWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoViewHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int measureHeight = getResources().getDisplayMetrics().heightPixels;
            float sWidth = screenWidth;
            float sHeight = measureHeight;
            // Aspect ratios are compared as height over width. For a 720x1600 video on a 1080x1920
            // screen, 2.22 > 1.78, so the height fills and the width becomes 0.45 * 1920 = 864.
            if (vHeight / vWidth > sHeight / sWidth) {
                videoViewHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
                videoViewWidth = (int) (vWidth / vHeight * sHeight);
            } else if (vHeight / vWidth == sHeight / sWidth) {
                videoViewWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
                videoViewHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
            } else {
                // Wider videos fill the width, e.g. 1920x1080 on 1080x2340 gives a height of
                // 0.5625 * 1080 = 607.
                videoViewWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
                videoViewHeight = (int) (vHeight / vWidth * sWidth);
            }
        }
        // New params replace the shared ones and centre the area; the video view and the
        // controller get the same instance, so they stay aligned.
        layoutParams = new RelativeLayout.LayoutParams(videoViewWidth, videoViewHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVideoView.setLayoutParams(layoutParams);
        controller.setLayoutParams(layoutParams);
    }

    private void setVideoAreaSize(int height) {
        // Params are created once, with a width of MATCH_PARENT, and then only their height
        // changes. Because both views share the object, resizing one resizes both.
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        }
        layoutParams.height = height;
        mVideoView.setLayoutParams(layoutParams);
        controller.setLayoutParams(layoutParams);
    }

    private void setVideoScaleType(int i) {
        // SCREEN_FULL makes the height fill the parent; SCREEN_DEFAULT restores the 16:9 height.
        // Any other value changes nothing.
        switch (i) {
            case SCREEN_FULL:
                setVideoAreaSize(RelativeLayout.LayoutParams.MATCH_PARENT);
                break;

            case SCREEN_DEFAULT:
                setVideoAreaSize(defaultHeight);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The controller is torn down and cleared before the superclass destroy runs.
        if (controller != null) {
            controller.onDestroy();
            controller = null;
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Full screen is reapplied each time the window regains focus, such as after the exit
        // dialog closes.
        if(hasFocus) ViewUtils.setFullScreen(this, true);
    }

    @Override public void onStart() {
        // The monitoring agent calls bracket each superclass lifecycle call, marking its start and
        // end.
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        // The orientation listener is disabled and dropped, if one is set.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        // Stopping reports the position as well, so it is sent even when the user leaves without
        // pausing.
        saveDuration();
        super.onStop();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private void saveDuration() {
        // Sends 0 when the view is gone; otherwise it sends the value of getLastDuration.
        EventBus.getDefault()
                .post(new DurationEvent(mVideoView != null ? mVideoView.getLastDuration() : 0));
    }

    /**
     * Event carrying a playback position out through EventBus, to whatever subscribers are
     * registered.
     */
    public static class DurationEvent {
        public int duration;

        public DurationEvent(int duration) {
            this.duration = duration;
        }

        public int getDuration() {
            return duration;
        }
    }
}
