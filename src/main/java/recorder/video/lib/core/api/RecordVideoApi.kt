package recorder.video.lib.core.api

import android.hardware.Camera
import android.view.View
import com.galrira.record.video.view.RecordVideoConfig
import render.gles.video.record.view.egl.RenderViewType

/**
 * A camera preview that can record video and audio (RecordVideoView, RealRecordVideoView).
 */
interface RecordVideoApi {
    fun startPreview(cameraId: Int)
    fun stopPreview()
    fun setFillType(fillType: RecordVideoConfig.FillType)
    fun startRecordVideo(videoPath: String, musicPath: String?, recordAudio: Boolean): Boolean
    fun stopRecordVideo()
    fun startRecordAudio(audioPath: String): Boolean
    fun stopRecordAudio()
    fun startCaptureAudioFrame()
    fun stopCaptureAudioFrame()
    fun setCallBack(callBack: RecordCallback)
    fun setRenderViewType(renderViewType: RenderViewType)
    fun getCamera(): Camera?
    fun getView(): View
    fun onDestroy()

    interface RecordCallback {
        /** A preview frame (NV21) of the given size and the rotation it is shown with. */
        fun onPreviewFrame(data: ByteArray, width: Int, height: Int, rotateAngle: Int)

        /** 1 camera failed to open, 2 no camera to record, 3 no camera permission, 4 no microphone permission. */
        fun onError(what: Int)

        fun onAudioFrame(data: ByteArray, mute: Int)
    }
}
