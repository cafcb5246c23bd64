package com.branoro.utils

import android.webkit.CookieManager

/**
 * The web pages' cookies.
 */
object CookieUtil {

    /** Removes every cookie the web views hold. */
    fun cleanAllCookie() {
        val manager = CookieManager.getInstance()
        manager.removeAllCookies(null)
        manager.flush()
    }
}
