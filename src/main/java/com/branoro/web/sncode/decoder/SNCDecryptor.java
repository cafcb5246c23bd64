/*
 * Decodes serial-number strings along two paths and holds the cipher routines both paths use.
 * SNS_Decode loads four key strings from raw resources into KeyRes. It then has
 * DesAlgo.decodeWithKey XOR the serial's 6-bit form against a key string, chosen by a 4-digit
 * decimal suffix. Decode either wraps its input unchanged or reorders it and runs three 64-bit
 * blocks through DesAlgo's 16-round Feistel cipher. Text passes through a 64-symbol alphabet in
 * which each character is exactly 6 bits, and DesAlgo keeps its maps, key lists and round subkeys
 * in static fields shared by all callers.
 */
package com.branoro.web.sncode.decoder;

import android.annotation.TargetApi;
import android.content.Context;

import com.branoro.utils.FileUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.wrap.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Implements ISNCDecryptor by handing the bit-level work to the nested DesAlgo helpers; it has no
 * instance fields, so one instance can serve any number of calls.
 */
public class SNCDecryptor implements ISNCDecryptor {

    // 转为二进制字符串, 不足64位时在后面补0凑齐
    @TargetApi(19)
    public static String bytesToBinary(byte[] bytes) {
        // Bit i of the BitSet is bit i%8 of byte i/8, counted from the least significant end.
        // length() stops after the highest set bit, so trailing zeros are dropped here and
        // restored by the right padding. Example: {0x05} sets bits 0 and 2, giving "101" followed
        // by 61 zeros, the 64-character shape generateSubKeys checks for.
        BitSet bs = BitSet.valueOf(bytes);
        StringBuilder bits = new StringBuilder();
        for (int i = 0; i < bs.length(); i++) {
            bits.append(bs.get(i) ? "1" : "0");
        }
        return StringUtil.padRight(bits.toString(), 64, '0');
    }

    /**
     * ivcode转Ivcode类
     *
     * @param ivCode
     * @return
     */
    public static DecryptionCode toIvCode(String ivCode) {
        // Each entry of GlobalSettings.intValues is a 1-based position into the input's bytes, so
        // the output is a reordering: with positions {3,1,2}, "abc" becomes "cab". A length
        // mismatch throws before anything else, and Decode's catch turns that into an error
        // result.
        if (ivCode.length() != GlobalSettings.intValues.length) {
            throw new IllegalArgumentException("Length incorrect!");
        }
        DecryptionCode _ivCode = new DecryptionCode();
        byte[] bytes = ivCode.getBytes();
        byte[] iv = new byte[GlobalSettings.intValues.length];
        for (int i = 0; i <= GlobalSettings.intValues.length - 1; i++) {
            iv[i] = bytes[GlobalSettings.intValues[i] - 1];
        }
        _ivCode.setIV(new String(iv));
        return _ivCode;
    }

    /**
     * Any exception on either path becomes a fresh result flagged with hasError and an empty
     * message instead of propagating. This covers toIvCode's length check, an illegal character
     * and a ciphertext too short for decrypt. The isIronMan path decrypts the value with the key
     * expanded to bits by bytesToBinary; the other path stores the input as the IV untouched.
     */
    @Override
    public DecryptionCode Decode(String sngiven, boolean isIronMan) {
        try {
            if (isIronMan) {
                DecryptionCode iv = toIvCode(sngiven);
                DecryptionCode _iv = new DecryptionCode();
                _iv.setKey(iv.getKey());
                _iv.setValue(DesAlgo.decrypt(iv.getValue(), bytesToBinary(iv.getKey().getBytes())));
                return _iv;
            } else {
                DecryptionCode _iv = new DecryptionCode();
                _iv.setIV(sngiven);
                return _iv;
            }
        } catch (Exception ex) {
            DecryptionCode decCodeRes = new DecryptionCode();
            decCodeRes.setHasError(true);
            decCodeRes.setErrorMessage("");
            return decCodeRes;
        }
    }

    @Override
    public Integer Revision() {
        return GlobalSettings.getVersion();
    }

