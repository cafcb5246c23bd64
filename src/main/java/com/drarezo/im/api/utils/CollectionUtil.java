package com.drarezo.im.api.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    /** Same elements with the same counts, in any order; two nulls are equal. */
    public static boolean isEqualCollection(Collection<?> a, Collection<?> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        Map<Object, Integer> counts = new HashMap<>();
        for (Object o : a) {
            counts.merge(o, 1, Integer::sum);
        }
        for (Object o : b) {
            Integer n = counts.get(o);
            if (n == null || n == 0) {
                return false;
            }
            counts.put(o, n - 1);
        }
        return true;
    }
}
