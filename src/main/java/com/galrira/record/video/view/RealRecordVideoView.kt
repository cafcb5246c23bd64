/*
 * Shows a legacy Camera preview inside a FrameLayout and drives video and audio recording from it.
 * The camera writes into `texture`, which `videoDrawer` draws through `eglRender` onto the surface
 * of a child render view once `onSurfaceCreate` reports it. Preview frames go to the callback, and
 * microphone buffers from `audioRecordUtils` go to `customReorder`, and to the callback while
 * capture is on. The flags `isRecordingVideo`, `isRecordingAudio` and `isCaptureAudioFrame` share
 * the one microphone recorder, so each stop path halts it only when no other user still needs it.
 */
package com.galrira.record.video.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.View
import android.widget.FrameLayout

import render.gles.video.record.view.egl.RenderViewType
import app.render.gl.SurfaceRenderer
import render.gles.video.record.view.SurfaceRenderView
import render.gles.video.record.view.TextureRenderView

import com.galrira.record.video.view.utils.WavFileUtils

import glview.custom.lib.core.widget.CustomRenderView
import glview.custom.lib.core.widget.FrameReorder
import video.render.gl.TextureRenderer

import recorder.video.lib.core.api.RecordTracker
import recorder.video.lib.core.api.RecordVideoApi
import recorder.video.lib.core.api.utils.AudioRecordUtils
import recorder.video.lib.core.api.utils.CameraUtils
import recorder.video.lib.core.api.utils.PermissionUtils

/**
 * Android 原生相机实现的录制视频视图类
 */
class RealRecordVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), RecordVideoApi, Camera.PreviewCallback,
    CustomRenderView.SurfaceCallback {

    private val TAG = "RealRecordVideoView"

    private var mCallBack: RecordVideoApi.RecordCallback? = null

    private var customRenderView: CustomRenderView? = null
    private var mCustomSurface: Surface? = null

    private var camera: Camera? = null
    /**
     * The same texture is handed to `videoDrawer` below, so whatever the camera writes here is
     * what the renderer draws.
     */
    private val texture = SurfaceTexture(5)

    private var rotationAngle = 0

    private var isRecordingVideo = false

    private var isRecordingAudio = false

    /**
     * While true, microphone buffers also reach the callback, and the stop paths leave the
     * recorder running.
     */
    private var isCaptureAudioFrame: Boolean = false

    private var isDestroy = false

    private val eglRender = SurfaceRenderer()

    /**
     * The drawer is registered with `eglRender` and bound to the camera texture as soon as the
     * view is constructed.
     */
    private val videoDrawer = TextureRenderer().apply {
        eglRender.addDrawer(this)
        surfaceTexture = texture
    }

    private val customReorder = FrameReorder()

    /**
     * Lazy, so the recorder is built on first use with the `RecordVideoConfig` values of that
     * moment; later config changes do not reach it.
     */
    private val audioRecordUtils by lazy {
        AudioRecordUtils(
            RecordVideoConfig.sampleRate,
            RecordVideoConfig.channels,
            RecordVideoConfig.channelConfig
        ).apply {
            setAudioCallBack(::audioRecordCallBack)
        }
    }

    // 录制wav文件
    private val wavFileUtils by lazy {
        // Wraps the same recorder instance, so WAV writing and frame delivery share one microphone
        // stream.
        WavFileUtils(this.audioRecordUtils)
    }

    private var renderType: RenderViewType = RenderViewType.Surface

    /**
     * Runs after the property initializers above, so the default Surface render view is created
     * during construction.
     */
    init {
        setRenderViewType(renderType)
    }

    /**
     * Detaches the old view and its surface from the renderer before building the new view; the
     * new surface joins `eglRender` only when `onSurfaceCreate` fires.
     */
    override fun setRenderViewType(type: RenderViewType) {
        this.renderType = type
        this.customRenderView?.let {
            this.removeView(it.getView())
            this.mCustomSurface?.let { surface ->
                eglRender.removeSurface(surface)
            }
        }
        val renderView = if (type == RenderViewType.Surface) {
            SurfaceRenderView(this.context)
        } else {
            TextureRenderView(this.context)
        }
        this.customRenderView = renderView
        this.addView(renderView.getView())
        renderView?.setSurfaceCallback(this)
    }

    override fun setFillType(type: RecordVideoConfig.FillType) {
        videoDrawer.fillType = type
    }

    /**
     * Every buffer goes to the reorderer, whether or not capture is on.
     */
    private fun audioRecordCallBack(bytes: ByteArray, size: Int) {
        if (isCaptureAudioFrame) {
            mCallBack?.onAudioFrame(bytes, size)
        }
        customReorder.putAudioData(bytes, size, eglRender)
    }

    override fun setCallBack(callBack: RecordVideoApi.RecordCallback) {
        this.mCallBack = callBack
    }

    override fun getCamera(): Camera? = camera

    override fun getView(): View = this

    @SuppressLint("MissingPermission")
    override fun startPreview(cameraId: Int) {
        if (!PermissionUtils.hasPermissions(
                this.context,
                arrayOf(Manifest.permission.CAMERA)
            )
        ) {
            Log.e(TAG, "startPreview权限异常，必须获取相机权限")
            mCallBack?.onError(3)
            return
        }
        // Releases any open camera and stops recordings first, so a second call reopens cleanly,
        // for example to switch camera id.
        stopPreview()
        startCamera(this.texture, cameraId)
    }

    override fun stopPreview() {
        // 停止可能正在录制的音频或者图像
        stopRecordAudio()
        stopRecordVideo()
        // The `?.` calls skip everything when no camera is open; the callback is cleared before
        // release.
        this.camera?.stopPreview()
        this.camera?.setPreviewCallback(null)
        this.camera?.release()
        this.camera = null
    }

    @Suppress("MissingPermission")
    @SuppressLint("MissingPermission")
    override fun startRecordAudio(audioPath: String): Boolean {
        if (!PermissionUtils.hasPermission(this.context, Manifest.permission.RECORD_AUDIO)) {
            Log.e(TAG, "startRecordAudio权限异常，必须获取录音权限")
            mCallBack?.onError(4)
            return false
        }
        // A second start while audio is recording returns false and keeps the running session.
        if (isRecordingAudio) {
            return false
        }
        isRecordingAudio = true
        audioRecordUtils.startRecord()
        this.wavFileUtils.startRecord(audioPath)
        return true
    }

    override fun stopRecordAudio() {
        wavFileUtils.stopRecord()
        this.isRecordingAudio = false
        // Capture mode still needs the microphone, so only the WAV writer stops then.
        if (!isCaptureAudioFrame) {
            audioRecordUtils.stopRecord()
        }
    }

    @Suppress("MissingPermission")
    override fun startRecordVideo(videoPath: String, audioPath: String?, hasAudio: Boolean): Boolean {
        if (!PermissionUtils.hasPermission(this.context, Manifest.permission.CAMERA)) {
            Log.e(TAG, "startRecordVideo权限异常，必须获取相机权限")
            mCallBack?.onError(3)
            RecordTracker.report(1, videoPath)
            return false
        }
        if (!audioPath.isNullOrBlank() &&
            !PermissionUtils.hasPermission(this.context, Manifest.permission.RECORD_AUDIO)
        ) {
            Log.e(TAG, "startRecordVideo权限异常，同时录制音频时，必须获取录音权限")
            mCallBack?.onError(4)
            RecordTracker.report(2, videoPath)
            return false
        }
        if (isRecordingAudio || isRecordingVideo) {
            return false
        }

        // Audio permission is checked again because a null or blank `audioPath` skips the check
        // above. For example, with `hasAudio` true, no permission and `audioPath` null, recording
        // starts with `hasVideoAudio` false, so the video is silent.
        val audio = PermissionUtils.hasPermission(this.context, Manifest.permission.RECORD_AUDIO)
        isRecordingVideo = true
        if (this.camera == null) {
            RecordTracker.report(5, videoPath)
            Log.e(TAG, "开启未开启或者开启失败，无法进行录制视频")
            mCallBack?.onError(2)
            return false
        }
        val hasVideoAudio = audio && hasAudio
        RecordTracker.report(6, videoPath)
        customReorder.startRecord(videoPath, eglRender, hasVideoAudio)
        // With a blank path the microphone only feeds the reorderer; with a path,
        // `startRecordAudio` also writes a WAV file.
        if (hasVideoAudio) {
            if (audioPath.isNullOrBlank()) {
                audioRecordUtils.startRecord()
            } else {
                startRecordAudio(audioPath)
            }
        }
        return true
    }

    override fun stopRecordVideo() {
        // `stopRecordAudio` already decides whether the recorder may stop, so it is only called
        // directly when no audio session exists.
        if (isRecordingAudio) {
            stopRecordAudio()
        } else if (!isCaptureAudioFrame) {
            audioRecordUtils.stopRecord()
        }
        customReorder.stopRecord(eglRender)
        isRecordingVideo = false
    }

    override fun startCaptureAudioFrame() {
        if (isCaptureAudioFrame) {
            return
        }
        isCaptureAudioFrame = true
        // When a recording already runs the microphone, only the flag is needed to start
        // delivering frames.
        if (!isRecordingVideo && !isRecordingAudio) {
            audioRecordUtils.startRecord()
        }
    }

    override fun stopCaptureAudioFrame() {
        if (!isCaptureAudioFrame) {
            return
        }
        isCaptureAudioFrame = false
        // Leaves the recorder running if a recording still uses it.
        if (!isRecordingVideo && !isRecordingAudio) {
            audioRecordUtils.stopRecord()
        }
    }

    /**
     * The width and height come from the config, not from the camera, and the rotation is the one
     * computed in `startCamera`.
     */
    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        data?.let {
            mCallBack?.onPreviewFrame(
                it,
                RecordVideoConfig.previewWidth,
                RecordVideoConfig.previewHeight,
                rotationAngle
            )
        }
    }

    override fun onSurfaceChange(width: Int, height: Int) {

    }

    override fun onSurfaceDestroy() {

    }

    /**
     * A null surface is ignored, so nothing is drawn until a real one arrives.
     */
    override fun onSurfaceCreate(surface: Surface?, width: Int, height: Int) {
        if (surface != null) {
            mCustomSurface = surface
            eglRender.addSurface(surface, width, height)
        }
    }

    private fun startCamera(previewTexture: SurfaceTexture, cameraId: Int) {
        // Rotation is computed and pushed to the drawer before the camera opens, so it is set even
        // if opening fails.
        rotationAngle = CameraUtils.getCameraDisplayOrientation(context, cameraId)
        setVideoDrawerRotation()
        try {
            camera = Camera.open(cameraId)
            val param = camera!!.parameters
            param.previewFormat = ImageFormat.NV21
            param.setPreviewSize(
                RecordVideoConfig.previewWidth,
                RecordVideoConfig.previewHeight
            )
            camera!!.setPreviewTexture(previewTexture)
            val focusModes = param.supportedFocusModes
            // Continuous-picture focus is set only when the device lists it; otherwise the default
            // focus mode stays.
            if (focusModes != null && focusModes.size > 0 && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                param.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }
            camera?.parameters = param
            camera?.startPreview()
            camera?.setPreviewCallback(this)
        } catch (e: Exception) {
            Log.e(TAG, "startCamera error:${e.message}")
            camera?.release()
            camera = null
        } finally {
            if (camera == null) {
                mCallBack?.onError(1)
            }
        }
    }

    /**
     * Gives the drawer the preview size and rotation and clears its transform matrix.
     */
    private fun setVideoDrawerRotation() {
        videoDrawer.videoWidth = RecordVideoConfig.previewWidth
        videoDrawer.videoHeight = RecordVideoConfig.previewHeight
        videoDrawer.transformMatrix = null
        videoDrawer.rotation = rotationAngle
        videoDrawer.transformMatrix = null
    }

    /**
     * The `isDestroy` guard makes only the first call act. Entries are marked released and the
     * thread is woken so it sees `quit`.
     */
    override fun onDestroy() {
        if (isDestroy) {
            return
        }
        isDestroy = true
        this.stopPreview()
        eglRender.entries.forEach { it.released = true }
        eglRender.renderThread.quit = true
        eglRender.renderThread.wakeUp()
    }

    /**
     * Detaching from the window tears down the camera and the render thread, so the view needs a
     * new instance afterward.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.onDestroy()
    }

}
