/*
 * Declares one callback that turns selection mode on or off.
 */
package app.im.switchmap

interface SelectModeCallback{
    fun enableSelect(enable: Boolean)
}
