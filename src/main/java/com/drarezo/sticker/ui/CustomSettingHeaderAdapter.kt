/*
 * Supplies a single-item list that reuses the sticker item layout to show a custom-setting icon
 * with its name label hidden, and runs clickHandler when that item is tapped.
 */
package com.drarezo.sticker.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarezo.sticker.R
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

@NBSInstrumented
class CustomSettingHeaderAdapter :
    RecyclerView.Adapter<CustomSettingHeaderAdapter.ViewHolder>() {
    /**
     * Read when the item is tapped rather than when it is bound, so it can be assigned after
     * binding; while it is null a tap does nothing.
     */
    var clickHandler: (() -> Unit)? = null

    /**
     * Padding, icon and label visibility are set on every bind, so a recycled holder always ends
     * up in the header state; position is not used.
     */
    fun bindHeader(holder: ViewHolder, position: Int) {
        val itemView = holder.itemView
        val context = itemView.context
        val friendlyPadding =
            context.resources.getDimensionPixelSize(R.dimen.mc_px_16)
        itemView.findViewById<ImageView>(R.id.sticker_image).setPadding(
            friendlyPadding, friendlyPadding,
            friendlyPadding, friendlyPadding
        )
        itemView.findViewById<ImageView>(R.id.sticker_image)
            .setImageResource(R.drawable.sticker_ic_custom_setting)
        itemView.findViewById<TextView>(R.id.sticker_name).apply {
            visibility = View.GONE
        }
        holder.itemView.setOnClickListener { view ->
            NBSActionInstrumentation.onClickEventEnter(view)
            clickHandler?.invoke()
            NBSActionInstrumentation.onClickEventExit()
        }
    }

    override fun onBindViewHolder(holder: CustomSettingHeaderAdapter.ViewHolder, position: Int) {
        NBSActionInstrumentation.setRowTagForList(holder, position)
        bindHeader(holder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CustomSettingHeaderAdapter.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_sticker, parent, false)
        return ViewHolder(view)
    }

    /**
     * Always exactly one item, so the bound position is always 0.
     */
    override fun getItemCount(): Int = 1

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
