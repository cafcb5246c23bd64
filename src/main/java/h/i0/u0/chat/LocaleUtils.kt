/*
 * Returns the first locale in the application configuration's locale list, which the text holders
 * use to pick localized content.
 */
package h.i0.u0.chat

import androidx.core.os.ConfigurationCompat
import com.branoro.commonui.CommonApplication
import java.util.Locale

/**
 * 语言
 */
fun getCurrentLocale(): Locale {
    val applicationContext =
        CommonApplication.getAppContext()
    val config = applicationContext.resources.configuration
    // An empty locale list makes this throw.
    return ConfigurationCompat.getLocales(config)[0]!!
}
