/*
 * Decides the activity's night mode itself instead of always following the system. onCreate sets
 * the night mode through DarkModeUtil, following the system only when isSupportDarkMode returns
 * true. onCreateOverrideConfiguration is reached from LocalizedActivity's attachBaseContext
 * through FontSizeActivity's super call, and writes the night bits of uiMode from the delegate's
 * local mode or the default mode. onConfigurationChanged recreates the activity when the new
 * system night state no longer matches the applied mode.
 */
package com.drarezo.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle

import androidx.appcompat.app.AppCompatDelegate

import app.display.DarkModeUtil

/**
 *
 *  适配夜间模式的Activity:控制Activity跟随系统变化，或者不跟随、强制开启及关闭。
 */
open class DayNightActivity : FontSizeActivity() {

    /**
     * 获取当前设置的夜间模式
     */
    private fun getNightModeConfiguration(context: Context): Int =
            getNightModeConfiguration(context.resources.configuration)

    /**
     * Keeps only the night bits of uiMode, giving UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or
     * UI_MODE_NIGHT_UNDEFINED.
     */
    private fun getNightModeConfiguration(configuration: Configuration): Int =
            configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

    /**
     * 根据夜间模式值获取uiMode值
     * @param context Activity的上下文
     * @param appCompatNightMode AppcompatNightMode模式
     */
    private fun mapNightModeToConfigurationUiMode(context: Context, appCompatNightMode: Int): Int {
        // Any mode other than explicit yes or no, such as follow-system or unspecified, falls back
        // to the application context's current night bits.
        val simpleNightMode: Int = when (appCompatNightMode) {
            AppCompatDelegate.MODE_NIGHT_NO ->
                //关闭夜间模式
                Configuration.UI_MODE_NIGHT_NO
            AppCompatDelegate.MODE_NIGHT_YES ->
                //开启夜间模式
                Configuration.UI_MODE_NIGHT_YES
            else ->
                //获取系统夜间模式
                getNightModeConfiguration(context.applicationContext)
        }

        return simpleNightMode
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Example: the system turns dark, so isNightMode is true, while the local mode is
        // MODE_NIGHT_NO, so applyNight is false; the mismatch triggers recreate. applyNight is
        // false for every local mode except MODE_NIGHT_YES, including follow-system.
        val isNightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        val applyNight = delegate.localNightMode == AppCompatDelegate.MODE_NIGHT_YES
        super.onConfigurationChanged(newConfig)
        if (isNightMode != applyNight) {
            recreate()
        }
    }

    /**
     * Defaults to false, so subclasses are forced into light mode unless they override this.
     */
    open fun isSupportDarkMode(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        if (isSupportDarkMode()){
            DarkModeUtil.setActivityNightMode(this, DarkModeUtil.isDarkModeActive(this))
        }else{
            DarkModeUtil.setActivityNightMode(this, false)
        }
    }

    override fun onCreateOverrideConfiguration(context: Context): Configuration {
        val superConfiguration = super.onCreateOverrideConfiguration(context)
        val mode = if (delegate.localNightMode != AppCompatDelegate.MODE_NIGHT_UNSPECIFIED) {
            //来源于AppCompatDelegate#setLocalNightMode()
            delegate.localNightMode
        } else {
            //来源于AppCompatDelegate#setDefaultNightMode()
            AppCompatDelegate.getDefaultNightMode()
        }
        val uiMode = mapNightModeToConfigurationUiMode(context, mode)
        // Clears the night bits and ORs in the mapped value, leaving the other uiMode bits from
        // the parent configuration as they were.
        superConfiguration.uiMode =
                superConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv() or uiMode
        // Undefined fields in an override configuration leave the base value in place, so
        // orientation still follows the device.
        superConfiguration.orientation = Configuration.ORIENTATION_UNDEFINED
        return superConfiguration
    }

}
