package app.util.data

import com.branoro.serviceno.R

/**
 * 用于根据服务号的类型编号 category 获得该服务号的名称资源ID。
 */
object CategoryNameMapper {

    /**
     * 将 category 映射为类型名称的资源ID
     */
    fun categoryNameRes(category: Int?): Int {

        // 根据 category 标识来获得服务号名称
        val categoryNameRes = when (category) {
            // Only categories 0 and 1 have their own names; null and every other value map to the
            // shared fallback.
            0 -> R.string.sn_cate_0
            1 -> R.string.sn_cate_1
            else -> R.string.sn_cate_other
        }

        // 返回名称ID
        return categoryNameRes
    }

}
