/*
 * Holds a single integer conflict-mode constant for sticker UI code.
 */
package h.f0.sticker.ui

object ConflictStrategy {

    /**
     * 忽略冲突
     */
    const val CONFLICT_IGNORE = 5

}
