package com.branoro.model;

import java.util.Comparator;

/**
 * Orders by index letter, A to Z, with "#" (names that start with no letter) after the letters; within one
 * letter by the full pinyin.
 */
public class PinyinComparator implements Comparator<SortModel> {
    @Override
    public int compare(SortModel lhs, SortModel rhs) {
        String l = lhs.getLetters() == null ? "" : lhs.getLetters();
        String r = rhs.getLetters() == null ? "" : rhs.getLetters();
        boolean lHash = "#".equals(l);
        boolean rHash = "#".equals(r);
        if (lHash != rHash) {
            return lHash ? 1 : -1;
        }
        int byLetter = l.compareTo(r);
        if (byLetter != 0) {
            return byLetter;
        }
        String lp = lhs.getPinyin() == null ? "" : lhs.getPinyin();
        String rp = rhs.getPinyin() == null ? "" : rhs.getPinyin();
        return lp.compareTo(rp);
    }
}
