package com.galrira.record.video.view.utils

import com.galrira.record.video.view.RecordVideoConfig
import recorder.video.lib.core.api.utils.AudioRecordUtils
import java.io.RandomAccessFile

/**
 * Writes what the recorder hears to a WAV file (PCM as RecordVideoConfig sets it).
 */
class WavFileUtils(private val audioRecordUtils: AudioRecordUtils) {
    private var file: RandomAccessFile? = null
    private val tap: (ByteArray, Int) -> Unit = { data, size -> synchronized(this) { file?.write(data, 0, size) } }

    fun startRecord(path: String) {
        synchronized(this) {
            file = RandomAccessFile(path, "rw").apply { setLength(0); write(ByteArray(44)) }
        }
        audioRecordUtils.taps.add(tap)
    }

    fun stopRecord() {
        audioRecordUtils.taps.remove(tap)
        synchronized(this) {
            val f = file ?: return
            file = null
            val data = (f.length() - 44).toInt()
            val channels = RecordVideoConfig.channels
            val bits = RecordVideoConfig.bitsPerSample
            val rate = RecordVideoConfig.sampleRate
            f.seek(0)
            f.writeBytes("RIFF"); f.writeInt(Integer.reverseBytes(36 + data)); f.writeBytes("WAVEfmt ")
            f.writeInt(Integer.reverseBytes(16)); f.writeShort(java.lang.Short.reverseBytes(1).toInt())
            f.writeShort(java.lang.Short.reverseBytes(channels.toShort()).toInt()); f.writeInt(Integer.reverseBytes(rate))
            f.writeInt(Integer.reverseBytes(rate * channels * bits / 8))
            f.writeShort(java.lang.Short.reverseBytes((channels * bits / 8).toShort()).toInt())
            f.writeShort(java.lang.Short.reverseBytes(bits.toShort()).toInt())
            f.writeBytes("data"); f.writeInt(Integer.reverseBytes(data))
            f.close()
        }
    }
}
