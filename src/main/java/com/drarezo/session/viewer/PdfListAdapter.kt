package com.drarezo.session.viewer

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.drarezo.viewer.PdfFragment

/**
 * The PDF pager's list: one card per URL, as high as the list, each showing its PDF in a
 * [PdfFragment] placed in the card once the card is on screen. [DocumentCallback] loads the card's
 * URL when the fragment's view exists, and again when the card is bound to another position.
 */
class PdfListAdapter(private val activity: FragmentActivity) : RecyclerView.Adapter<PdfListAdapter.PdfViewHolder>() {
    var urls: List<String> = emptyList()
    var onPageChangeListener: OnPageChangeListener? = null

    fun setData(urls: Array<out String>?) {
        this.urls = urls?.toList() ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = urls.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PdfViewHolder {
        val card = FrameLayout(parent.context)
        card.id = View.generateViewId()
        card.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return PdfViewHolder(card, this, PdfFragment())
    }

    override fun onBindViewHolder(holder: PdfViewHolder, position: Int) {
        holder.callback.documentView?.let { holder.callback.loadDocument(it) }
    }

    override fun onViewAttachedToWindow(holder: PdfViewHolder) {
        if (!holder.fragment.isAdded) {
            // Posted: the card is attached during the list's layout, the fragment adds its view to it.
            holder.itemView.post {
                if (!holder.fragment.isAdded && !activity.isFinishing) {
                    activity.supportFragmentManager.beginTransaction()
                            .add(holder.itemView.id, holder.fragment)
                            .commitNowAllowingStateLoss()
                }
            }
        }
    }

    interface OnPageChangeListener {
        fun onPageChange(currentPage: Int, pageCount: Int)
    }

    class PdfViewHolder(itemView: View, val adapter: PdfListAdapter, val fragment: PdfFragment) : RecyclerView.ViewHolder(itemView) {
        val callback = DocumentCallback(this).also { fragment.setDocumentLoadListener(it) }
    }
}
