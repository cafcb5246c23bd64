package com.branoro.map.sdk.util.pinyin;

import com.github.stuxuhai.jpinyin.PinyinException;

/**
 * Chinese text to pinyin, by JPinyin's dictionary. Characters JPinyin cannot convert keep the
 * text as it was, so sorting by the result still works.
 */
public final class PinyinHelper {

    private PinyinHelper() {
    }

    public static String convertToPinyinString(String text, String separator, PinyinFormat format) {
        if (text == null) {
            return "";
        }
        try {
            return com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinString(text, separator, format.format);
        } catch (PinyinException e) {
            return text;
        }
    }
}
