package com.drarezo.util;

/** SQL helpers. */
public final class SqlUtils {
    private SqlUtils() {
    }

    /**
     * Escapes the LIKE wildcards of a keyword with '/', so it matches literally in a
     * {@code LIKE ? ESCAPE '/'} pattern.
     */
    public static String sqliteEscape(String keyword) {
        if (keyword == null) {
            return "";
        }
        return keyword.replace("/", "//").replace("%", "/%").replace("_", "/_")
                .replace("[", "/[").replace("]", "/]");
    }
}
