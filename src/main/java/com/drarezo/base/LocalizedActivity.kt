/*
 * Builds and applies a per-activity override configuration as soon as the base context is
 * attached. attachBaseContext asks the onCreateOverrideConfiguration chain (font scale and night
 * mode in subclasses) for a configuration. applyOverrideConfiguration then fills in a locale from
 * LocaleHelper when that configuration carries none, and passes it on.
 */
package com.drarezo.base

import android.content.Context
import android.content.res.Configuration
import android.os.Build

import com.drarezo.util.LocaleHelper

import java.util.Locale

/**
 * 1. 多语言配置
 */
open class LocalizedActivity : API26CompatActivity() {

    override fun applyOverrideConfiguration(newConfig: Configuration) {
        val newConfiguration = updateConfigurationIfSupported(newConfig)
        super.applyOverrideConfiguration(newConfiguration)
    }

    override fun attachBaseContext(newBase: Context) {
        // super must run first so the base context exists. The override must then be applied
        // before the activity's resources are first used.
        super.attachBaseContext(newBase)
        //用于设置生命周期内局部配置
        val configuration = onCreateOverrideConfiguration(newBase)
        applyOverrideConfiguration(configuration)
    }

    /**
     * 可以在此处设置生命周期内局部配置
     */
    internal open fun onCreateOverrideConfiguration(context: Context): Configuration {
        // A fresh Configuration has no locale, so the default chain always reaches the
        // LocaleHelper branch below.
        return Configuration()
    }

    /**
     * Mutates and returns the same object, so the nullable return is never null here.
     */
    internal fun updateConfigurationIfSupported(config: Configuration): Configuration? {
        val needConfiguration = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.locales.isEmpty
        } else {
            config.locale == null
        }
        if (needConfiguration) {
            val locale: Locale = LocaleHelper.getLocale(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale)
            } else {
                config.locale = locale
            }
        }
        return config
    }
}
