/*
 * Maps a file to the V5 file manager's upload event stream, sent with source From.IM and a null
 * third argument, for use inside flatMap.
 */
package com.drarezo.favorites

import com.drarezo.imfile.FileSDK
import com.drarezo.imfile.api.IMFileEvent
import com.drarezo.imfile.api.request.From
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.io.File

object FileUploader : Function<File, ObservableSource<out IMFileEvent>> {
    private fun uploadFile(file: File): ObservableSource<out IMFileEvent> {
        return FileSDK.getImFileManagerV5().uploadV5(From.IM, file.path, null).get()
    }

    override fun apply(t: File): ObservableSource<out IMFileEvent> {
        return uploadFile(t)
    }
}
