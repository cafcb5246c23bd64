package com.branoro.iot.msmart.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Byte, hex and MAC conversions used across the kit.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** Two upper-case hex digits of one byte. */
    public static String byteToHex(byte b) {
        return String.format(Locale.ROOT, "%02X", b & 0xff);
    }

    /** Upper-case hex of the bytes, no separators; "" for null. */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(byteToHex(b));
        }
        return sb.toString();
    }

    public static String bytesToHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String toHex(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String toHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /** Parses hex digits (either case); an odd last digit is dropped. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** The bytes a hex text stands for. */
    public static byte[] toBytes(String hex) {
        return hexToBytes(hex);
    }

    /** Base64 of the bytes, on one line. */
    public static String bytesToBase64(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    /** Four bytes, least significant first. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** Two bytes, least significant first. */
    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /** The short of two bytes, least significant first. */
    public static short bytesToShort(byte[] bytes) {
        return (short) ((bytes[0] & 0xff) | (bytes[1] & 0xff) << 8);
    }

    /** The int of four bytes, least significant first. */
    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }

    /** Eight bytes, least significant first. */
    public static byte[] longToBytes(long value) {
        byte[] out = new byte[8];
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) (value >> (8 * i));
        }
        return out;
    }

    /** Each byte as one character (ISO-8859-1), so stringToBytes gives the bytes back. */
    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    public static byte[] stringToBytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** "a0b1c2d3e4f5" -> "A0:B1:C2:D3:E4:F5". */
    public static String formatMac(String mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 2 <= mac.length(); i += 2) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(mac.substring(i, i + 2).toUpperCase(Locale.ROOT));
        }
        return sb.toString();
    }

    public static String formatMacAddress(String mac) {
        return formatMac(mac);
    }

    /** The bytes as UTF-8 text, cut at the first zero byte; null for null. */
    public static String toText(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }

    /** a followed by b. */
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** The unsigned value of two bytes, least significant first (a datagram's length field). */
    public static int toShort(byte[] bytes) {
        return bytesToShort(bytes) & 0xffff;
    }

    public static byte[] hexStringToBytes(String hex) {
        return hexToBytes(hex);
    }

    /** A device id of its six MAC bytes as hex, least significant first: the decimal number they make. */
    public static String formatDeviceId(String hex) {
        byte[] mac = hexToBytes(hex);
        long id = 0;
        for (int i = mac.length - 1; i >= 0; i--) {
            id = id << 8 | (mac[i] & 0xff);
        }
        return String.valueOf(id);
    }

    /** Eight binary digits of one byte, most significant first. */
    public static String toBinary(byte b) {
        String bits = Integer.toBinaryString(b & 0xff);
        return "00000000".substring(bits.length()) + bits;
    }

    /** The byte that eight binary digits stand for. */
    public static byte binaryToByte(String bits) {
        return (byte) Integer.parseInt(bits, 2);
    }

    /** A version of its bytes, one number each, joined by dots ("1.0.3..."). */
    public static String bytesToVersion(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(b & 0xff);
        }
        return sb.toString();
    }

    /** Addresses of four bytes each, written as the device reads them: each address least significant byte first. */
    public static byte[] encodeAddresses(byte[] addresses) {
        byte[] out = new byte[addresses.length];
        for (int i = 0; i + 4 <= addresses.length; i += 4) {
            for (int j = 0; j < 4; j++) {
                out[i + j] = addresses[i + 3 - j];
            }
        }
        return out;
    }

    /** The six bytes of a MAC text, with or without colons. */
    public static byte[] macToBytes(String mac) {
        return hexToBytes(mac.replace(":", "").replace("-", ""));
    }

    /** A device message's bytes as the protocol scripts read them: their hex, as the scripts write theirs. */
    public static String encodeBytes(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /** Bytes for a log line: their hex, a space between bytes. */
    public static String toDisplayString(byte[] bytes) {
        return bytesToHex(bytes).replaceAll("(..)(?!$)", "$1 ");
    }

    /** Each int's low byte (a random code kept as ints). */
    public static byte[] convert(int[] values) {
        if (values == null) {
            return null;
        }
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** A device type byte as its two hex digits ("AC"). */
    public static String formatDeviceType(byte type) {
        return byteToHex(type);
    }

    /** The low byte of each int, as upper-case hex with no separators (a random code's bytes). */
    public static String intsToHexString(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int value : values) {
            sb.append(byteToHex((byte) value));
        }
        return sb.toString();
    }
}
