@file:JvmName("McPreferencesKt")

package app.prefs

import android.content.Context
import com.drarezo.util.McPreferences

/**
 * Must run before the other accessors here, which delegate to McPreferences.
 */
fun init(context: Context) {
    McPreferences.init(context)
}

fun getDefaultPrefs(): McPreferences {
    return McPreferences.getDefault()
}

fun getRootDir(): String? {
    return McPreferences.getRootDir()
}

fun openAshmem(context: Context): McPreferences {
    return McPreferences.ashmem(context);
}

fun openAshmemNamed(context: Context, name: String): McPreferences {
    return McPreferences.ashmem(context, name);
}

fun createPrefs(mmapId: String?, mode: Int): McPreferences {
    return McPreferences.newInstance(mmapId, mode);
}

/**
 * Kept only for callers that still pass a custom crypt key.
 */
@Deprecated(
    message = "Custom cryptKey is deprecated",
    replaceWith = ReplaceWith(
        expression = "McPreferences.newInstance(mmapID, mode)",
        imports = ["com.drarezo.util.McPreferences.Companion"]
    )
)
fun createPrefsWithCryptKey(mmapId: String?, mode: Int, cryptKey: String?): McPreferences {
    return McPreferences.newInstance(mmapId, mode, cryptKey);
}
