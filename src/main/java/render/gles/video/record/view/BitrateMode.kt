package render.gles.video.record.view

import android.media.MediaCodecInfo

/** The video encoder's bitrate mode. */
enum class BitrateMode(val value: Int) {
    CQ(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ),
    VBR(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR),
    CBR(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)
}
