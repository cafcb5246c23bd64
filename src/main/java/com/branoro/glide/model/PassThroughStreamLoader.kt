/*
 * Lets an InputStream that is already open serve as both Glide model and data. Every stream is
 * accepted and handed to the callback unchanged, with no fetching. Cleanup closes it, so Glide
 * owns the stream once a load starts. Each load gets a key from the clock rather than from the
 * stream's bytes.
 */
package com.branoro.glide.model

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.InputStream
import org.apache.commons.io.IOUtils

class PassThroughStreamLoader : ModelLoader<InputStream, InputStream> {

  override fun handles(model: InputStream) = true

  override fun buildLoadData(model: InputStream, width: Int, height: Int,
      options: Options): ModelLoader.LoadData<InputStream>? {
    // The key is the current millisecond, so a later load differs from an earlier one unless both
    // are built within the same millisecond. The stream's contents never affect the key.
    return ModelLoader.LoadData(ObjectKey(System.currentTimeMillis()),
        object : DataFetcher<InputStream> {

          override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            callback.onDataReady(model)
          }

          override fun cleanup() {
            // closeQuietly discards any IOException, and the caller's stream is closed after this
            // runs.
            IOUtils.closeQuietly(model)
          }

          // There is nothing to stop, because loadData delivers the stream at once on the calling
          // thread.
          override fun cancel() = Unit
          override fun getDataClass() = InputStream::class.java
          // Glide weighs the data source when choosing what to cache on disk, and REMOTE makes it
          // treat this stream like fetched network data.
          override fun getDataSource() = DataSource.REMOTE
        })
  }

  companion object {

    class Factory : ModelLoaderFactory<InputStream, InputStream> {

      override fun build(
          multiFactory: MultiModelLoaderFactory) = PassThroughStreamLoader()

      override fun teardown() = Unit
    }
  }
}
