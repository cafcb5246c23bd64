/*
 * Sets fontScale in the activity's override configuration. Subclasses returning true from
 * isSupportFontScale take FontScaleUtil's scale, and all others get a fixed 1.0 regardless of the
 * system font size.
 */
package com.drarezo.base

import android.content.Context
import android.content.res.Configuration

import app.display.FontScaleUtil

/**
 * 根据字号设置调整字体缩放
 */
open class FontSizeActivity : LocalizedActivity() {

    open fun isSupportFontScale(): Boolean {
        return false
    }

    open fun getFontScale():Float{
        return if (isSupportFontScale()){
            FontScaleUtil.getFontScale()
        }else{
            1.0f;
        }
    }

    override fun onCreateOverrideConfiguration(context: Context): Configuration {
        // Builds on the parent's configuration object; DayNightActivity then adds its night bits
        // to this same object after it returns.
        val configuration = super.onCreateOverrideConfiguration(context)
        configuration.fontScale = getFontScale()
        return configuration
    }
}
