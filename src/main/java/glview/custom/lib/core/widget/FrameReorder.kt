package glview.custom.lib.core.widget

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.view.Surface
import app.render.gl.SurfaceRenderer
import com.galrira.record.video.view.RecordVideoConfig

/**
 * Records the preview to an MP4 file: the renderer draws into the H.264 encoder's input surface,
 * the microphone's PCM goes to an AAC encoder, and both tracks are put in order into one file.
 */
class FrameReorder {
    private var muxer: MediaMuxer? = null
    private var video: MediaCodec? = null
    private var audio: MediaCodec? = null
    private var inputSurface: Surface? = null
    private var videoTrack = -1
    private var audioTrack = -1
    private var started = false
    private var startNanos = 0L
    private val info = MediaCodec.BufferInfo()

    fun startRecord(path: String, eglRender: SurfaceRenderer, hasAudio: Boolean) {
        synchronized(this) {
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                RecordVideoConfig.recordWidth, RecordVideoConfig.recordHeight).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                setInteger(MediaFormat.KEY_BIT_RATE, RecordVideoConfig.videoBitrate)
                setInteger(MediaFormat.KEY_BITRATE_MODE, RecordVideoConfig.bitrateMode.value)
                setInteger(MediaFormat.KEY_FRAME_RATE, RecordVideoConfig.frameRate)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            }
            video = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC).apply {
                configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                inputSurface = createInputSurface()
                start()
            }
            if (hasAudio) {
                val audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                    RecordVideoConfig.sampleRate, RecordVideoConfig.channels).apply {
                    setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                    setInteger(MediaFormat.KEY_BIT_RATE, RecordVideoConfig.bitrate)
                }
                audio = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC).apply {
                    configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    start()
                }
            }
            muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4).apply {
                setOrientationHint(RecordVideoConfig.videoRotation * 90 % 360)
            }
            startNanos = System.nanoTime()
            eglRender.startNanos = startNanos
            eglRender.timingEnabled = true
            eglRender.addSurface(inputSurface!!, RecordVideoConfig.recordWidth, RecordVideoConfig.recordHeight)
        }
        Thread({ while (drainVideo()) Thread.sleep(10) }, "FrameReorder").start()
    }

    fun putAudioData(bytes: ByteArray, size: Int, eglRender: SurfaceRenderer) {
        synchronized(this) {
            val codec = audio ?: return
            val index = codec.dequeueInputBuffer(0)
            if (index >= 0) {
                codec.getInputBuffer(index)!!.apply { clear(); put(bytes, 0, size) }
                codec.queueInputBuffer(index, 0, size, (System.nanoTime() - startNanos) / 1000, 0)
            }
            drain(codec, false)
        }
    }

    fun stopRecord(eglRender: SurfaceRenderer) {
        synchronized(this) {
            val codec = video ?: return
            inputSurface?.let { eglRender.removeSurface(it) }
            eglRender.timingEnabled = false
            codec.signalEndOfInputStream()
            drain(codec, true)
            audio?.let { drain(it, false) }
            if (started) muxer?.stop()
            muxer?.release()
            codec.stop(); codec.release()
            audio?.run { stop(); release() }
            inputSurface?.release()
            video = null; audio = null; muxer = null; inputSurface = null
            started = false; videoTrack = -1; audioTrack = -1
        }
    }

    private fun drainVideo(): Boolean = synchronized(this) {
        val codec = video ?: return false
        drain(codec, false)
        true
    }

    /** Moves the encoder's output to the file; the file starts once every track it records is known. */
    private fun drain(codec: MediaCodec, untilEnd: Boolean) {
        while (true) {
            val index = codec.dequeueOutputBuffer(info, if (untilEnd) 10_000 else 0)
            when {
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    if (codec === video) videoTrack = muxer!!.addTrack(codec.outputFormat)
                    else audioTrack = muxer!!.addTrack(codec.outputFormat)
                    if (videoTrack >= 0 && (audio == null || audioTrack >= 0)) {
                        muxer!!.start()
                        started = true
                    }
                }
                index >= 0 -> {
                    val track = if (codec === video) videoTrack else audioTrack
                    if (started && info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                        muxer!!.writeSampleData(track, codec.getOutputBuffer(index)!!, info)
                    }
                    codec.releaseOutputBuffer(index, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                }
                index == MediaCodec.INFO_TRY_AGAIN_LATER && !untilEnd -> return
                index == MediaCodec.INFO_TRY_AGAIN_LATER -> Unit
            }
        }
    }
}
