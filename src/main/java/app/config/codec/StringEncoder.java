package app.config.codec;

import java.nio.charset.StandardCharsets;

/** Text as the bytes a request body carries (UTF-8). */
public final class StringEncoder {
    private StringEncoder() {
    }

    public static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
