/*
 * Shows trace-route diagnosis results in a RecyclerView, one row per TraceRouteResult handed to
 * the ListAdapter. DiffUtil compares the old and new lists through the nested callback.
 * onCreateViewHolder inflates a row binding. onBindViewHolder then delegates to bindItem, which
 * fills the row's itemRouteResult view from the first route of each result only.
 */
package com.branoro.network.diagnosis.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.branoro.network.diagnosis.databinding.ItemTransrouteResultBinding
import com.branoro.network.diagnosis.util.TraceRoute
import com.branoro.network.diagnosis.util.TraceRouteResult
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

/**
 * 路由跳转诊断结果列表
 */
@NBSInstrumented
class TransRouteAdapter :
    ListAdapter<TraceRouteResult, TransRouteAdapter.TransRouteItemViewHolder>(
        TransRouteItemCallback()
    ) {
    /**
     * A row counts as the same item only when the old and new TraceRouteResult are equal by ==.
     */
    class TransRouteItemCallback : DiffUtil.ItemCallback<TraceRouteResult>() {
        override fun areItemsTheSame(
            oldItem: TraceRouteResult,
            newItem: TraceRouteResult
        ): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: TraceRouteResult,
            newItem: TraceRouteResult
        ): Boolean {
            return oldItem.url == newItem.url
        }

    }

    /**
     * The holder keeps the inflated binding, so bindItem can reach the row's views without looking
     * them up again.
     */
    class TransRouteItemViewHolder(private val binding: ItemTransrouteResultBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun getBinding(): ItemTransrouteResultBinding {
            return binding
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransRouteItemViewHolder {
        val binding =
            ItemTransrouteResultBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TransRouteItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TransRouteItemViewHolder, position: Int) {
        NBSActionInstrumentation.setRowTagForList(holder, position)
        bindItem(holder, position)
    }

    fun bindItem(holder: TransRouteItemViewHolder, position: Int) {
        val item: TraceRouteResult = getItem(position)
        // Only the first route is shown. With an empty routeList this stays null, so the title,
        // time and loss all print "null".
        val firstTraceRoute: TraceRoute? = if (item.routeList.isNotEmpty()) item.routeList.first() else null

        holder.getBinding().itemRouteResult.setTitle("${item.url} \t   ${firstTraceRoute?.targetIP}")

        val contentStr = StringBuilder()
        // Comparing with true makes a null route fall into the failure branch, which also sets the
        // error style.
        if (firstTraceRoute?.connected == true) {
            contentStr.append("连接状态：成功 \t")
            holder.getBinding().itemRouteResult.setNormal()
        } else {
            contentStr.append("连接状态：失败 \t")
            holder.getBinding().itemRouteResult.setError()
        }
        // Time and packet loss are appended after the status text, whichever branch ran.
        contentStr.append("耗时：${firstTraceRoute?.time}ms \t")
            .append("丢包率：${firstTraceRoute?.packetLoss}% \t")

        holder.getBinding().itemRouteResult.setContent(contentStr)
    }
}
