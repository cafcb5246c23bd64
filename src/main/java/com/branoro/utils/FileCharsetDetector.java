package com.branoro.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Guesses a text file's encoding: from its byte order mark, else UTF-8 when its first 64 KB decode
 * as UTF-8, else GBK (the usual encoding of Chinese text files that are not UTF-8).
 */
public class FileCharsetDetector {
    private static final int SAMPLE = 64 * 1024;

    public String guessFileEncoding(File file) throws IOException {
        byte[] buffer = new byte[SAMPLE];
        int length = 0;
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while (length < SAMPLE && (read = in.read(buffer, length, SAMPLE - length)) != -1) {
                length += read;
            }
        }
        if (length >= 3 && (buffer[0] & 0xff) == 0xEF && (buffer[1] & 0xff) == 0xBB && (buffer[2] & 0xff) == 0xBF) {
            return "UTF-8";
        }
        if (length >= 2 && (buffer[0] & 0xff) == 0xFE && (buffer[1] & 0xff) == 0xFF) {
            return "UTF-16BE";
        }
        if (length >= 2 && (buffer[0] & 0xff) == 0xFF && (buffer[1] & 0xff) == 0xFE) {
            return "UTF-16LE";
        }
        // A multi-byte character cut at the end of a full sample is left out of the check.
        int end = length;
        if (length == SAMPLE) {
            int i = end - 1;
            int back = 0;
            while (i >= 0 && back < 3 && (buffer[i] & 0xC0) == 0x80) {
                i--;
                back++;
            }
            if (i >= 0 && (buffer[i] & 0xC0) == 0xC0) {
                end = i;
            }
        }
        try {
            StandardCharsets.UTF_8.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(buffer, 0, end));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return "GBK";
        }
    }
}
