/*
 * Holds the extra key under which a page's display mode is passed.
 */
package h.f0.sticker.ui

object ModeExtra {

    /**
     * 页面展示模式
     */
    const val MODE = "mode"


}
