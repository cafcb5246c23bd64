package app.url;

import com.branoro.common.sdk.util.URL;

/** The default API base URL, used while no other one has been stored. */
public final class DefaultUrlProvider {
    private DefaultUrlProvider() {
    }

    public static String getDefaultUrl() {
        return URL.serverUrl("", "");
    }
}