    /**
     * sn解密
     *
     * @param sngiven sn码
     * @return
     */
    @Override
    public DecryptionOpertaionResult SNS_Decode(Context context, String sngiven) {
        // The four key strings are re-read on every call, but DesAlgo.getKeyChar rebuilds its
        // lists only when one of them is empty, so after the first decode the lists keep the
        // strings seen then. These assignments must precede decodeWithKey, because its first
        // getKeyChar call fills the lists from KeyRes.
        KeyRes.primaryKey = new String(FileUtil.openRaw(context, R.raw.sn_code_key));
        KeyRes.secondaryKey = new String(FileUtil.openRaw(context, R.raw.sn_code_key1));
        KeyRes.tertiaryKey = new String(FileUtil.openRaw(context, R.raw.sn_code_key2));
        KeyRes.quaternaryKey = new String(FileUtil.openRaw(context, R.raw.sn_code_key3));
        DecryptionOpertaionResult _iv = new DecryptionOpertaionResult();

        // Failures in decodeWithKey leave the result with hasError set, an empty message and no
        // value set. These include a non-digit suffix, an index past the end of the key list and
        // an illegal character.
        try {
            String wtf = DesAlgo.decodeWithKey(sngiven);
            _iv.setValue(wtf);
        } catch (Exception ex) {
            _iv.setHasError(true);
            _iv.setErrorMessage("");
        }
        return _iv;
    }

    /**
     * Works on bit strings where every bit is a '0' or '1' char and each alphabet character is a
     * 6-bit group. encryptBlock runs a 16-round Feistel network over 64-bit blocks with subkeys
     * from generateSubKeys. The same 6-bit coding links the block cipher (encrypt/decrypt) with
     * the key-list XOR scheme (transientEncrypt/decodeWithKey).
     */
    public static final class DesAlgo {

        /**
         * 明文字符与索引的关系.
         */
        public static HashMap<Character, Integer> charToIndex = new HashMap<>();
        /**
         * Inverse of charToIndex; every value 0 to 63 has an entry, so any 6-bit group maps back
         * to a character.
         */
        public static HashMap<Integer, Character> indexToChar = new HashMap<>();
        /**
         * Filled from the KeyRes strings by loadKeyLists; getKeyChar picks among them by set
         * number 0 to 3.
         */
        public static List<String> keyChars1 = new ArrayList<>(), keyChars2 = new ArrayList<>(), keyChars3 = new ArrayList<>(), keyChars4 = new ArrayList<>();

