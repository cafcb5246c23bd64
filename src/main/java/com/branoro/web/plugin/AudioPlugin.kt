/*
 * Lets the web page record microphone audio to a temporary AMR file and play audio from a local
 * path or from a source that Glide fetches. execute dispatches four action names. Recording and
 * playback each keep one lazily created platform object plus a flag, and that object is released
 * and nulled after stopping, failing or onDestroy, so the next use builds a fresh one. Start and
 * play keep their callback open, so later events arrive on the same callback. Playing is refused
 * while recording.
 */
package com.branoro.web.plugin

import android.Manifest
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.drarezo.log.MLog
import io.reactivex.functions.Consumer
import java.io.File
import java.io.IOException
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONException

class AudioPlugin : PermissionPlugin() {
    var _recorder: MediaRecorder? = null
    /**
     * The getter creates a recorder whenever _recorder is null, so reading it after a release
     * yields a new, unconfigured instance.
     */
    val recorder: MediaRecorder
        get() {
            if (_recorder == null) {
                _recorder = MediaRecorder()
            }
            return _recorder!!
        }
    /**
     * Set to true only after prepare and start have succeeded, and cleared whenever the recorder
     * is released.
     */
    var isRecording = false
    fun stopRecordAction(callbackContext: CallbackContext?) {
        // Both the flag and the instance are checked, so a stop before any start, or after a
        // failed start, reports an error instead of calling stop on an idle recorder.
        if (!isRecording || _recorder == null) {
            if (callbackContext != null) {
                callbackContext.error("You must call method startRecord first")
            }
        } else {
            recorder!!.stop()
            recorder!!.release()
            // A released MediaRecorder can't be reused; nulling it makes the getter build a new
            // one for the next recording.
            _recorder = null
            isRecording = false
            if (callbackContext != null) {
                callbackContext.success(recordFilePath)
            }
        }
    }

    /**
     * Shared by both features: it holds the last recording's output path, and playRecord
     * overwrites it with the path it is asked to play.
     */
    private var recordFilePath: String? = null
    private var _mediaPlayer: MediaPlayer? = null
    private var isPlaying = false
    /**
     * Lazily created in the same way as the recorder, and rebuilt after each release.
     */
    private val mediaPlayer: MediaPlayer
        private get() {
            if (_mediaPlayer == null) {
                _mediaPlayer = MediaPlayer()
            }
            return _mediaPlayer!!
        }

