/*
 * Hosts the liveness check screen. A handler receives messages from the detectors and updates the
 * tip text, the example animations and the face drawing. Subclasses supply the frame source
 * through detect and saveImage and set delegateDetect, while the LivenessDetector is created
 * lazily on the first detected face from the fragment arguments. When the check passes, a short
 * blinking sequence on the overlay ends in saveImage, and a later success message hands cachePath
 * to the result callback. Lifecycle methods pause, resume and release both detectors.
 */
package com.branoro.livedetect.view;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.branoro.bioassay.R;
import com.branoro.livedetect.common.BioAssayConstants;
import com.branoro.livedetect.view.component.DrawView;
import com.branoro.livedetect.view.component.FaceView;
import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.face.detect.BioassayFiles;
import app.face.detect.FaceDetector;
import app.face.detect.LivenessDetector;
import app.vision.face.FaceInfo;

/**
 * 活体检测显示动作要求相关fragment
 */
@NBSInstrumented
public abstract class BaseFragment extends Fragment {
    /**
     * 动作要求相关文本提示view
     */
    public TextView tipView;
    /**
     * 用于绘制人脸范围
     */
    public FaceView faceView;
    /**
     * 用于绘制人脸以及目标框背景
     */
    public DrawView drawView;
    /**
     * 显示每个动作示例图片的ImageView
     */
    public ImageView tipImageView;
    /**
     * 用于展示每个动作对应的示例动画
     */
    public AnimationDrawable animationDrawable = null;

    /**
     * Created on the first TYPE_DETECT_FACE message rather than in a lifecycle method, so it may
     * still be null in onPause, onResume and onDestroyView.
     */
    public LivenessDetector liveDetect;

    /**
     * Set by a subclass; the base class only pauses, resumes and releases it.
     */
    public FaceDetector delegateDetect;

    public BioAssayResultCallback callback;

    public String cachePath;

    /**
     * Counts ticks of the blinking sequence. It is not reset anywhere in this class.
     */
    public int saveImageCount = 0;

    /**
     * Every listed message is consumed, because handleMessage always returns true. The views used
     * here are looked up in onViewCreated, so any message that touches them must arrive after that
     * method has run.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BioAssayConstants.TYPE_DETECT_TIP:
                    showTip((Integer) msg.obj);
                    break;
                case BioAssayConstants.TYPE_SHOW_CAMERA:
                    tipView.setVisibility(View.VISIBLE);
                    // Unpauses the face detector, so delegateDetect must already be set when this
                    // message arrives.
                    delegateDetect.setPaused(false);
                    break;
                case BioAssayConstants.TYPE_NO_FACE:
                    resetTipImage();
                    tipView.setText(null);
                    faceView.clearCanvas();
                    // Drops any pending liveness work when the face is lost.
                    liveDetect.cancelPending();
                    break;
                case BioAssayConstants.TYPE_DETECT_FACE:
                    if (liveDetect == null) {
                        // Without arguments, a single project with code 1 and one check are used.
                        // CameraFragment.getInstance stores both keys.
                        Bundle args = getArguments();
                        int[] projects;
                        int numCheck;
                        if (args == null) {
                            projects = new int[]{1};
                            numCheck = 1;
                        } else {
                            projects = args.getIntArray("project");
                            numCheck = args.getInt("numCheck");
                        }
                        liveDetect = new LivenessDetector(uiHandler, projects, numCheck, getContext());
                    }
                    // Faces that arrive before the detector reports ready are skipped.
                    if (liveDetect.isReady()) {
                        detect(liveDetect, msg.obj);
                    }
                    break;
                case BioAssayConstants.TYPE_DRAW_FACE:
                    // The payload is an array holding the face info and the bitmap to draw it on.
                    Object[] objects = (Object[]) msg.obj;
                    faceView.drawFace((FaceInfo) objects[0], (Bitmap) objects[1]);
                    break;
                case BioAssayConstants.TYPE_INIT:
                    tipView.setText(null);
                    break;
                case BioAssayConstants.TYPE_SAVE_IMAGE:
                    // 闪烁几次后截图
                    if (saveImageCount == 7) {
                        // The path is built once and reused for any later save.
                        if (cachePath == null) {
                            cachePath = BioassayFiles.getCacheDir(getContext()) + "screen_shot";
                        }
                        saveImage(cachePath);
                    } else {
                        // Ticks repeat every 100 ms. Counts 0 and 4 hide the overlay, and counts 1
                        // to 3, 5 and 6 show it, so the save happens on the eighth message, about
                        // 700 ms after the first.
                        if (saveImageCount % 4 == 0) {
                            drawView.setVisibility(View.GONE);
                        } else {
                            drawView.setVisibility(View.VISIBLE);
                        }
                        saveImageCount++;
                        uiHandler.sendEmptyMessageDelayed(BioAssayConstants.TYPE_SAVE_IMAGE, 100);
                    }
                    break;
                case BioAssayConstants.TYPE_SAVE_IMAGE_SUCCESS:
                    // cachePath is still null if no TYPE_SAVE_IMAGE sequence reached the save.
                    if (callback != null) {
                        callback.success(cachePath);
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * 根据不同的动作展示对应的文本及示例动画
     *
     * @param tipCode 动作提示码
     */
    private void showTip(int tipCode) {
        // Movement codes show an example animation and an instruction, while the other codes clear
        // the animation first.
        switch (tipCode) {
            case BioAssayConstants.DETECT_TYPE_MOUTH:
                showTipImageAnim(R.drawable.bio_assay_mouth);
                tipView.setText("请张嘴");
                break;
            case BioAssayConstants.DETECT_TYPE_NOD:
                showTipImageAnim(R.drawable.bio_assay_nod);
                tipView.setText("请点头");
                break;
            case BioAssayConstants.DETECT_TYPE_EYE:
                showTipImageAnim(R.drawable.bio_assay_eye);
                tipView.setText("请眨眼");
                break;
            case BioAssayConstants.DETECT_TYPE_SHAKE:
                showTipImageAnim(R.drawable.bio_assay_shake);
                tipView.setText("请摇头");
                break;
            case BioAssayConstants.DETECT_TYPE_FAIL:
                resetTipImage();
                tipView.setText("检测失败");
                break;
            case BioAssayConstants.DETECT_TYPE_PREPARE:
                resetTipImage();
                tipView.setText("请对准摄像头");
                break;
            case BioAssayConstants.DETECT_TYPE_NEXT:
                resetTipImage();
                tipView.setText("GOOD, 准备下个动作");
                break;
            case BioAssayConstants.DETECT_TYPE_PASS:
                resetTipImage();
                tipView.setText(null);
                // A pass starts the blinking sequence that leads to saveImage.
                uiHandler.sendEmptyMessage(BioAssayConstants.TYPE_SAVE_IMAGE);
                drawView.showTakePictureColor();
                break;
        }
    }

