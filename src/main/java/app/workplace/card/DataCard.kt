package app.workplace.card

import com.branoro.map.sdk.model.ModuleInfo

/**
 * 数据型卡片，接入数据
 */
interface DataCard<T> {

    fun addData(data: T)

    fun addData(list: List<T>)

    fun removeData(data: T)

    fun setData(list: ArrayList<T>)

    /**
     * By default delivery is a new empty list rather than null.
     */
    fun updateModule(module: ModuleInfo, delivery: List<Any>? = arrayListOf())

    fun updateBadge(map: Map<String, Int>)

    object DataCardDefaults {
        /** Hands a module's new state to the data card (the delivery is the default empty list). */
        fun updateModule2(card: DataCard<*>, module: ModuleInfo) {
            card.updateModule(module)
        }
    }
}
