package com.drarezo.session.viewer

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.drarezo.log.MLog
import com.drarezo.widget.McEmptyLayout
import com.branoro.connect.R
import com.branoro.glide.target.FileTarget
import app.document.viewer.DocumentLoadListener
import java.io.File

class DocumentCallback(private val holder: PdfListAdapter.PdfViewHolder) : DocumentLoadListener {
    var documentView: View? = null

    override fun onProgressChanged(progress: Int) {}

    override fun onDocumentLoaded(pageCount: Int) {}

    /**
     * @param dataSignature Ignore cache, set this timestamp signature to reload the pdf again.
     */
    fun loadDocument(view: View, dataSignature: Long = 0L) {
        holder.fragment.showLoading()
        val builder = Glide.with(view)
                .asFile()
        if (dataSignature > 0) {
            builder.signature(ObjectKey(dataSignature))
        }
        builder.load(holder.adapter.urls[holder.adapterPosition])
                .addListener(DocumentLoadListener(this))
                .into(FileLoadTarget(this, view, view))
    }

    override fun onDocumentViewCreated(view: View) {
        holder.fragment.setHasOptionsMenu(false)
        (view as ViewGroup).requestDisallowInterceptTouchEvent(true)
        val emptyLayout = McEmptyLayout.bindTarget(view)!!
        emptyLayout.visibility = View.GONE
        documentView = view
        loadDocument(view)
    }

    override fun onPageChange(currentPage: Int, pageCount: Int) {
        holder.adapter.onPageChangeListener?.onPageChange(currentPage, pageCount)
    }

    class RetryClickListener(private val callback: DocumentCallback) : View.OnClickListener {
        override fun onClick(v: View) {
            callback.loadDocument(callback.documentView!!, System.currentTimeMillis())
        }
    }

    class DocumentLoadListener(private val callback: DocumentCallback) : RequestListener<File> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
            callback.onError(null, null, e)
            return false
        }

        override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            return false
        }
    }

    class FileLoadTarget(private val callback: DocumentCallback, val targetView: View, view: View) : FileTarget<View>(view) {
        override fun onLoadFailed(errorDrawable: Drawable?) {
            callback.holder.fragment.hideLoading()
        }

        override fun onResourceReady(resource: File, transition: Transition<in File>?) {
            callback.holder.fragment.open(resource)
        }
    }

    override fun onError(file: File?, path: String?, e: Throwable?) {
        MLog.e("PdfPagerActivity load pdf error:" + e?.message)
        file?.delete()
        documentView?.let {
            val emptyLayout = McEmptyLayout.bindTarget(it)!!
            emptyLayout.setState(1)
            emptyLayout.showButton(true)
            emptyLayout.setButtonText(R.string.p_session_click_to_retry)
            emptyLayout.setOnClickListener(RetryClickListener(this))
            emptyLayout.visibility = View.VISIBLE
        }
    }

    override fun onWrongPassword() {}
}
