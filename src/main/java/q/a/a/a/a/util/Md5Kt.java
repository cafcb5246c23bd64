/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters.
 */
package q.a.a.a.a.util;

import java.security.MessageDigest;

import kotlin.jvm.JvmStatic;
import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;

public final class Md5Kt {
    static {
        new Md5Kt();
    }

    @JvmStatic
    @NotNull
    public static final String md5(@NotNull String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = text.getBytes(Charsets.UTF_8);
            messageDigest.update(bytes);
            byte[] digest = messageDigest.digest();
            StringBuilder sb = new StringBuilder("");
            int length = digest.length;
            for (int i = 0; i < length; i++) {
                int value = digest[i];
                // map the signed byte to 0..255
                if (value < 0) {
                    value += 256;
                }
                // A value below 16 gets a leading zero so every byte takes two characters. For
                // example, byte -1 becomes 255 and "ff", and byte 10 becomes "0a".
                if (value < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(value));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // If hashing throws, the input text itself is returned, so the result is not always a
            // hex digest.
            return text;
        }
    }
}
