/*
 * Contract for a container of T items: add one or many, replace all, remove one, and pass badge
 * and module updates on.
 */
package com.drarezo.app.card

import com.branoro.map.sdk.model.ModuleInfo

import java.util.ArrayList

interface DataSet<T> {
    fun addData(item: T)
    fun addData(list: List<T>)
    fun setData(list: ArrayList<T>)
    fun removeData(item: T)

    fun updateBadge(map: Map<String, Int>)
    fun updateModule(module: ModuleInfo, payloads: List<Any>? = ArrayList())
}
