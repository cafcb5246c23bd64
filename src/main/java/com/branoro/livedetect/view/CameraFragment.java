/*
 * Feeds camera preview frames into the liveness check defined by BaseFragment. Each preview frame
 * arrives through callback. The first frame creates an NV21 face detector, maps the on-screen
 * detection rectangle into preview coordinates and configures the detector. Later frames are
 * passed on whenever the detector can accept one. getInstance packs the check projects and count
 * into the arguments the base class reads, and saveImage hands the screenshot path to the
 * detector.
 */
package com.branoro.livedetect.view;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branoro.bioassay.R;
import com.branoro.livedetect.view.component.CameraView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.face.detect.LivenessDetector;
import app.face.detect.NV21FaceDetector;
import app.tile.TileBitmap;

@NBSInstrumented
public class CameraFragment extends BaseFragment implements CameraView.OnFrameCallback {
    /**
     * 显示摄像头预览画面
     */
    public CameraView cameraView;
    /**
     * 用于人脸检测和拍摄抽帧的实现
     */
    public NV21FaceDetector detect;

    /**
     * 对外暴露的实例化fragment的方法
     */
    public static CameraFragment getInstance(int[] project, int numCheck, BaseFragment.BioAssayResultCallback callback) {
        // The keys "project" and "numCheck" must match the ones read in BaseFragment's
        // TYPE_DETECT_FACE handling.
        Bundle args = new Bundle();
        args.putIntArray("project", project);
        args.putInt("numCheck", numCheck);
        CameraFragment cameraFragment = new CameraFragment();
        cameraFragment.setArguments(args);
        cameraFragment.setBioAssayCallback(callback);
        return cameraFragment;
    }

    @Override
    public void detect(LivenessDetector detector, Object result) {
        // The payload passed from the handler must be a TileBitmap.
        detector.startDetection((TileBitmap) result);
    }

    @Override
    public void callback(byte[] data, Camera camera) {
        // Assigning delegateDetect as well makes the base class pause, resume and release this
        // same detector.
        if (delegateDetect == null) {
            delegateDetect = detect = new NV21FaceDetector(uiHandler, getContext());
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            Rect regionClip = drawView.getDetectRect();//使用在屏幕上的rect实例
            //转换regionClip的坐标系，与previewSize保持一致
            float scale = previewSize.height * 1.0f / drawView.getWidth();
            // The scale maps the view width onto the preview height. For example, a 1280×720
            // preview and a 1080-pixel-wide view give 720 / 1080 ≈ 0.667, so a left edge of 108
            // becomes 72.
            regionClip.set((int) (regionClip.left * scale),
                    (int) (regionClip.top * scale),
                    (int) (regionClip.right * scale),
                    (int) (regionClip.bottom * scale));
            detect.configure(previewSize.width, previewSize.height,
                    cameraView.getDegree(), regionClip);
        }
        // Frames for which canDetect is false are dropped here rather than stored.
        if (detect.canDetect()) {
            detect.setFrame(data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.cameraView = view.findViewById(R.id.camera_view);
        // Registers this fragment for preview frames once the camera view has been found.
        this.cameraView.setOnFrameCallback(this);
    }


    @Override
    public void saveImage(String path) {
        // Only records the path on the detector; no file is written in this method.
        detect.snapshotPath = path;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }
}
