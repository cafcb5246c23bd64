/*
 * Binds a row that holds a nested vertical list of the message's collected sub-messages. The base
 * class binds the row first. Taps on nested items go to the secondary listener together with the
 * outer message. When a shared view pool is given, the nested lists reuse item views across rows.
 */
package com.branoro.serviceno.adapter.helper

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branoro.serviceno.R
import com.branoro.serviceno.info.ServiceInfo
import com.branoro.serviceno.info.ServicePushInfo

class MultiViewHolder(itemView: View) : SNChatViewHolder(itemView) {

    var recycledViewPool: RecyclerView.RecycledViewPool? = null

    constructor(itemView: View, viewPool: RecyclerView.RecycledViewPool?) : this(itemView) {
        this.recycledViewPool = viewPool
    }

    override fun bindData(info: ServicePushInfo?, serviceInfo: ServiceInfo?, isSelf: Boolean) {
        super.bindData(info, serviceInfo, isSelf)
        // Without a collection, the nested list keeps whatever adapter it already had.
        val msgCollection = info?.msgCollection ?: return
        val adapter = SNMultiAdapter()
        adapter.itemClickListener = { v, message ->
            secondaryListener?.invoke(v, info, message)
        }
        // The collection is copied, so later changes to msgCollection do not alter the adapter's
        // list.
        adapter.data = ArrayList(msgCollection)
        val listView = itemView.findViewById<RecyclerView>(R.id.mult_listview)
        listView.adapter = adapter
        val manager = LinearLayoutManager(itemView.context)
        recycledViewPool?.let { pool ->
            manager.recycleChildrenOnDetach = true//缓存脱离父布局的item
            itemView.findViewById<RecyclerView>(R.id.mult_listview).setRecycledViewPool(pool)
        }
        itemView.findViewById<RecyclerView>(R.id.mult_listview).layoutManager = manager
    }


}
