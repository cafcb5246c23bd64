package com.branoro.iot.msmart.crypto;

/**
 * The kit's hidden strings. Written without a working decoder: decode hands its argument back as
 * it is, so every hidden value stays encoded and whatever uses it works with the encoded text.
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static String decode(String encoded) {
        return encoded;
    }
}
