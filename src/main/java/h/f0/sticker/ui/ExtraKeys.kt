/*
 * Holds the extra key under which a page title is passed.
 */
package h.f0.sticker.ui

object ExtraKeys {

    /**
     * 页面标题
     */
    const val TITLE = "title"


}
