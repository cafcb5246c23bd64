package app.common.util;

/** Lenient number parsing. */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** The int a string holds, or 0 when it is null or no int. */
    public static int toInt(String value) {
        return toInt(value, 0);
    }

    public static int toInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