        // 初始化明密文索引集
        static {
            // 64 symbols in the order A-Z, 0-9, a-z, '-', '.', so each fits 6 bits: 'A' is 000000,
            // 'a' is 36 or 100100, '.' is 63 or 111111.
            charToIndex.put('A', 0);
            charToIndex.put('B', 1);
            charToIndex.put('C', 2);
            charToIndex.put('D', 3);
            charToIndex.put('E', 4);
            charToIndex.put('F', 5);
            charToIndex.put('G', 6);
            charToIndex.put('H', 7);
            charToIndex.put('I', 8);
            charToIndex.put('J', 9);
            charToIndex.put('K', 10);
            charToIndex.put('L', 11);
            charToIndex.put('M', 12);
            charToIndex.put('N', 13);
            charToIndex.put('O', 14);
            charToIndex.put('P', 15);
            charToIndex.put('Q', 16);
            charToIndex.put('R', 17);
            charToIndex.put('S', 18);
            charToIndex.put('T', 19);
            charToIndex.put('U', 20);
            charToIndex.put('V', 21);
            charToIndex.put('W', 22);
            charToIndex.put('X', 23);
            charToIndex.put('Y', 24);
            charToIndex.put('Z', 25);
            charToIndex.put('0', 26);
            charToIndex.put('1', 27);
            charToIndex.put('2', 28);
            charToIndex.put('3', 29);
            charToIndex.put('4', 30);
            charToIndex.put('5', 31);
            charToIndex.put('6', 32);
            charToIndex.put('7', 33);
            charToIndex.put('8', 34);
            charToIndex.put('9', 35);
            charToIndex.put('a', 36);
            charToIndex.put('b', 37);
            charToIndex.put('c', 38);
            charToIndex.put('d', 39);
            charToIndex.put('e', 40);
            charToIndex.put('f', 41);
            charToIndex.put('g', 42);
            charToIndex.put('h', 43);
            charToIndex.put('i', 44);
            charToIndex.put('j', 45);
            charToIndex.put('k', 46);
            charToIndex.put('l', 47);
            charToIndex.put('m', 48);
            charToIndex.put('n', 49);
            charToIndex.put('o', 50);
            charToIndex.put('p', 51);
            charToIndex.put('q', 52);
            charToIndex.put('r', 53);
            charToIndex.put('s', 54);
            charToIndex.put('t', 55);
            charToIndex.put('u', 56);
            charToIndex.put('v', 57);
            charToIndex.put('w', 58);
            charToIndex.put('x', 59);
            charToIndex.put('y', 60);
            charToIndex.put('z', 61);
            charToIndex.put('-', 62);
            charToIndex.put('.', 63);

            indexToChar.put(0, 'A');
            indexToChar.put(1, 'B');
            indexToChar.put(2, 'C');
            indexToChar.put(3, 'D');
            indexToChar.put(4, 'E');
            indexToChar.put(5, 'F');
            indexToChar.put(6, 'G');
            indexToChar.put(7, 'H');
            indexToChar.put(8, 'I');
            indexToChar.put(9, 'J');
            indexToChar.put(10, 'K');
            indexToChar.put(11, 'L');
            indexToChar.put(12, 'M');
            indexToChar.put(13, 'N');
            indexToChar.put(14, 'O');
            indexToChar.put(15, 'P');
            indexToChar.put(16, 'Q');
            indexToChar.put(17, 'R');
            indexToChar.put(18, 'S');
            indexToChar.put(19, 'T');
            indexToChar.put(20, 'U');
            indexToChar.put(21, 'V');
            indexToChar.put(22, 'W');
            indexToChar.put(23, 'X');
            indexToChar.put(24, 'Y');
            indexToChar.put(25, 'Z');
            indexToChar.put(26, '0');
            indexToChar.put(27, '1');
            indexToChar.put(28, '2');
            indexToChar.put(29, '3');
            indexToChar.put(30, '4');
            indexToChar.put(31, '5');
            indexToChar.put(32, '6');
            indexToChar.put(33, '7');
            indexToChar.put(34, '8');
            indexToChar.put(35, '9');
            indexToChar.put(36, 'a');
            indexToChar.put(37, 'b');
            indexToChar.put(38, 'c');
            indexToChar.put(39, 'd');
            indexToChar.put(40, 'e');
            indexToChar.put(41, 'f');
            indexToChar.put(42, 'g');
            indexToChar.put(43, 'h');
            indexToChar.put(44, 'i');
            indexToChar.put(45, 'j');
            indexToChar.put(46, 'k');
            indexToChar.put(47, 'l');
            indexToChar.put(48, 'm');
            indexToChar.put(49, 'n');
            indexToChar.put(50, 'o');
            indexToChar.put(51, 'p');
            indexToChar.put(52, 'q');
            indexToChar.put(53, 'r');
            indexToChar.put(54, 's');
            indexToChar.put(55, 't');
            indexToChar.put(56, 'u');
            indexToChar.put(57, 'v');
            indexToChar.put(58, 'w');
            indexToChar.put(59, 'x');
            indexToChar.put(60, 'y');
            indexToChar.put(61, 'z');
            indexToChar.put(62, '-');
            indexToChar.put(63, '.');
        }

        /**
         * Permutation tables hold 1-based positions, which is why each lookup subtracts 1;
         * initialPerm and finalPerm are read at 64 positions each.
         */
        public static int[] initialPerm = {};

        public static int[] finalPerm = {};

        /**
         * expansionPerm is read at 48 positions, each picking one of R's 32 bits.
         */
        public static int[] expansionPerm = {};

        /**
         * Each S-box is indexed by a row of 0 to 3 and a column of 0 to 15, and its cells must fit
         * in 4 bits so the eight outputs pack side by side into 32 bits.
         */
        public static int[][] sBox1 = {{}, {}, {}, {}}, sBox2 = {}, sBox3 = {}, sBox4 = {}, sBox5 = {}, sBox6 = {}, sBox7 = {}, sBox8 = {};

        /**
         * pPerm is read at 32 positions, pc1Perm below at 56 and pc2Perm at 48, matching the loops
         * that use them.
         */
        public static int[] pPerm = {};

        public static int[] pc1Perm = {};

        public static int[] pc2Perm = {};

        /**
         * Round keys from the latest generateSubKeys call, one 48-char row per round; encryptBlock
         * reads them right after generating, so no other key may be generated between those steps.
         */
        public static char[][] subKeys = new char[16][48];

        public static String blank = "";

