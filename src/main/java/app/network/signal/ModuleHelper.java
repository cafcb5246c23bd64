package app.network.signal;

import android.text.TextUtils;

import com.branoro.utils.BuildConfigHelper;

/**
 * Helpers around the light-app modules the login flow opens and the servers they talk to.
 */
public final class ModuleHelper {

    private ModuleHelper() {
    }

    /** True when the build points at a test server (its host names carry uat or sit). */
    public static boolean isTestEnvironment() {
        String host = BuildConfigHelper.string("BASE_HOST", "");
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String lower = host.toLowerCase(java.util.Locale.ROOT);
        return lower.contains("uat") || lower.contains("sit");
    }
}
