package http.web.cookie;

import com.drarezo.http.cookies.CookiesManager;
import com.branoro.utils.BuildConfigHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The app's HTTP cookies for the web container: the cookies the app process's CookiesManager holds
 * for the module platform's address, by name.
 */
public final class CookieHelper {

    private CookieHelper() {
    }

    public static Map<String, String> getCookies() {
        Map<String, String> cookies = new HashMap<>();
        HttpUrl url = HttpUrl.parse(BuildConfigHelper.mamApi());
        if (url != null) {
            for (Cookie cookie : CookiesManager.CookiesManagerCompanion.getInstance().loadForRequest(url)) {
                cookies.put(cookie.name(), cookie.value());
            }
        }
        return cookies;
    }
}
