package h.f0.sticker.ui

/**
 * 滑动列表项并交换
 */
interface ItemTouchListener {

    /**
     * 拖动排序
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /**
     * 滑动
     */
    fun onItemDismiss(position: Int)

}
