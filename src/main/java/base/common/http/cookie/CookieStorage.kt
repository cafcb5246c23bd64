package base.common.http.cookie

import okhttp3.Cookie
import okhttp3.HttpUrl

/** In-memory cookie store: cookies by name/domain/path, handed back for the URLs they match. */
class CookieStorage {
    private val cookies = mutableListOf<Cookie>()

    @Synchronized
    fun add(url: HttpUrl, cookie: Cookie) {
        cookies.removeAll { it.name() == cookie.name() && it.domain() == cookie.domain() && it.path() == cookie.path() }
        if (cookie.expiresAt() > System.currentTimeMillis()) {
            cookies.add(cookie)
        }
    }

    @Synchronized
    fun get(url: HttpUrl): MutableList<Cookie> {
        val now = System.currentTimeMillis()
        cookies.removeAll { it.expiresAt() <= now }
        return cookies.filter { it.matches(url) }.toMutableList()
    }
}