        /**
         * 进行加解密操作
         *
         * @param rawText 二进制原文
         * @param key 密钥
         * @param encryptFlag
         * @return
         */
        public static CipherDataBlock encryptBlock(String rawText, String key, boolean encryptFlag) throws Exception {
            // The block must be exactly 64 bit chars, and generateSubKeys requires the key to be
            // 64 as well. Input goes into secondary when encrypting and into primary when
            // decrypting, and output fills the other field, so primary always holds the cipher
            // side and secondary the plain side.
            if (rawText.length() != 64) {
                throw new Exception("BlockEncryption Error! The length of blockdata must be 64 bits.");
            }
            CipherDataBlock block = new CipherDataBlock();
            block.setKey(key);
            if (encryptFlag)
                block.setSecondary(rawText);
            else
                block.setPrimary(rawText);
            // 生成16个子密钥
            generateSubKeys(key);

            char[] text = StringUtil.padLeft(rawText, 64, '0').toCharArray();
            // IP置换
            char[] initialPermResult = new char[64];
            for (int i = 0; i < 64; i++) {
                initialPermResult[i] = text[initialPerm[i] - 1];
            }

            // 初始化L和R
            char[] L = new char[32];
            char[] R = new char[32];
            for (int i = 0; i < L.length; i++) {
                L[i] = initialPermResult[i];
            }
            for (int i = 0; i < R.length; i++) {
                R[i] = initialPermResult[i + 32];
            }

            // Each round expands R to 48 bits, XORs it with a subkey and shrinks it through the
            // S-boxes to 32 bits. It then permutes that by pPerm, XORs it into L and swaps the
            // halves.
            for (int i = 0; i < 16; i++) {
                // R的扩展置换
                char[] expandResult = new char[48];
                for (int j = 0; j < expandResult.length; j++) {
                    expandResult[j] = R[expansionPerm[j] - 1];
                }
                // 与子密钥进行异或运算
                char[] v = new char[48];
                // Round i uses subkey i when encrypting and subkey 15 - i when decrypting, so the
                // first decryption round uses the last subkey; running the rounds with the key
                // order reversed is what undoes encryption.
                for (int j = 0; j < expandResult.length; j++) {
                    if (encryptFlag)
                        v[j] = expandResult[j] == subKeys[i][j] ? '0' : '1';
                    else
                        v[j] = expandResult[j] == subKeys[15 - i][j] ? '0' : '1';
                }

                // Turns the '0'/'1' chars into 0/1 ints for the S-box index arithmetic.
                int[] sboxIndex = new int[48];
                for (int j = 0; j < sboxIndex.length; j++) {
                    sboxIndex[j] = Integer.parseInt(String.valueOf(v[j]));
                }

                // 查找Sbox
                long sBoxResult = (sBox1[sboxIndex[0] * 2 + sboxIndex[5]][sboxIndex[1] * 8 + sboxIndex[2] * 4 + sboxIndex[3] * 2 + sboxIndex[4]] << 28) +
                        (sBox2[sboxIndex[6] * 2 + sboxIndex[11]][sboxIndex[7] * 8 + sboxIndex[8] * 4 + sboxIndex[9] * 2 + sboxIndex[10]] << 24) +
                        (sBox3[sboxIndex[12] * 2 + sboxIndex[17]][sboxIndex[13] * 8 + sboxIndex[14] * 4 + sboxIndex[15] * 2 + sboxIndex[16]] << 20) +
                        (sBox4[sboxIndex[18] * 2 + sboxIndex[23]][sboxIndex[19] * 8 + sboxIndex[20] * 4 + sboxIndex[21] * 2 + sboxIndex[22]] << 16) +
                        (sBox5[sboxIndex[24] * 2 + sboxIndex[29]][sboxIndex[25] * 8 + sboxIndex[26] * 4 + sboxIndex[27] * 2 + sboxIndex[28]] << 12) +
                        (sBox6[sboxIndex[30] * 2 + sboxIndex[35]][sboxIndex[31] * 8 + sboxIndex[32] * 4 + sboxIndex[33] * 2 + sboxIndex[34]] << 8) +
                        (sBox7[sboxIndex[36] * 2 + sboxIndex[41]][sboxIndex[37] * 8 + sboxIndex[38] * 4 + sboxIndex[39] * 2 + sboxIndex[40]] << 4) +
                        sBox8[sboxIndex[42] * 2 + sboxIndex[47]][sboxIndex[43] * 8 + sboxIndex[44] * 4 + sboxIndex[45] * 2 + sboxIndex[46]];
                // Each S-box takes 6 bits: the outer two pick the row and the middle four the
                // column. Example: bits 1,0,1,1,0,1 give row 1*2+1 = 3 and column 0*8+1*4+1*2+0 =
                // 6. Box 1 lands in the top nibble (shift 28) and box 8 in the bottom one, and the
                // sum becomes a 32-char bit string with leading zeros.
                char[] sBoxResultArray = StringUtil.padLeft(Integer.toBinaryString((int) sBoxResult), 32, '0').toCharArray();
                // P流程置换
                char[] PResult = new char[32];
                for (int j = 0; j < 32; j++) {
                    PResult[j] = sBoxResultArray[pPerm[j] - 1];
                }

                // P置换结果与L进行异或运算
                char[] newR = new char[PResult.length];
                for (int j = 0; j < PResult.length; j++) {
                    newR[j] = PResult[j] == L[j] ? '0' : '1';
                }

                // The old R becomes the next L and the freshly mixed value the next R.
                L = R;
                R = newR;
            }

            // 合并L和R
            char[] RL = new char[64];
            // Putting R before L cancels the swap made at the end of round 16, which the Feistel
            // design needs before the final permutation.
            for (int j = 0; j < 32; j++) {
                RL[j] = R[j];
            }
            for (int j = 0; j < 32; j++) {
                RL[j + 32] = L[j];
            }
            char[] finalPermResult = new char[64];
            for (int j = 0; j < finalPermResult.length; j++) {
                finalPermResult[j] = RL[finalPerm[j] - 1];
            }
            StringBuilder resultString = new StringBuilder();
            for (int i = 0; i < finalPermResult.length; i++)
                resultString.append(finalPermResult[i]);
            if (encryptFlag)
                block.setPrimary(resultString.toString());
            else
                block.setSecondary(resultString.toString());
            return block;
        }

