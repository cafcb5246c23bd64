package com.branoro.glide.model

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns.DISPLAY_NAME
import com.bumptech.glide.load.data.LocalUriFetcher
import com.bumptech.glide.load.engine.GlideException
import java.io.File

class FileUriFetcher(val context: Context, uri: Uri?) : LocalUriFetcher<File>(
    context.contentResolver, uri) {

  override fun loadResource(
      uri: Uri?,
      resolver: ContentResolver?): File {

    // A null uri or path, or a query that returns no cursor, falls through to the GlideException.
    if (uri?.path != null) {
      if ("file" == uri.scheme) {
        return File(uri.path!!)
      } else {
        // Copies the content into a folder of its own in the external cache, under its display
        // name, so loads of the same name never share a file
        resolver?.query(uri, PROJECTION, null, null, null)?.use {
          it.moveToFirst()
          // Only the last path segment is used so the name cannot leave the cache directory
          val name = File(it.getString(it.getColumnIndex(DISPLAY_NAME))).name
          val dir = File.createTempFile("src", "", context.externalCacheDir).apply { delete(); mkdir() }
          val file = File(dir, name)
          // Copying into a ".tmp" sibling first means a partial copy never appears under the final
          // name.
          val tmp = File(dir, "$name.tmp")
          resolver.openInputStream(uri)?.use {
            tmp.outputStream().use { output -> it.copyTo(output) }
          }
          // The old copy is removed first because renaming onto an existing file can fail on some
          // filesystems.
          if (file.exists()) file.delete()
          tmp.renameTo(file)
          return file
        }
      }
    }

    throw GlideException("Can not resolver $uri")
  }

  override fun getDataClass() = File::class.java

  /**
   * Copies in the external cache are left in place after the load.
   */
  override fun close(data: File?) = Unit

  companion object {

    private val PROJECTION = arrayOf(DISPLAY_NAME)
  }
}
