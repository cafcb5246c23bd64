/*
 * A FrameLayout that forwards every RecordVideoApi call to an inner RealRecordVideoView. It
 * creates the inner view and adds it as a child on first use. stopPreview destroys and removes it,
 * so the next call builds a new one.
 */
package com.galrira.record.video.view

import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import render.gles.video.record.view.egl.RenderViewType
import recorder.video.lib.core.api.RecordVideoApi

open class RecordVideoView @JvmOverloads constructor(context: android.content.Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle), RecordVideoApi {
    /**
     * Null until the first call, and null again after stopPreview.
     */
    private var realRecordVideoView: RecordVideoApi? = null


    // 首次使用时创建真正的录制视图并添加为子 View
    private fun getRealVideoView(): RecordVideoApi {
        if (realRecordVideoView == null) {
            realRecordVideoView = RealRecordVideoView(context)
            addView(realRecordVideoView!!.getView())
        }
        return realRecordVideoView!!
    }

    /**
     * Goes through getRealVideoView, so calling it with no inner view first creates one and then
     * destroys it.
     */
    override fun stopPreview() {
        getRealVideoView().onDestroy()
        realRecordVideoView?.let {
            removeView(it.getView())
        }
        realRecordVideoView = null
    }

    override fun setFillType(fillType: RecordVideoConfig.FillType) = getRealVideoView().setFillType(fillType)

    /**
     * Also works after stopPreview, because a new inner view is created and added.
     */
    override fun startPreview(cameraId: Int) = getRealVideoView().startPreview(cameraId)

    override fun startRecordVideo(videoPath: String, musicPath: String?, recordAudio: Boolean) = getRealVideoView().startRecordVideo(videoPath, musicPath, recordAudio)

    override fun stopRecordVideo() = getRealVideoView().stopRecordVideo()

    override fun startCaptureAudioFrame() = getRealVideoView().startCaptureAudioFrame()

    override fun stopCaptureAudioFrame() = getRealVideoView().stopCaptureAudioFrame()

    override fun setCallBack(callBack: RecordVideoApi.RecordCallback) = getRealVideoView().setCallBack(callBack)

    /**
     * Unlike stopPreview, this keeps the inner view attached and the field set.
     */
    override fun onDestroy() = getRealVideoView().onDestroy()

    override fun getCamera(): android.hardware.Camera? = getRealVideoView().getCamera()

    override fun stopRecordAudio() = getRealVideoView().stopRecordAudio()

    override fun startRecordAudio(audioPath: String) = getRealVideoView().startRecordAudio(audioPath)

    override fun setRenderViewType(renderViewType: RenderViewType) = getRealVideoView().setRenderViewType(renderViewType)

    /**
     * Returns this wrapper rather than the inner view.
     */
    override fun getView(): View = this

}
