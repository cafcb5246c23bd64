/*
 * Holds process-wide, mutable audio, video and preview settings that the recording view and its
 * helpers read when they need them.
 */
package com.galrira.record.video.view

import render.gles.video.record.view.BitrateMode

object RecordVideoConfig {

    // 音频采样率
    var sampleRate = DEFAULT_SAMPLE_RATE

    // 录音的声道，单声道
    var channels = CHANNELS_MONO

    // 量化的精度
    var bitsPerSample = PCM_BIT_DEPTH

    // 音频的录制的声道数，CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
    var channelConfig = CHANNELS_STEREO

    // 音频的码率
    var bitrate = 64000

    var frameRate = DEFAULT_FRAME_RATE
    var recordHeight = DEFAULT_HEIGHT
    var recordWidth = DEFAULT_WIDTH
    var previewWidth = DEFAULT_WIDTH
    var previewHeight = DEFAULT_HEIGHT
    var videoRotation = 1
    /**
     * Computed once from the defaults: 30 × 0.25 × 640 × 480 = 2,304,000. Later changes to frame
     * rate or size do not update it.
     */
    var videoBitrate: Int = (frameRate * 0.25 * recordWidth * recordHeight).toInt()
    var audioQuality = 6

    // 默认的码率模式
    val DEFAULT_BITRATE_MODE = BitrateMode.VBR

    var bitrateMode: BitrateMode = DEFAULT_BITRATE_MODE

    var audioEnabled = true

    const val DEFAULT_SAMPLE_RATE = 16000
    const val CHANNELS_MONO = 1
    const val PCM_BIT_DEPTH = 16
    const val CHANNELS_STEREO = 2
    const val DEFAULT_FRAME_RATE = 30
    const val DEFAULT_HEIGHT = 480
    const val DEFAULT_WIDTH = 640
    const val DEFAULT_CAMERA_ID = 1
    const val DEFAULT_CAMERA_FACING = 2
    const val DEFAULT_PREVIEW_MODE = 1

    enum class FillType {
        FIT_CENTER,
        FIX_XY,
        CENTER_CROP
    }
}
