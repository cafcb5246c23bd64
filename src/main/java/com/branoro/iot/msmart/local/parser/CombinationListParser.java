/*
 * Decodes a device reply that lists combined sub-devices into MSCombinationInfo records. parse
 * delegates to parseCombinations, which walks the payload, appends one record per entry to the
 * public combinations list, and returns this parser so getCombinations can read the list. The list
 * is created once per instance, so each further parse on the same object adds to the records
 * already there.
 */
package com.branoro.iot.msmart.local.parser;

import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSCombinationInfo;

import java.util.ArrayList;
import java.util.List;

public class CombinationListParser extends ResultParser2 {
    public List<MSCombinationInfo> combinations = new ArrayList<>();

    public CombinationListParser() {
    }

    /**
     * The first byte is the record count, read as a signed byte, so values above 127 yield no
     * records. Records start at offset 5, and bytes 1 to 4 are never read. If a tag header or body
     * would run past the payload, parsing stops and keeps only the completed records; the record
     * in progress is dropped.
     */
    private CombinationListParser parseCombinations(WifiDatagram response) {
        SdkLogger.logDebug("The data is :"+ByteUtils.toHexString(response.getPayload()));
        byte[] payload = response.getPayload();
        if (payload != null && payload.length > 0 && payload[0] > 0) {
            int index = 5;
            for (int j = 0; j < payload[0]; j++) {
                MSCombinationInfo ms = new MSCombinationInfo();
                // Each record reads up to two tags; a tag other than 0xA9 or 0xAA is skipped
                // using its length byte.
                for (int i = 0; i < 2; i++) {
                    if (index + 1 >= payload.length) {
                        return this;
                    }
                    byte type = payload[index];
                    if (type == (byte) 0xA9 || type == (byte)0xAA) {
                        int length = payload[index + 1] & 0xFF;
                        if (index + 2 + length > payload.length
                                || (type == (byte) 0xAA && length < 2)) {
                            return this;
                        }
                        byte[] tlvBody = new byte[length];
                        index += 2;
                        System.arraycopy(payload, index, tlvBody, 0, tlvBody.length);
                        index += length;
                        switch (type) {
                            case (byte) 0xA9:
                                String sn = bytesToString(tlvBody);
                                ms.setSn(sn);
                                break;
                            case (byte) 0xAA:
                                int subType = tlvBody[0] & 0xff;
                                // The two body bytes form a little-endian value stored as decimal
                                // text: body {0x34, 0x12} gives 0x1234, saved as "4660".
                                subType |= ((int) tlvBody[1] << 8) & 0xff00;
                                ms.setSubType(String.valueOf(subType));
                                break;
                        }
                    } else {
                        // The skipped length is not bounds-checked here; the check at the start of
                        // the next tag stops parsing if the new index is past the end.
                        index += 2 + (payload[index + 1] & 0xFF);
                    }
                }
                combinations.add(ms);
            }
        }
        return this;
    }

    @Override
    public final ResultParser2 parse(WifiDatagram data) {
        return parseCombinations(data);
    }

    public final List<MSCombinationInfo> getCombinations() {
        return combinations;
    }

    /**
     * Each byte becomes one char by a plain cast with no charset, so ASCII bytes map directly:
     * {0x41, 0x42} gives "AB".
     */
    public static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");//定义可变字符串，最终结果就是输出结果
        for (byte b : bytes) {
            sb.append(Character.toString((char) b));//将转型后数字加入字符串中
        }
        return sb.toString();  //返回字符串
    }
}
