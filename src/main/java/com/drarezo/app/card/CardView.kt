/*
 * Contract for a card that supplies a View and takes module data, badge counts, visibility and
 * refresh signals. Most hooks default to no-ops, and cards sort by seq and then by id.
 */
package com.drarezo.app.card

import android.view.View

import com.branoro.map.sdk.model.ModuleInfo

import java.util.ArrayList

import kotlin.jvm.JvmDefault

interface CardView : Comparable<CardView> {
    @JvmDefault
    fun updateModule(module: ModuleInfo, payloads: List<Any>? = ArrayList()) {}
    @JvmDefault
    fun updateBadge(map: Map<String, Int>) {}
    @JvmDefault
    fun setUserVisibleHint(isVisibleToUser: Boolean) {}
    @JvmDefault
    fun onBind(data: ArrayList<ModuleInfo>) {}
    @JvmDefault
    fun onRefresh() {}
    fun onDestroy()
    @JvmDefault
    fun itemType() = id().toInt()
    @JvmDefault
    fun getData():ArrayList<ModuleInfo>? = null
    @JvmDefault
    fun areItemsTheSame(data: ArrayList<ModuleInfo>): Boolean = false
    fun id(): Long
    fun seq(): Int
    @JvmDefault
    fun name(): String? = null
    fun getView():View?

    @JvmDefault
    override fun compareTo(other: CardView): Int {
        // Cards sort by descending seq: this seq 5 against other 3 gives -2, so this sorts first.
        // Equal seq falls back to descending id.
        val seqCompare = other.seq() - seq()
        if (seqCompare == 0) {
            return if (other.id() < id()) {
                -1
            } else if (other.id() == id()) {
                0
            } else {
                1
            }
        }
        return seqCompare
    }
}
