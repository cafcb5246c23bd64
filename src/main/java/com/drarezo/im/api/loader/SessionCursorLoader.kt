package com.drarezo.im.api.loader

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.drarezo.im.api.model.IMSession
import com.drarezo.im.api.type.SessionFilterType
import com.drarezo.im.provider.ImProvider

/**
 * Loads the sessions through the fragment's LoaderManager from ImProvider; the loader reloads by
 * itself when the provider reports a change.
 */
class SessionCursorLoader(var builder: SessionLoader.Builder) : BaseLoader, LoaderManager.LoaderCallbacks<Cursor> {
    private val loaderId = 0x5e55

    override fun load() {
        LoaderManager.getInstance(builder.fragment).restartLoader(loaderId, null, this)
    }

    override fun load(filterType: SessionFilterType) {
        builder.filterType = filterType
        load()
    }

    override fun release() {
        LoaderManager.getInstance(builder.fragment).destroyLoader(loaderId)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val uri = Uri.parse("content://" + ImProvider.getAuthority(builder.context) + "/session")
        return CursorLoader(builder.context, uri, null, "isShown = 1 AND aid_type = ?",
            arrayOf(builder.aidType.toString()), "isTop DESC, last DESC")
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        val list = ArrayList<IMSession>()
        data?.let {
            while (it.moveToNext()) {
                val session = ImProvider.parseCursor(it, IMSession())
                if (builder.filterType == SessionFilterType.ALL || builder.filterType != SessionFilterType.UNREAD || session.unread > 0) {
                    list.add(SessionQuery.decorate(session))
                }
            }
        }
        builder.loaderListener.onFinished(loader.id, list)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        builder.loaderListener.onReset(loader.id)
    }
}
