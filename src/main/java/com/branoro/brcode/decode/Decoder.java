package com.branoro.brcode.decode;

import com.google.zxing.Result;

/**
 * Decodes one camera preview frame (Y800/NV21 luminance first), null when it holds no code.
 */
public interface Decoder {

    Result decode(byte[] data, int width, int height);
}
