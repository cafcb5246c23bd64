/*
 * Shows share targets as a list or grid of icon-and-title cells and reports taps to one optional
 * callback with the holder and the tapped ShareItem. onCreateViewHolder inflates each cell, and
 * onBindViewHolder passes it to bindItem, which fills in the icon, title, click handler and width.
 * The item list is fixed at construction. setOnItemClickListener may be called at any time, since
 * each click reads the current callback.
 */
package com.drarezo.share

import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.share.ShareItem
import com.exmidea.R
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

@NBSInstrumented
class McShareAdapter(data: List<ShareItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<ShareItem> = data
    private var onItemClickListener: ((ViewHolder, ShareItem) -> Unit)? = null

    override fun getItemCount(): Int = items.size


    fun bindItem(holder: ViewHolder, position: Int) {
        val info = items[position]
        // Each icon is wrapped in a RippleDrawable tinted with M03 and no mask layer, giving press
        // feedback on the icon.
        val rippleColor = ContextCompat.getColor(holder.itemView.context, R.color.M03)
        val unpressedDrawable = ContextCompat.getDrawable(holder.itemView.context, info.iconRes)

        holder.itemView.findViewById<ImageView>(com.branoro.connect.R.id.icon).setImageDrawable(RippleDrawable(ColorStateList.valueOf(rippleColor), unpressedDrawable, null))
        holder.itemView.findViewById<TextView>(com.branoro.connect.R.id.name).text = info.title
        // The listener is reattached on every bind so a recycled view reports its new item.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                NBSActionInstrumentation.onClickEventEnter(v)
                onItemClickListener?.invoke(holder, info)
                NBSActionInstrumentation.onClickEventExit()
            }
        })
        holder.itemView.layoutParams?.let { params ->
            if (params is GridLayoutManager.LayoutParams) {
                if (params.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
            } else if (params is RecyclerView.LayoutParams) {
                if (params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        NBSActionInstrumentation.setRowTagForList(holder, position)
        // The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
        bindItem(holder as ViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(com.branoro.connect.R.layout.layout_recycler_share_item, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: ((ViewHolder, ShareItem) -> Unit)?) {
        onItemClickListener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
