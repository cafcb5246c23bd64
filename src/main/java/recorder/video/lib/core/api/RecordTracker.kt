package recorder.video.lib.core.api

import android.util.Log

/**
 * Records the steps of a video recording in the log: 1 no camera permission, 2 no microphone
 * permission, 5 no open camera, 6 recording started.
 */
object RecordTracker {
    fun report(code: Int, videoPath: String) {
        Log.i("RecordTracker", "record $code $videoPath")
    }
}
