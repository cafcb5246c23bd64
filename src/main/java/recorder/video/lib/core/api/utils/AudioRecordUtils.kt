package recorder.video.lib.core.api.utils

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Records 16-bit PCM from the microphone on its own thread and hands each buffer to the callback
 * and to the taps (a WAV file being written).
 */
class AudioRecordUtils(private val sampleRate: Int, private val channels: Int, private val channelConfig: Int) {
    private var callBack: ((ByteArray, Int) -> Unit)? = null
    val taps = CopyOnWriteArrayList<(ByteArray, Int) -> Unit>()

    @Volatile
    private var thread: Thread? = null

    fun setAudioCallBack(callBack: (ByteArray, Int) -> Unit) {
        this.callBack = callBack
    }

    @SuppressLint("MissingPermission")
    fun startRecord() {
        if (thread != null) return
        val mask = if (channels == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO
        val size = AudioRecord.getMinBufferSize(sampleRate, mask, AudioFormat.ENCODING_PCM_16BIT).coerceAtLeast(2048)
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, mask, AudioFormat.ENCODING_PCM_16BIT, size)
        thread = Thread {
            val buffer = ByteArray(size)
            record.startRecording()
            while (thread === Thread.currentThread()) {
                val n = record.read(buffer, 0, buffer.size)
                if (n > 0) {
                    val data = buffer.copyOf(n)
                    callBack?.invoke(data, n)
                    taps.forEach { it(data, n) }
                }
            }
            record.stop()
            record.release()
        }.apply { name = "AudioRecord"; start() }
    }

    fun stopRecord() {
        thread = null
    }
}
