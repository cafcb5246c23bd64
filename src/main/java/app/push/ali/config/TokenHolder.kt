/*
 * Holds one process-wide nullable token that stays null until something assigns it.
 */
package app.push.ali.config

object TokenHolder {
    var token:String? = null
}
