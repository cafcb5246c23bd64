/*
 * Single-method callback that implementers use to react to a corner hit.
 */
package app.appbrand

interface CornerHitListener {
    fun onCornerHit()
}