        /**
         * 将二进制字符串转换为明文字符
         *
         * @param rawText 原文(二进制)
         * @return
         */
        public static String decodeBits(String rawText) throws Exception {
            // Length must be a multiple of 6; each 6-bit group parses to 0 to 63, which fits a
            // byte and always has an entry in indexToChar. Example: "000000111111" becomes "A.",
            // and empty input gives "".
            if (rawText.length() % 6 > 0) {
                throw new Exception("Decode Error! Source binary code length error.");
            }

            StringBuilder sb = new StringBuilder();
            byte[] bytes = new byte[rawText.length() / 6];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = Byte.parseByte(rawText.substring(i * 6, (i + 1) * 6), 2);
            }
            for (int i = 0; i < bytes.length; i++) {
                if (indexToChar.containsKey((int) bytes[i])) {
                    sb.append(indexToChar.get((int) bytes[i]).toString());
                }
            }
            return sb.toString();
        }

        /**
         * 解密过程, 按三个64位分组解密
         *
         * @param ciphertext 密文
         * @param key 密钥
         * @return 原文
         * @throws Exception
         */
        public static String decrypt(String ciphertext, String key) throws Exception {
            // Expects 32 characters: 32 x 6 = 192 bits, split into three 64-bit blocks. Fewer
            // characters make substring throw, and any past the 32nd are ignored. All blocks use
            // the same key, and the joined 192 plain bits decode back to 32 characters.
            String binarysNoCVV = toBinary(ciphertext);
            // 将原文按64位分组
            String binary1 = binarysNoCVV.substring(0, 64);
            String binary2 = binarysNoCVV.substring(64, 128);
            String binary3 = binarysNoCVV.substring(128, 192);
            // 解密操作
            CipherDataBlock resultBlock1 = encryptBlock(binary1, key, false);
            CipherDataBlock resultBlock2 = encryptBlock(binary2, key, false);
            CipherDataBlock resultBlock3 = encryptBlock(binary3, key, false);
            String result = resultBlock1.getSecondary() + resultBlock2.getSecondary() + resultBlock3.getSecondary();
            return decodeBits(result);
        }

