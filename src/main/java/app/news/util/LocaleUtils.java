/*
 * Maps the app's current configuration language to one of the three locale tags in NewsConstants.
 */
package app.news.util;

import com.branoro.commonui.CommonApplication;

import java.util.Locale;

public class LocaleUtils {

    /**
     * 系统语言环境为日文
     *
     * @return true - 是日文; false - 不是日文
     */
    public static boolean isJapanese() {
        Locale myLocale = CommonApplication.getAppContext()
                .getResources()
                .getConfiguration().locale;
        String lang = myLocale.getLanguage();
        // The test is a suffix match on the language code, not an equality check.
        if (lang.endsWith("ja")) {
            return true;
        }
        return false;
    }

    /**
     * 系统语言环境为中文
     *
     * @return true - 是中文; false - 不是中文
     */
    public static boolean isChinese() {
        Locale myLocale = CommonApplication.getAppContext()
                .getResources()
                .getConfiguration().locale;
        String lang = myLocale.getLanguage();
        if (lang.endsWith("zh")) {
            return true;
        }
        return false;
    }

    /***
     * 获取当前语言环境
     */
    public static String getLocaleTag() {
        // Chinese is checked before Japanese, and any other language falls back to en-US.
        if (isChinese()) {
            return NewsConstants.LOCALE_ZH_CN;
        } else if (isJapanese()) {
            return NewsConstants.LOCALE_JA_JP;
        } else {
            return NewsConstants.LOCALE_EN_US;
        }
    }
}