    /**
     * 展示某个动作对应的示例动画
     *
     * @param resID 实现动画的帧动画的图片
     */
    private void showTipImageAnim(int resID) {
        // Any previous animation is stopped first, so only one runs at a time. The resource must
        // yield an AnimationDrawable, because the drawable is cast to that type.
        hideTipImageAnim();
        this.tipImageView.setImageResource(resID);
        AnimationDrawable anim = (AnimationDrawable) tipImageView.getDrawable();
        if (anim != null) {
            animationDrawable = anim;
            animationDrawable.start();
        }
    }

    /**
     * 隐藏当前的动画
     */
    private void hideTipImageAnim() {
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
        }
    }

    /**
     * 重置动画内容
     */
    private void resetTipImage() {
        this.tipImageView.setImageDrawable(null);
        hideTipImageAnim();
    }

    /**
     * Called from the handler with the message payload once the liveness detector is ready; the
     * subclass decides what type that payload has.
     */
    public abstract void detect(LivenessDetector detector, Object data);

    /**
     * Called at the end of the blinking sequence with the cache file path.
     */
    public abstract void saveImage(String path);

    @Override
    public void onDestroyView() {
        // Releases both detectors when the view is destroyed. Either may be null if no frame or
        // face ever arrived.
        if (delegateDetect != null) {
            delegateDetect.release();
        }
        if (liveDetect != null) {
            liveDetect.release();
        }
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        // Pauses detection and clears the prompt, so a stale instruction is not left on screen.
        if (delegateDetect != null) {
            delegateDetect.pauseDetect();
        }
        if (liveDetect != null) {
            liveDetect.stopDetection();
        }
        resetTipImage();
        tipView.setText(null);
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (delegateDetect != null) {
            delegateDetect.resume();
        }
        if (liveDetect != null) {
            // Re-initialises the liveness detector if one was created before the pause.
            liveDetect.ensureInitialized();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.tipView = view.findViewById(R.id.tip_text_view);
        this.faceView = view.findViewById(R.id.face_view);
        this.drawView = view.findViewById(R.id.draw_view);
        this.tipImageView = view.findViewById(R.id.tip_image_view);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public void setBioAssayCallback(BioAssayResultCallback callback) {
        this.callback = callback;
    }

    @Override
    @NBSInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @NBSInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Receives the screenshot path once saving has completed.
     */
    public interface BioAssayResultCallback {
        void success(String path);
    }
}