        /**
         * 将每个字符按其索引转换为6位二进制字符串
         *
         * @param ciphertext 密文
         * @return
         */
        public static String toBinary(String ciphertext) throws Exception {
            // Each character becomes its index in binary, left-padded to 6 digits, so the output
            // is six times the input's length. Example: "Ab" gives 000000 then 100101. A character
            // outside the alphabet throws.
            char[] charArray = ciphertext.toCharArray();
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < charArray.length; i++) {
                if (!charToIndex.containsKey(charArray[i])) {
                    throw new Exception("Encode Error! Parameter contains illegal character.");
                }

                result.append(StringUtil.padLeft(Integer.toString(charToIndex.get(charArray[i]), 2), 6, '0'));
            }
            return result.toString();
        }

        /**
         * 加密过程，要求明文必须28个字符
         *
         * @param plaintext 明文
         * @param key 密钥
         * @return 密文
         * @throws Exception
         */
        public static String encrypt(String plaintext, String key) throws Exception {
            // The 28 characters plus the 4-digit value from computeCvv make 32 characters, exactly
            // 192 bits, or three blocks. The cipher bits decode back to 32 characters, the shape
            // decrypt expects.
            if (plaintext.length() != 28) {
                throw new Exception("Encryption Error. The length of plaintext must be 28 charaters.");
            }

            // 合并CVV
            String cpText = plaintext + computeCvv(plaintext);
            String binary = toBinary(cpText);

            // 明文按64位分组
            String block1 = binary.substring(0, 64);
            String block2 = binary.substring(64, 128);
            String block3 = binary.substring(128, 192);

            // 开始加密
            CipherDataBlock resultBlock1 = encryptBlock(block1, key, true);
            CipherDataBlock resultBlock2 = encryptBlock(block2, key, true);
            CipherDataBlock resultBlock3 = encryptBlock(block3, key, true);
            String cyphertext = resultBlock1.getPrimary() + resultBlock2.getPrimary() + resultBlock3.getPrimary();
            return decodeBits(cyphertext);
        }

        /**
         * 生成16个子密钥
         *
         * @param key 输入的key
         * @return 16个子密钥
         * @throws Exception
         */
        public static char[][] generateSubKeys(String key) throws Exception {
            // The key must be 64 '0'/'1' chars; pc1Perm picks 56 of them, and both 28-bit halves
            // start out rotated left by one. Rounds 1, 6, 8 and 12 rotate each half one more place
            // and all other rounds two. So the first subkey uses halves rotated by 1 + 2 = 3 in
            // total and the last by 29. After each rotation the halves are joined and pc2Perm
            // keeps 48 bits.
            if (key.length() != 64) {
                throw new Exception("Generate Child Keys Error. The length of Key must be 64.");
            }

            char[] keyArray = key.toCharArray();
            char[] firstStage = new char[56];
            for (int i = 0; i < firstStage.length; i++) {
                firstStage[i] = keyArray[pc1Perm[i] - 1];
            }
            char[] c0 = new char[28];
            char[] d0 = new char[28];
            for (int i = 0; i < c0.length - 1; i++) {
                c0[i] = firstStage[i + 1];
            }
            c0[27] = firstStage[0];
            for (int i = 0; i < d0.length - 1; i++) {
                d0[i] = firstStage[i + 29];
            }
            d0[27] = firstStage[28];

            for (int i = 0; i < 16; i++) {
                if (i == 1 || i == 6 || i == 8 || i == 12) {
                    char temp = c0[0];
                    for (int j = 0; j < c0.length - 1; j++) {
                        c0[j] = c0[j + 1];
                    }
                    c0[27] = temp;
                    temp = d0[0];
                    for (int j = 0; j < d0.length - 1; j++) {
                        d0[j] = d0[j + 1];
                    }
                    d0[27] = temp;
                } else {
                    char temp1 = c0[0];
                    char temp2 = c0[1];
                    for (int j = 0; j < c0.length - 2; j++) {
                        c0[j] = c0[j + 2];
                    }
                    c0[26] = temp1;
                    c0[27] = temp2;

                    temp1 = d0[0];
                    temp2 = d0[1];
                    for (int j = 0; j < d0.length - 2; j++) {
                        d0[j] = d0[j + 2];
                    }
                    d0[26] = temp1;
                    d0[27] = temp2;
                }

                char[] subKey = new char[56];
                for (int j = 0; j < 28; j++) {
                    subKey[j] = c0[j];
                }
                for (int j = 0; j < 28; j++) {
                    subKey[j + 28] = d0[j];
                }
                char[] keyResult = new char[48];
                for (int k = 0; k < keyResult.length; k++) {
                    keyResult[k] = subKey[pc2Perm[k] - 1];
                }

                // Fills the shared static table that is also returned, so a caller holding the
                // result sees it overwritten by the next call.
                for (int l = 0; l < 48; l++) {
                    subKeys[i][l] = keyResult[l];
                }
            }
            return subKeys;
        }

        /**
         * 生成随机字符串
         *
         * @param length 字符数
         * @return
         */
        public static String randomString(int length) {
            // Each pass seeds a new Random from a fresh random UUID's hash and draws one index
            // below 64, so every character is an alphabet symbol; a length of zero or less gives
            // "".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                int randomIndex = new Random(UUID.randomUUID().hashCode()).nextInt(64);
                sb.append(String.valueOf(indexToChar.get(randomIndex)));
            }
            return sb.toString();
        }

        /**
         * 生成校验码
         *
         * @param plaintext
         * @return
         */
        public static String computeCvv(String plaintext) throws Exception {
            // Builds a 4-digit check string from a 28-character plaintext by chaining three key
            // strings from sets 1, 2 and 3. The first is picked by the index of the plaintext's
            // last three characters, each later one by the index of the previous key's last three.
            // Their 6-bit forms are combined by XOR and then XORed with the plaintext's bits. The
            // decoded result supplies the characters at positions 0, 9, 18 and 27.
            if (plaintext.length() != 28) {
                throw new Exception("GetCVV Error. The length of plaintext must be 28 charaters.");
            }
            int[] cvv = new int[4];
            getKeyIndex(plaintext);
            String[] keys = new String[3];

            for (int i = 0; i < keys.length; i++) {
                int keyIndex = getKeyIndex(i == 0 ? plaintext : keys[i - 1]);
                keys[i] = getKeyChar(i + 1, keyIndex);
            }
            String tmpBinaryKeys1 = toBinary(keys[0]);
            String binaryKeys1 = toBinary(keys[1]);
            String binaryKeys2 = toBinary(keys[2]);
            char[] cArrayKeys1 = tmpBinaryKeys1.toCharArray();
            char[] cArrayKeys3 = binaryKeys1.toCharArray();
            char[] cArrayKeys4 = binaryKeys2.toCharArray();

            char[] result = new char[cArrayKeys1.length];
            for (int i = 0; i < keys[0].length(); i++) {
                result[i] = cArrayKeys1[i] == cArrayKeys3[i] ? '0' : '1';
            }

            for (int i = 0; i < result.length; i++) {
                result[i] = result[i] == cArrayKeys4[i] ? '0' : '1';
            }

            String binaryBankNumber = toBinary(plaintext);
            char[] cArrayBankNumber = binaryBankNumber.toCharArray();
            char[] cvvResult = new char[result.length];
            for (int i = 0; i < result.length; i++) {
                cvvResult[i] = cArrayBankNumber[i] == result[i] ? '0' : '1';
            }

            String originalCVV = decodeBits(new String(cvvResult));
            char[] charArray = originalCVV.toCharArray();

            for (int i = 0; i < 4; i++) {
                // Integer.valueOf gets the char widened to its code value, so each digit is that
                // code mod 10: 'A' (65) gives 5 and '0' (48) gives 8. The output is four decimal
                // digits, all in the alphabet, so encrypt can append them and still call toBinary.
                cvv[i] = Integer.valueOf(charArray[9 * i]) % 10;
            }
            String sCvv = "";
            for (int i = 0; i < cvv.length; i++) {
                sCvv += String.valueOf(cvv[i]);
            }
            return sCvv;
        }

        /**
         * 获取密钥
         *
         * @param setNum
         * @param index
         * @return
         */
        public static String getKeyChar(int setNum, int index) {
            // The lists load on first use or whenever any is empty, and loadKeyLists reads KeyRes,
            // so those strings must be set first. setNum 0 to 3 selects lists one to four and any
            // other number returns "". An index outside the chosen list throws
            // IndexOutOfBoundsException.
            if (keyChars1.size() == 0 || keyChars2.size() == 0 || keyChars3.size() == 0 || keyChars4.size() == 0) {
                loadKeyLists();
            }
            String result = "";
            switch (setNum) {
                case 0:
                    result = keyChars1.get(index);
                    break;
                case 1:
                    result = keyChars2.get(index);
                    break;
                case 2:
                    result = keyChars3.get(index);
                    break;
                case 3:
                    result = keyChars4.get(index);
                    break;
                default:
                    break;
            }
            return result;
        }

        /**
         * 获取键索引
         *
         * @param plaintext
         * @return
         */
        public static int getKeyIndex(String plaintext) throws Exception {
            // Reads the last three characters, 18 bits, as one binary number from 0 to 262143 and
            // keeps it mod 10000, giving 0 to 9999, which fits four decimal digits. Example: "AAB"
            // gives 1 and "..." gives 262143 % 10000 = 2143.
            if (plaintext.length() < 3) {
                throw new Exception("GetKeyIndex Error. The length of kye must be more than 3 charaters.");
            }
            String str = plaintext.substring(plaintext.length() - 3, plaintext.length());
            String binaryIndex = toBinary(str);
            return Integer.valueOf(binaryIndex, 2) % 10000;
        }

        /**
         * 获取键值
         */
        public static void loadKeyLists() {
            // Splits each KeyRes string on the empty regex; Arrays.asList wraps each array in a
            // fixed-size list, so nothing can be added to or removed from these lists afterwards.
            keyChars1 = Arrays.asList(KeyRes.primaryKey.split(""));
            keyChars2 = Arrays.asList(KeyRes.secondaryKey.split(""));
            keyChars3 = Arrays.asList(KeyRes.tertiaryKey.split(""));
            keyChars4 = Arrays.asList(KeyRes.quaternaryKey.split(""));
        }

        /**
         * 生成64位随机二进制字符串
         *
         * @return
         */
        public static String randomBits() {
            // Produces 64 random '0'/'1' chars, the key shape generateSubKeys requires.
            Random random = new Random();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 64; i++) {
                sb.append(random.nextInt(2));
            }
            return sb.toString();
        }

        /**
         * 通过default密钥进行解码
         *
         * @return
         */
        public static String decodeWithKey(String originalCipherText) throws Exception {
            // Reverses transientEncrypt. The last four characters are a decimal index into key set
            // 0, and the chosen key string is cut to the body's length. XOR with that same key
            // gives back the plaintext; a 32-character input has a 28-character body of 168 bits.
            // A non-digit suffix throws NumberFormatException, and fewer than four characters make
            // substring throw.
            int leng = originalCipherText.length();
            String main = originalCipherText.substring(0, leng - 4);
            int stringLeng = main.length() * 6;
            String tmpKeys = getKeyChar(0, Integer.valueOf(originalCipherText.substring(leng - 4, leng)));
            tmpKeys = tmpKeys.substring(0, leng - 4);
            String binaryMain = toBinary(main);
            String binaryKeys = toBinary(tmpKeys);

            char[] charMain = binaryMain.toCharArray();
            char[] charKeys = binaryKeys.toCharArray();
            char[] ascii = new char[stringLeng];
            for (int i = 0; i < stringLeng; i++) {
                ascii[i] = charMain[i] == charKeys[i] ? '0' : '1';
            }
            return decodeBits(new String(ascii));
        }

        /**
         * 通过default密钥进行加密
         *
         * @param plaintext 明文
         * @return
         * @throws Exception
         */
        public static String transientEncrypt(String plaintext) throws Exception {
            // XORs the 28 characters with the start of a key string from set 0. That string is
            // chosen by getKeyIndex on the plaintext's own last three characters. The index is
            // appended padded to four digits, e.g. 42 as "0042", giving 32 characters; that suffix
            // lets decodeWithKey find the same key without the plaintext. The key string needs at
            // least 28 characters, or substring throws.
            if (plaintext.length() != 28) {
                throw new Exception("TransientEncryption Error. The length of plaintext must be 28.");
            }

            int strLeng = plaintext.length() * 6;

            int keyIndex = getKeyIndex(plaintext);

            String tmpKeys = getKeyChar(0, keyIndex);
            tmpKeys = tmpKeys.substring(0, plaintext.length());
            String binaryText = toBinary(plaintext);
            String binaryKeys = toBinary(tmpKeys);

            char[] charPlain = binaryText.toCharArray();
            char[] charKeys = binaryKeys.toCharArray();
            char[] ascii = new char[strLeng];
            for (int i = 0; i < strLeng; i++) {
                ascii[i] = charPlain[i] == charKeys[i] ? '0' : '1';
            }

            return decodeBits(new String(ascii)) + StringUtil.padLeft(String.valueOf(keyIndex), 4, '0');
        }
    }

    /**
     * Holds one block's cipher side (primary), plain side (secondary) and key; encryptBlock fills
     * it and encrypt or decrypt reads the side it needs.
     */
    public static class CipherDataBlock {
        public String primary;
        public String secondary;
        public String key;

        public String getPrimary() {
            return primary;
        }

        public String getKey() {
            return key;
        }

        public String getSecondary() {
            return secondary;
        }

        public void setPrimary(String primary) {
            this.primary = primary;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setSecondary(String secondary) {
            this.secondary = secondary;
        }
    }
}
