/*
 * Builds 16-value random arrays for provisioning and records when each was made in a static map,
 * so isExpired can report arrays older than TIMEOUT_MS (120000 ms). generateRandomArray mixes two
 * fresh random values with the start of a SHA-256 digest of six seed bytes plus the UTF-8 user id.
 * It also provides a 16-byte alphanumeric random code and hex formatters for byte and int arrays.
 */
package com.branoro.iot.msmart.config3;

import android.text.TextUtils;

import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.CryptoHelper;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 随机码管理类
 */
public class RandomCodeManager {
    public static final String TAG = "a";
    // 缓存随机码和与之对应的时间戳
    public static Map<int[], Long> sRandomTimeStampMap = new HashMap<>();
    // 超时设置120s
    public static final int TIMEOUT_MS = 2 * 60 * 1000;

    public static RandomCodeManager sInstance;

    public static RandomCodeManager getInstance() {
        if (sInstance == null) {
            synchronized (RandomCodeManager.class) {
                sInstance = new RandomCodeManager();
            }
        }
        return sInstance;
    }

    /**
     * Narrows each value to a byte, so 200 becomes -56; the array is also recorded in the
     * timestamp map through generateRandomArray.
     */
    private byte[] toByteArray(String seed, String userId) {
        byte[] resultBytes;
        int[] random = generateRandomArray(seed, userId);
        resultBytes = new byte[random.length];
        for (int i = 0; i < resultBytes.length; i++) {
            resultBytes[i] = (byte) random[i];
        }
        return resultBytes;
    }


    /**
     * 查询随机数是否已过期
     */
    public static boolean isExpired(int[] randomArray) {
        // A null array is always treated as expired.
        if (null == randomArray) {
            return true;
        }

        if (null != randomArray) {
            if (sRandomTimeStampMap.containsKey(randomArray)) {
                // Only an array found in the map can expire; one made 120001 ms ago gives true,
                // while an array not in the map gives false.
                long duration = System.currentTimeMillis() - sRandomTimeStampMap.get(randomArray);
                if (duration > TIMEOUT_MS) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 生成16位随机数组：前2位为随机数，其余为摘要的前14字节
     */
    public final int[] generateRandomArray(String seed, String userId) {
        int[] result;
        while (true) {
            // A null or empty user id becomes "", so the digest input is just the six seed bytes.
            if (TextUtils.isEmpty(userId)) {
                userId = "";
            }

            result = new int[16];

            SecureRandom random = new SecureRandom();
            byte[] userBytes;
            // The seed is a hex string and must decode to at least 6 bytes, since the arraycopy
            // below reads exactly 6; extra bytes are ignored. With no seed, 6 random bytes are
            // used instead.
            if (seed != null) {
                userBytes = ByteUtils.hexStringToBytes(seed);
            } else {
                userBytes = new byte[6];
                random.nextBytes(userBytes);
            }

            byte[] userIdBytes = new byte[0];

            try {
                userIdBytes = userId.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                SdkLogger.logError(TAG, "create random code failed : " + e.getMessage());
            }
            // The digest input is 6 seed bytes followed by the user id bytes; user id "ab" gives
            // an 8-byte input.
            byte[] array = new byte[userIdBytes.length + 6];
            System.arraycopy(userBytes, 0, array, 0, 6);
            System.arraycopy(userIdBytes, 0, array, 6, userIdBytes.length);
            SdkLogger.logInfo(TAG, "newSource: " + ByteUtils.bytesToHexString(array));

            byte[] digestArray = CryptoHelper.sha256(array);

            SdkLogger.logInfo(TAG, "md5Array: " + ByteUtils.bytesToHexString(digestArray));

            // 随机前缀
            byte[] prefixArray = new byte[2];
            random.nextBytes(prefixArray);

            // Positions 0 and 1 take the random prefix, and positions 2 to 15 take digest bytes 0
            // to 13, each mapped into 0..255.
            for (int n = 0; n < 16; n++) {
                if (n < 2) {
                    result[n] = toUnsignedInt(prefixArray[n]);
                } else {
                    result[n] = toUnsignedInt(digestArray[n - 2]);
                }
            }

            // 已存在且未过期的随机数组需要重新生成
            if (!sRandomTimeStampMap.containsKey(result)) {
                break;
            }
            // An entry older than TIMEOUT_MS is removed and the new array kept; a newer one loops
            // and builds another array.
            if (System.currentTimeMillis() - sRandomTimeStampMap.get(result) > TIMEOUT_MS) {
                sRandomTimeStampMap.remove(result);
                break;
            }
            SdkLogger.logWarn(TAG, "repeat:" + 0);
        }

        // The timestamp recorded here is what isExpired measures against.
        sRandomTimeStampMap.put(result, System.currentTimeMillis());

        SdkLogger.logInfo(TAG, "put into mapping table : random array = " + ByteUtils.intsToHexString(result));

        return result;
    }


    /**
     * Maps a signed byte into 0..255: -1 becomes 255, -128 becomes 128, and 127 stays 127.
     */
    public static int toUnsignedInt(byte value) {
        int intValue = (int) value;
        if (intValue < 0) {
            intValue += 256;
        }
        return intValue;
    }


    /**
     * Returns 16 bytes, each the character code of a character drawn with SecureRandom from the
     * string below.
     */
    public static byte[] generateRandomCode() {
        // 安全随机数生成
        final String ALPHA_NUMERIC_STRING = "012456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int count = 16;
        SecureRandom random = new SecureRandom();
        byte[] randomCode = new byte[count];

        // each iteration of the loop randomly chooses a character from the given
        // ALPHA_NUMERIC_STRING
        for (int i = 0; i < count; i++) {
            int character = random.nextInt(ALPHA_NUMERIC_STRING.length());
            randomCode[i] = (byte) ALPHA_NUMERIC_STRING.charAt(character);
        }

        return randomCode;
    }

    public static String bytesToHex(byte[] bytes) {
        if (null == bytes) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte byteChar : bytes) {
            // Masking with 0xFF turns a negative byte into 0..255, and values below 16 get a
            // leading zero, so every byte gives two lowercase digits: 0x0A gives "0a" and -1 gives
            // "ff". A null array gives "".
            int value = byteChar & 0xFF;
            stringBuilder.append(value < 0x10 ? "0" + Integer.toHexString(value) : Integer.toHexString(value));
        }
        return stringBuilder.toString();
    }

    public static String intsToHex(int[] ints) {
        if (null == ints) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i : ints) {
            // Meant for values in 0..255 like those from generateRandomArray: 5 gives "05" and 200
            // gives "c8".
            stringBuilder.append(i < 0x10 ? "0" + Integer.toHexString(i) : Integer.toHexString(i));
        }
        return stringBuilder.toString();
    }
}
