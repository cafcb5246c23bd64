package com.drarezo

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import com.branoro.commonui.CommonApplication

/**
 * Keeps the process alive for continuous location by playing silence while it runs; its
 * companion answers the device facts the location records carry (Wi-Fi, phone model).
 */
class BackgroundMusicService : Service() {

    private var track: AudioTrack? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (track == null) {
            val rate = 8000
            val size = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
                .coerceAtLeast(rate)
            track = AudioTrack.Builder()
                .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                .setAudioFormat(AudioFormat.Builder().setSampleRate(rate)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
                .setTransferMode(AudioTrack.MODE_STATIC)
                .setBufferSizeInBytes(size)
                .build().apply {
                    write(ShortArray(size / 2), 0, size / 2)
                    setLoopPoints(0, size / 2, -1)
                    play()
                }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        track?.run {
            stop()
            release()
        }
        track = null
        super.onDestroy()
    }

    companion object {
        /** "是" when Wi-Fi is on, else "否", as the location records report it. */
        @JvmStatic
        fun getWifiInfo(): String {
            val wifi = CommonApplication.getAppContext().applicationContext
                .getSystemService(Context.WIFI_SERVICE) as? WifiManager
            return if (wifi != null && wifi.isWifiEnabled) "是" else "否"
        }

        @JvmStatic
        fun getPhoneModel(): String = Build.MANUFACTURER + " " + Build.MODEL
    }
}
