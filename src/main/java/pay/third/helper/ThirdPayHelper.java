package pay.third.helper;

import app.wxpay.HashUtils;

/** Signing helper of the third-party pay entries: HMAC-SHA256 as hex, handed on to HashUtils. */
public class ThirdPayHelper {
    public static String HMACSHA256(byte[] value, byte[] key) {
        return HashUtils.hmacSha256(value, key);
    }
}
