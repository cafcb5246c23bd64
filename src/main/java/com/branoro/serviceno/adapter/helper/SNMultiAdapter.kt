/*
 * An adapter for the nested list of a multi-item message. The first entry uses a header layout and
 * the rest use a middle layout. Each row shows the entry's title and its image, loaded through
 * Glide, and reports taps through itemClickListener along with the tapped entry.
 */
package com.branoro.serviceno.adapter.helper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.branoro.serviceno.R
import com.branoro.serviceno.info.ServiceMessageInfo
import com.branoro.serviceno.widget.SNCoverView
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

/**
 * 多图适配器
 */

@NBSInstrumented
class SNMultiAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var itemClickListener: ((View, ServiceMessageInfo) -> Unit)? = null
    private val headerViewType = 1
    private val midViewType = 2

    var data: MutableList<ServiceMessageInfo> = mutableListOf()

    override fun getItemCount(): Int {
        return data.size
    }

    private fun getItem(position: Int): ServiceMessageInfo? = data[position]

    /**
     * Only position 0 uses the header layout; every other position uses the middle one.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) headerViewType else midViewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SNMultiItemViewHolder {
        val itemViewHolder: SNMultiItemViewHolder
        if (viewType == headerViewType) {
            val headerView = LayoutInflater.from(parent.context).inflate(R.layout.sn_chat_multi_header_item, parent, false)
            itemViewHolder = SNMultiItemViewHolder(headerView)
        } else {
            val midView = LayoutInflater.from(parent.context).inflate(R.layout.sn_chat_multi_mid_item, parent, false)
            itemViewHolder = SNMultiItemViewHolder(midView)
        }
        return itemViewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder made by onCreateViewHolder is an SNMultiItemViewHolder, so this cast holds.
        bindItemView(holder as SNMultiItemViewHolder,position)
    }

    fun bindItemView(holder: SNMultiItemViewHolder,postion:Int){
        val item = getItem(postion) ?: return
        holder.itemView?.findViewById<TextView>(R.id.title)?.text = item.title
        holder.itemView?.findViewById<View>(R.id.div)?.visibility = View.GONE
        // The divider shows only from position 2 on, so neither the header nor the first middle
        // row has one; with four entries, rows 2 and 3 show it.
        if(postion>1){
            holder.itemView?.findViewById<View>(R.id.div)?.visibility = View.VISIBLE
        }
        // Without an image view the method returns here, so the row gets no image and no click
        // listener.
        holder.itemView?.findViewById<SNCoverView>(R.id.image) ?: return
        Glide.with(holder.itemView.context)
                .load(item.imgurlS)
                .apply(com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.sn_placeholder).dontAnimate())
                .into(holder.itemView.findViewById<SNCoverView>(R.id.image))
        holder.itemView.setOnClickListener {
            itemClickListener?.invoke(it,item)
        }
    }
}
