/*
 * Static facade that forwards each call unchanged to PropertyReader or PropertyParser. Parsing,
 * range limits, defaults and decoding all follow those classes.
 */
package app.parse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ParseUtils {
    public static final int getCode() {
        return PropertyReader.getCode();
    }

    public static final int parseInt(@NotNull String $this$parseInt, int defaultValue, int min, int max) {
        return PropertyParser.parseInt($this$parseInt, defaultValue, min, max);
    }

    public static final long parseLong(@NotNull String $this$parseLong, long defaultValue, long min, long max) {
        return PropertyParser.parseLong($this$parseLong, defaultValue, min, max);
    }

    @Nullable
    public static final String decode(@NotNull String $this$decode) {
        return PropertyReader.decode($this$decode);
    }

    public static final boolean parseBoolean(@NotNull String $this$parseBoolean, boolean defaultValue) {
        return PropertyParser.parseBoolean($this$parseBoolean, defaultValue);
    }

    /**
     * The mask and marker pass straight through, so the callee decides which arguments take their
     * default values.
     */
    public static /* synthetic */ int parseIntOr$default(String $this$parseInt, int defaultValue, int min, int max, int mask, Object marker) {
        return PropertyParser.parseInt$default($this$parseInt, defaultValue, min, max, mask, marker);
    }

    public static /* synthetic */ long parseLongOr$default(String $this$parseLong, long defaultValue, long min, long max, int mask, Object marker) {
        return PropertyParser.parseLong$default($this$parseLong, defaultValue, min, max, mask, marker);
    }
}
