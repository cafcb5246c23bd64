/*
 * A singleton callback that logs the path and URI when a media scan completes.
 */
package com.branoro.camerax

import android.media.MediaScannerConnection
import android.net.Uri

import com.drarezo.log.MLog

object MediaScanListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        MLog.i("camerax path= $path ;uri = $uri")
    }
}
