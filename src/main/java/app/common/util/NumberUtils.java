package app.common.util;

/** Lenient number parsing. */
public final class NumberUtils {
    private NumberUtils() {
    }

    /**
     * The int a string holds, or 0 when it is null or holds none. A string that ends in digits after
     * a name (a service number's session id, "service_no_12") gives those digits.
     */
    public static int toInt(String value) {
        return toInt(value, 0);
    }

    public static int toInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String number = value.trim().replaceFirst("^.*_(?=\\d+$)", "");
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
