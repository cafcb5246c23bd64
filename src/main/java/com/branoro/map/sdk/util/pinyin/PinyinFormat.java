package com.branoro.map.sdk.util.pinyin;

/** How pinyin is written: with tone marks, with tone numbers, or without tones. */
public enum PinyinFormat {
    WITH_TONE_MARK(com.github.stuxuhai.jpinyin.PinyinFormat.WITH_TONE_MARK),
    WITH_TONE_NUMBER(com.github.stuxuhai.jpinyin.PinyinFormat.WITH_TONE_NUMBER),
    WITHOUT_TONE(com.github.stuxuhai.jpinyin.PinyinFormat.WITHOUT_TONE);

    final com.github.stuxuhai.jpinyin.PinyinFormat format;

    PinyinFormat(com.github.stuxuhai.jpinyin.PinyinFormat format) {
        this.format = format;
    }
}