    @Throws(JSONException::class)
    override fun execute(action: String?, args: JSONArray?, callbackContext: CallbackContext?): Boolean {
        when (action) {
            ACTION_START_RECORD -> {
                if (!isRecording) {
                    // The permission result arrives asynchronously, and execute returns true
                    // without waiting, so every outcome reaches the page only through
                    // callbackContext.
                    requestPermissions(Manifest.permission.RECORD_AUDIO).subscribe(object : Consumer<Boolean?> {
                        @Throws(IOException::class, JSONException::class)
                        override fun accept(granted: Boolean?) {
                            if (granted!!) {
                                val tempFile =
                                    File.createTempFile("tp_", ".amr", cordova.activity.externalCacheDir)
                                recordFilePath = tempFile.path
                                // MediaRecorder needs this order: source, then output format, then
                                // output file and encoder, all before prepare. Reordering these
                                // calls makes them throw IllegalStateException.
                                recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
                                recorder!!.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
                                recorder!!.setOutputFile(recordFilePath)
                                recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                                // 8000 Hz is the sampling rate of AMR narrowband.
                                recorder!!.setAudioSamplingRate(8000)
                                // The first argument is the maximum length in seconds; when it is
                                // absent, the default of 60 is used.
                                var duration: Any? = args?.opt(0)
                                if (duration == null) {
                                    duration = DEFAULT_MAX_RECORD_DURATION
                                }
                                try {
                                    // The cast works only for an integer: 30 becomes 30000 ms. A
                                    // fractional number or a string throws, the error is logged,
                                    // and no maximum is set.
                                    recorder!!.setMaxDuration((duration as Int) * 1000)
                                } catch (e: Exception) {
                                    MLog.e(e.message + "", *arrayOfNulls(0))
                                }
                                try {
                                    recorder!!.prepare()
                                    recorder!!.start()
                                } catch (e: Exception) {
                                    MLog.e(e.message + "", *arrayOfNulls(0))
                                    // If prepare or start fails, the recorder is dropped so the
                                    // next attempt starts from a fresh instance, and isRecording
                                    // stays false.
                                    _recorder?.release()
                                    _recorder = null
                                    if (callbackContext != null) {
                                        callbackContext.error("Start record failed")
                                    }
                                    return
                                }
                                // When the maximum duration is reached, the page gets the file
                                // path, and then stopRecordAction stops and releases the recorder.
                                recorder!!.setOnInfoListener(object : MediaRecorder.OnInfoListener {
                                    override fun onInfo(mediaRecorder: MediaRecorder, what: Int, extra: Int) {
                                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                                            if (callbackContext != null) {
                                                callbackContext.success(recordFilePath)
                                            }
                                            stopRecordAction(callbackContext)
                                        }
                                    }
                                })
                                isRecording = true
                                if (callbackContext != null) {
                                    val pluginResult = PluginResult(PluginResult.Status.OK)
                                    // Keeping the callback open lets the later max-duration result
                                    // reach this same call from the page.
                                    pluginResult.setKeepCallback(true)
                                    callbackContext.sendPluginResult(pluginResult)
                                }
                            } else {
                                if (callbackContext != null) {
                                    callbackContext.error("Permission denied")
                                }
                            }
                        }
                    })
                } else {
                    if (callbackContext != null) {
                        callbackContext.error("You can not start record duplicated")
                    }
                }
                return true
            }
            ACTION_STOP_RECORD -> {
                stopRecordAction(callbackContext)
                return true
            }
            ACTION_PLAY_RECORD -> {
                if (!isRecording) {
                    // getString throws JSONException when no first argument is given, and that
                    // exception leaves execute.
                    recordFilePath = if (args != null) args.getString(0) else null
                    if (TextUtils.isEmpty(recordFilePath)) {
                        if (callbackContext != null) {
                            callbackContext.error("recordFilePath can not be empty")
                        }
                        return true
                    }
                    val file = File(recordFilePath!!)
                    // A path that isn't an existing local file, such as a URL, goes to Glide,
                    // which resolves it to a local File before playback. The WebView's view serves
                    // as the target's anchor.
                    if (!file.exists()) {
                        Glide.with(cordova.activity)
                            .asFile()
                            .load(recordFilePath)
                            .into(object : CustomViewTarget<View, File>(webView.view) {
                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    if (callbackContext != null) {
                                        callbackContext.error("Load audio failed")
                                    }
                                }

                                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                    playOrFail(resource.path, callbackContext)
                                }

                                // Nothing to clear, because this target never shows a drawable.
                                override fun onResourceCleared(placeholder: Drawable?) {}
                            })
                    } else {
                        recordFilePath?.let { playOrFail(it, callbackContext) }
                    }
                } else {
                    if (callbackContext != null) {
                        callbackContext.error("Can not play audio while recording")
                    }
                }
                return true
            }
            ACTION_STOP_PLAYING -> {
                stopPlayMedia(callbackContext)
                return true
            }
        }
        // Any action not handled above falls through to PermissionPlugin.
        return super.execute(action, args, callbackContext)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Frees both native objects and resets both flags, so no recorder or player stays held after
     * the plugin is destroyed.
     */
    override fun onDestroy() {
        _recorder?.release()
        _recorder = null
        isRecording = false
        _mediaPlayer?.release()
        _mediaPlayer = null
        isPlaying = false
    }

    /** Plays the file; when it can't be played, the player is released and the page told. */
    private fun playOrFail(path: String, callbackContext: CallbackContext?) {
        try {
            // Errors from setDataSource or prepare, such as an unreadable path or an unsupported
            // format, are caught here.
            playMedia(path, callbackContext)
        } catch (e: Exception) {
            MLog.e(e.message + "", *arrayOfNulls(0))
            _mediaPlayer?.release()
            _mediaPlayer = null
            isPlaying = false
            if (callbackContext != null) {
                callbackContext.error("Load audio failed")
            }
        }
    }

    fun playMedia(path: String, callbackContext: CallbackContext?) {
        mediaPlayer!!.setDataSource(path)
        mediaPlayer!!.prepare()
        mediaPlayer!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(player: MediaPlayer) {
                mediaPlayer.start()
                if (callbackContext != null) {
                    // The page tells the two playback events apart by their payload. It gets 0
                    // when playback starts, with the callback kept open, and 1 on completion, sent
                    // as a plain success.
                    val pluginResult = PluginResult(PluginResult.Status.OK, CODE_START_PLAYING)
                    pluginResult.setKeepCallback(true)
                    callbackContext.sendPluginResult(pluginResult)
                }
                isPlaying = true
            }
        })
        mediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                if (callbackContext != null) {
                    callbackContext.success(CODE_PLAYING_COMPLETE)
                }
                // After reporting completion, this releases the player and resets isPlaying.
                stopPlayMedia(callbackContext)
            }
        })
    }

    private fun stopPlayMedia(callbackContext: CallbackContext?) {
        // Both the flag and the instance are checked, so stopping when nothing is playing reports
        // an error instead of touching an idle player.
        if (!isPlaying || _mediaPlayer == null) {
            if (callbackContext != null) {
                callbackContext.error("Can not stop playing")
            }
        } else {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            _mediaPlayer = null
            isPlaying = false
            if (callbackContext != null) {
                callbackContext.success()
            }
        }
    }

    companion object {
        const val ACTION_START_RECORD = "startRecord"
        const val ACTION_STOP_RECORD = "stopRecord"
        const val ACTION_PLAY_RECORD = "playRecord"
        const val ACTION_STOP_PLAYING = "stopPlaying"
        /**
         * Sent to the page on completion, while CODE_START_PLAYING is sent when playback begins.
         */
        const val CODE_PLAYING_COMPLETE = 1
        const val CODE_START_PLAYING = 0
        const val ARG_RECORD_FILE_PATH = "recordFilePath"
        const val ARG_MAX_RECORD_DURATION = "maxRecordDuration"
        /**
         * In seconds; it is multiplied by 1000 when passed to setMaxDuration.
         */
        const val DEFAULT_MAX_RECORD_DURATION = 60
    }
}
