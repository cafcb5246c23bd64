/*
 * Shows the outcome of an audio file load on the McAudioView (R.id.audio_view) in a
 * MergeMsgHolder's item view. Success sets the DONE state. Bucket and expiry failures first turn
 * the description text black and then set their own error state. Any other file error sets the
 * generic ERROR state.
 */
package com.drarezo.favorites

import android.graphics.Color
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.target.Target
import com.drarezo.im.api.type.FileState
import com.drarezo.session.widget.McAudioView
import com.branoro.connect.R
import com.branoro.glide.listener.ImUriRequestListener
import java.io.File

/**
 * Keeps only the holder and looks up the audio view again in each callback, so the view changed is
 * the one in the holder's item view at callback time.
 */
class AudioFileLoadListener(private val holder: MergeMsgHolder) : ImUriRequestListener<File>() {
    override fun onResourceReady(resource: File, model: Any, target: Target<File>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).setErrorState(FileState.DONE)
        return true
    }

    /**
     * Only the bucket and expiry paths set the text color; success and the generic error leave it
     * as it is.
     */
    override fun onBucketIdError(model: Any, target: Target<File>, isFirstResource: Boolean): Boolean {
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).setDescriptionTextColor(Color.BLACK)
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).setErrorState(FileState.ERROR_BUCKET)
        return true
    }

    override fun onExpire(model: Any, target: Target<File>, isFirstResource: Boolean): Boolean {
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).setDescriptionTextColor(Color.BLACK)
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).setErrorState(FileState.ERROR_EXPIRE)
        return true
    }

    override fun onFileError(errorCode: Int, model: Any, target: Target<File>, isFirstResource: Boolean): Boolean {
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).setErrorState(FileState.ERROR)
        return true
    }
}
