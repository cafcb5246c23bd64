/*
 * Keeps the chat font size choice. init restores the saved constant name and caches each
 * constant's dimension in sp, setCurFontSize saves a new choice under the same key, and
 * getChatFontSize returns the cached sp of the current choice.
 */
package com.branoro.utils;

import android.content.Context;

import androidx.annotation.DimenRes;
import androidx.annotation.StringRes;

import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.connect.R;

public class FontSizeHelper {
    public static FontSize curFontSize = FontSize.NORMAL;

    public enum FontSize {
        NORMAL(R.dimen.mc_chat_fontsize_normal, R.string.mc_chat_fontsize_normal),
        BIG(R.dimen.mc_chat_fontsize_big, R.string.mc_chat_fontsize_big),
        HUGE(R.dimen.mc_chat_fontsize_huge, R.string.mc_chat_fontsize_huge);

        public int fontSizeRes;
        public int fontSizeTagRes;

        public float fontSizeCache; // size in sp, filled by init()

        FontSize(@DimenRes int fontSizeRes, @StringRes int fontSizeTagRes) {
            this.fontSizeRes = fontSizeRes;
            this.fontSizeTagRes = fontSizeTagRes;
        }
    }

    public static void init() {
        // valueOf throws IllegalArgumentException if the stored text is not a constant name. Until
        // this runs, every fontSizeCache is 0.
        curFontSize = FontSize.valueOf(ConfigBean.getInstance().get("user_font_size", FontSize.NORMAL.name()));

        for (FontSize fs : FontSize.values()) {
            fs.fontSizeCache = px2sp(ConnectApplication.getInstance(), ConnectApplication.getInstance().getResources().getDimension(fs.fontSizeRes));
        }
    }

    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds to the nearest whole sp: 50 px at scaledDensity 3.0
        // is 16.67 + 0.5, cast to 17.
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static void setCurFontSize(FontSize curFontSize) {
        FontSizeHelper.curFontSize = curFontSize;
        ConfigBean.getInstance().config("user_font_size", curFontSize.name());
    }

    public static FontSize getCurFontSize() {
        return curFontSize;
    }

    public static float getChatFontSize() {
        return curFontSize.fontSizeCache;
    }


}
