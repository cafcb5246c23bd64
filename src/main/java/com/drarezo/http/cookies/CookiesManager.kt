/*
 * Bridges java.net's CookieManager API and OkHttp's CookieJar onto one CookieStorage. put parses
 * Set-Cookie headers and hands the cookies to saveFromResponse, which stores each and mirrors it
 * into the WebView cookie manager. get and loadForRequest read the same storage, get flattening
 * matches into a Cookie request header. Construction also installs the object as the process-wide
 * default handler.
 */
package com.drarezo.http.cookies

import base.common.http.cookie.CookieStorage
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import java.net.CookieManager
import java.net.CookieStore
import java.net.URI
import java.util.Collections

class CookiesManager : CookieManager(), CookieJar {
    // cookie storage
    private val cookieStore = CookieStorage()
    private var webCookieManager: android.webkit.CookieManager = android.webkit.CookieManager.getInstance()

    init {
        // Each new instance replaces the default, so the last one constructed receives
        // HttpURLConnection traffic.
        setDefault(this)
        webCookieManager.setAcceptCookie(true)
    }

    override fun put(uri: URI?, responseHeaders: MutableMap<String, MutableList<String>>?) {

        if (null == uri) {
            return
        }

        val url = HttpUrl.parse(uri.toString())
        val cookies = mutableListOf<Cookie>()
        if (null == url) {
            return
        }

        // With no headers, saveFromResponse gets the empty list and returns immediately.
        val respHeaders = responseHeaders ?: run {
            saveFromResponse(url, cookies)
            return
        }

        for (entry in respHeaders) {
            // Substring and case-sensitive match, so Set-Cookie2 keys also pass but set-cookie
            // does not.
            if (!entry.key.contains("Set-Cookie")) {
                continue
            }

            for (headerValue in entry.value) {
                // Unparseable header values, or cookies whose domain does not match url, come back
                // null and are skipped.
                val cookie = Cookie.parse(url, headerValue) ?: continue
                cookies.add(cookie)
            }
        }

        saveFromResponse(url, cookies)
    }

    override fun get(uri: URI?, requestHeaders: MutableMap<String, MutableList<String>>?): MutableMap<String, MutableList<String>> {

        // if either input is null, throw an exception
        if (null == uri || null == requestHeaders) {
            throw IllegalArgumentException("Argument is null")
        }

        val url = HttpUrl.parse(uri.toString()) ?: throw IllegalArgumentException("Argument is null")

        // create an empty map
        val cookieMap = mutableMapOf<String, MutableList<String>>()

        // value for Cookie header
        val cookies = cookieStore.get(url)
        if (cookies.isEmpty()) {
            return cookieMap
        }

        val cookieStrings = mutableListOf<String>()
        cookies.forEach {
            // Example: cookie sid with value 42 yields sid=42, one list entry per cookie.
            val cookieString = it.name() + "=" + it.value()
            cookieStrings.add(cookieString)
        }

        // put Cookie headers
        cookieMap["Cookie"] = cookieStrings

        // return unmodifiable map
        return Collections.unmodifiableMap(cookieMap)
    }

    override fun saveFromResponse(url: HttpUrl, cookies: MutableList<Cookie>) {
        if (cookies.isEmpty()) {
            return
        }

        for (cookie in cookies) {
            cookieStore.add(url, cookie)
            // WebView gets the full Set-Cookie form, including attributes such as path and expiry.
            webCookieManager.setCookie(url.toString(), cookie.toString())
        }
    }

    override fun loadForRequest(url: HttpUrl): MutableList<Cookie> {
        return cookieStore.get(url)
    }

    override fun getCookieStore(): CookieStore {
        throw UnsupportedOperationException()
    }

    companion object CookiesManagerCompanion {
        val instance: CookiesManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CookiesManager()
        }
    }
}
