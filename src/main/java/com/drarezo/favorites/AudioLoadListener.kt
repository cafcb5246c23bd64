/*
 * Updates the audio view of a favorites row once loading of its audio file ends. A successful load
 * sets the view to done and gives it the file's absolute path and the play mode stored in
 * ConfigBean. It rebinds the audio listener only when that path is the one already playing. Bucket
 * and expiry errors turn the description text black before setting their own error state, and any
 * other file error only sets the generic error state.
 */
package com.drarezo.favorites

import android.graphics.Color
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.target.Target
import com.drarezo.im.api.type.FileState
import com.drarezo.session.widget.McAudioView
import com.branoro.bean.ConfigBean
import com.branoro.connect.R
import com.branoro.glide.listener.ImUriRequestListener
import java.io.File

class AudioLoadListener(private val holder: FavoritesHolder) : ImUriRequestListener<File>() {
    override fun onResourceReady(
        resource: File,
        model: Any,
        target: Target<File>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).setErrorState(FileState.DONE)
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).filePath = resource.absolutePath
        // The mode is read on every successful load, so a changed setting applies the next time
        // this row loads its file.
        val playMode = ConfigBean.getInstance().getInt("user_audio_play_mode")
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).setMode(playMode)
        // bindAudio in the adapter unbinds the listener before each load, so only the row whose
        // file is currently playing gets the listener back here.
        if (holder.itemView.findViewById<McAudioView>(R.id.audio_view)
                .isAudioPlaying(resource.absolutePath)
        ) {
            holder.itemView.findViewById<McAudioView>(R.id.audio_view).bindAudioListener()
        }
        return true
    }

    override fun onBucketIdError(
        model: Any,
        target: Target<File>,
        isFirstResource: Boolean
    ): Boolean {
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).setDescriptionTextColor(Color.BLACK)
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).setErrorState(FileState.ERROR_BUCKET)
        return true
    }

    override fun onExpire(model: Any, target: Target<File>, isFirstResource: Boolean): Boolean {
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).setDescriptionTextColor(Color.BLACK)
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).setErrorState(FileState.ERROR_EXPIRE)
        return true
    }

    override fun onFileError(
        errorCode: Int,
        model: Any,
        target: Target<File>,
        isFirstResource: Boolean
    ): Boolean {
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).setErrorState(FileState.ERROR)
        return true
    }
}
