package app.base.swipe.listener

/**
 * Told of a swipe-back drag on a SwipeBackLayout: how far the page is out, that it will close,
 * and that a finger touched the edge.
 */
interface SwipeListener {
    /** percent is the page's offset over the layout's width (0..1), px the offset itself. */
    fun onSwipeLayoutScroll(percent: Float, px: Int)

    fun onScrollToClose()

    fun onEdgeTouch()
}
