package com.branoro.serviceno.adapter.helper

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.branoro.serviceno.R
import com.branoro.serviceno.info.ServiceInfo
import com.branoro.serviceno.info.ServicePushInfo

/**
 * 消息卡片,单条消息: the card's title, large picture and summary; a tap opens the card.
 */
open class SingleViewHolder(itemView: View) : SNChatViewHolder(itemView) {

    override fun bindData(data: ServicePushInfo?, serviceInfo: ServiceInfo?, isSelf: Boolean) {
        super.bindData(data, serviceInfo, isSelf)
        val push = data ?: return
        val card = push.msgCollection?.firstOrNull() ?: return
        itemView.findViewById<TextView>(R.id.title)?.text = card.title
        itemView.findViewById<TextView>(R.id.summary_tv)?.text = card.summary
        itemView.findViewById<ImageView>(R.id.image)?.let { image ->
            Glide.with(itemView.context).load(card.imgurlB)
                .apply(RequestOptions().placeholder(R.drawable.sn_placeholder).dontAnimate())
                .into(image)
        }
        itemView.setOnClickListener { v -> secondaryListener?.invoke(v, push, card) }
        itemView.setOnLongClickListener { v ->
            primaryListener?.invoke(v, push, card)
            true
        }
    }
}
