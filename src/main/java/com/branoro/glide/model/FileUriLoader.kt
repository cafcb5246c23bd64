/*
 * Resolves file and content Uris to a local File for Glide. handles admits only those two schemes,
 * and buildLoadData pairs a FileUriFetcher with a key made from the Uri. For file Uris that
 * fetcher returns the path, and for content Uris it copies the data into the external cache.
 * Factory gives each loader the application context.
 */
package com.branoro.glide.model

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.File
import java.util.Collections

class FileUriLoader(private val context: Context) : ModelLoader<Uri, File> {

  /**
   * A Uri with no scheme has a null scheme, which the set never contains, so it is rejected.
   */
  override fun handles(model: Uri) = SUPPORTED_SCHEMES.contains(model.scheme)

  override fun buildLoadData(model: Uri, width: Int, height: Int,
      options: Options): ModelLoader.LoadData<File>? {
    val fetcher = FileUriFetcher(context, model)
    // The source key depends only on the Uri, so width, height and options never change it.
    return ModelLoader.LoadData(ObjectKey(model),
        fetcher)
  }

  companion object {

    private val SUPPORTED_SCHEMES: Set<String> = Collections.unmodifiableSet(setOf(
        ContentResolver.SCHEME_FILE,
        ContentResolver.SCHEME_CONTENT
    ))

    class Factory(val context: Context) : ModelLoaderFactory<Uri, File> {
      // Passing the application context keeps the loader from holding a shorter-lived context such
      // as an Activity.
      override fun build(multiFactory: MultiModelLoaderFactory) = FileUriLoader(context.applicationContext)
      override fun teardown() = Unit
    }
  }
}
