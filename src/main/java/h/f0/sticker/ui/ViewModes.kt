/*
 * Three distinct view-mode values, numbered 0 to 2.
 */
package h.f0.sticker.ui

object ViewModes {

    const val VIEW_MODE_FIRST = 0

    const val VIEW_MODE_SECOND = 1

    const val VIEW_MODE_THIRD = 2


}
