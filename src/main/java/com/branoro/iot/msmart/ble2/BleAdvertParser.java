/*
 * Parses the raw advertising record from a BLE scan into an MSBleScanInfo. parseScanInfo takes the
 * device name from the record (readDeviceName) or from the BluetoothDevice and accepts the device
 * only when the lowercased name matches MSInterface.getMsNameMatch(). It then walks the record's
 * length-prefixed structures, looking for a manufacturer-specific one whose bytes 1 and 2 are
 * MAGIC_BYTE and PROTOCOL_BYTE. Byte 3 of that structure picks the layout: 0 goes to
 * parseDeviceInfo, which reads that structure alone, 1 or 2 go to parseExtendedInfo, and 3 goes to
 * parseCompactInfo. The last two re-scan the whole record and expect a header structure followed
 * by a flags structure. Each parser fills the info object it is given and hands it back, except
 * that parseCompactInfo returns null when its first manufacturer structure lacks the marker bytes.
 */
package com.branoro.iot.msmart.ble2;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.model.MSBleScanInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class BleAdvertParser {

    /**
     * Tag passed to SdkLogger when the device type cannot be taken from the name.
     */
    public static String TAG = "BleAnalyticalUtil";

    /**
     * Byte 1 of a manufacturer-specific structure (the byte after type 0xff) must equal this
     * before any of the parsers reads it.
     */
    public static final byte MAGIC_BYTE = (byte) 0xa8;
    /**
     * Must appear at byte 2 of the same structure, right after MAGIC_BYTE.
     */
    public static final byte PROTOCOL_BYTE = (byte) 0x06;

    /**
     * Starts from a fresh MSBleScanInfo. When the name is missing or does not match, or the record
     * is null or empty, that object is returned with no field set here. A matching device gets its
     * basic fields and isMSDevice false before any manufacturer data is examined, so only a
     * recognised structure marks it as an MS device.
     */
    public static MSBleScanInfo parseScanInfo(BluetoothDevice device, int rssi, byte[] scanRecord) {
        MSBleScanInfo info = new MSBleScanInfo();

        // The advertised local name wins; the cached name of the BluetoothDevice is only a
        // fallback when the record carries none.
        String scanInfo = BleAdvertParser.readDeviceName(scanRecord);
        if (TextUtils.isEmpty(scanInfo)) {
            scanInfo = device.getName();
        }

        if (!TextUtils.isEmpty(scanInfo)) {
            String mesh = scanInfo.toLowerCase();
            // String.matches must match the whole lowercased name against the regular expression
            // from MSInterface, not just a part of it.
            if (mesh.matches(MSInterface.getMsNameMatch())) {
                if (null != scanRecord && scanRecord.length > 0) {

                    info.setDevice(device);
                    info.setRssi(rssi);
                    info.setName(scanInfo);
                    info.setMac(device.getAddress());
                    info.setScanRecords(scanRecord);
                    // Reset to false here; only a parser that finds the marker bytes sets it to
                    // true.
                    info.setMSDevice(false);
                    int i = 0;
                    int recordLength = scanRecord.length;
                    // The loop does not stop after a parser runs, so every later marked structure
                    // is dispatched again according to its own byte 3.
                    while (recordLength > i) {
                        // each AD structure: one length byte, then that many bytes
                        int length = scanRecord[i] & 0xff;

                        // index of the structure's last byte
                        int maxIndex = length + i;
                        // The structure must end inside the record; e.g. with 31 bytes, i = 27 and
                        // length 4 give maxIndex 31, which is out of range, so the walk stops at
                        // the break below.
                        if (recordLength > maxIndex) {
                            byte[] content = new byte[length];

                            // Copies the type byte and data but skips the length byte, so
                            // content[0] is the AD type.
                            System.arraycopy(scanRecord, i + 1, content, 0, length);
                            // The next structure starts just past this one's last byte; a length
                            // byte of 0 moves i by one and yields an empty content that is
                            // ignored.
                            i = maxIndex + 1;

                            if (length > 0) {
                                // 0xff is the manufacturer-specific data type from the Bluetooth
                                // GAP assigned numbers.
                                if (content[0] == (byte)0xff) {
                                    // Requiring more than 4 bytes makes content[3] and content[4]
                                    // readable before byte 3 selects the layout.
                                    if (length > 4 && content[1] == MAGIC_BYTE && content[2] == PROTOCOL_BYTE
                                            && mesh.matches(MSInterface.getMsNameMatch())) {
                                        // Comprehensive information：0x0000
                                        if ((content[3] & 0xff) <= 0) {
                                            // Build device scan bluetooth advertising information
                                            info = parseDeviceInfo(device, scanInfo, content, info);

                                            // Advance: 0x0001, 0x0002
                                        } else if ((content[3] & 0xff) == 2 || (content[3] & 0xff) == 1) {
                                            // Build Extended Scan Information
                                            info = parseExtendedInfo(scanInfo, scanRecord, info);

                                            // Short: 0x0003
                                        } else if ((content[3] & 0xff) == 3) {
                                            // Build Simplified Scan Information
                                            info = parseCompactInfo(scanInfo, scanRecord, info);
                                        }
                                    }

                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        // Null if parseCompactInfo rejected the record.
        return info;
    }

    // 0x0000
    public static MSBleScanInfo parseDeviceInfo(BluetoothDevice device, String scanInfo, byte[] content, MSBleScanInfo info) {

        // content is the manufacturer structure including its 0xff type byte; at least five bytes
        // are needed for the flag byte at index 4, otherwise info is returned unchanged.
        if (content.length >= 5) {
            int bleConfiged = 0;
            int wifiConfiged = 0;
            int wifiConfigable = 0;
            boolean isSupportMDC = false;

            // Bits 0 to 3 of content[4] give the BLE-configured, Wi-Fi-configured,
            // Wi-Fi-configurable and transport-support flags.
            bleConfiged = TransportResult.getBit(content[4], 0);
            wifiConfiged = TransportResult.getBit(content[4], 1);
            wifiConfigable = TransportResult.getBit(content[4], 2);
            isSupportMDC = TransportResult.isBitSet(content[4], 3);

            try {
                // The device type is the second underscore-separated part of the name; a name
                // without an underscore makes split[1] throw, which is logged and leaves the type
                // unset.
                String[] split = scanInfo.split("_");
                info.setDeviceType(split[1]);
            } catch (Exception e) {
                e.printStackTrace();
                SdkLogger.logError(TAG, "扫描到的设备类型不对");
            }
            // 子类型
            if (content.length >= 7) {
                byte[] bytes = new byte[2];
                System.arraycopy(content, 5, bytes, 0, bytes.length);
                // Little-endian unsigned 16-bit value: bytes 0x34, 0x12 give 0x34 | 0x1200 =
                // 0x1234, stored as the decimal string "4660".
                info.setDeviceSubType(String.valueOf(bytes[0] & 0xff | bytes[1] << 8 & 0xff00));
            }
            // content[3] is the layout byte, which is 0 on this path.
            info.setProVersion(content[3]);
            info.setDeviceBletype(bleConfiged);
            info.setCanBleTranport(isSupportMDC);
            info.setWifiConfigable(wifiConfigable);
            info.setWifiConfiged(wifiConfiged);
            // Overwrites the mac and name set in parseScanInfo; the name is now lowercased.
            info.setMac(device.getAddress());
            info.setName(scanInfo.toLowerCase());
            if (content.length >= 7) {
                // The serial fragment is bytes 7 to 14; Arrays.copyOfRange pads with zero bytes
                // when the structure is shorter than 15, and the String uses the platform default
                // charset.
                info.setSn8(new String(Arrays.copyOfRange(content, 7, 15)));
            }
            info.setMSDevice(true);
        }

        return info;
    }

    // 0x0001、0x0002
    public static MSBleScanInfo parseExtendedInfo(String name, byte[] scanRecords, MSBleScanInfo o) {
        // Re-reads the whole advertising record rather than the one structure that triggered it.
        // The first 0xff structure must carry the marker and holds the identity fields; the next
        // marked 0xff structure holds the capability flags. Any exception abandons the parse and
        // returns o, which is the same object as info and may already be partly updated.
        try {
            // Stays true until the header structure has been read; it decides which layout the
            // next 0xff structure is read as.
            boolean isFirst = true;
            MSBleScanInfo info = o;
            int i = 0;
            int recordLength = scanRecords.length;
            while (recordLength > i) {
                // Kept as a signed byte here, unlike the masked int in parseScanInfo.
                byte length = scanRecords[i];
                int maxIndex = length + i;
                if (recordLength > maxIndex) {
                    byte[] content = new byte[length];
                    System.arraycopy(scanRecords, i + 1, content, 0, length);
                    i = maxIndex + 1;
                    if (length > 0) {
                        if (content[0]== (byte)0xff) {
                            if(isFirst) {
                                // Header layout: byte 3 is the protocol version, bytes 4-11 an
                                // 8-byte serial fragment, bytes 12-13 a two-character device type
                                // and bytes 14-17 the last four serial characters.
                                if (content[1] == MAGIC_BYTE && content[2] == PROTOCOL_BYTE) {
                                    info.setProVersion(content[3] & 0xff);

                                    info.setSn8(new String(Arrays.copyOfRange(content, 4, 12)));

                                    info.setDeviceType(new String(Arrays.copyOfRange(content, 12, 14)));

                                    info.setLastFourForSn(new String(Arrays.copyOfRange(content, 14, 18)));

                                    // Composed name; e.g. advertised name "net_ac", type "AC" and
                                    // suffix "1A2B" give "net_ac_ac_1a2b".
                                    info.setName((name + "_" + info.getDeviceType() + "_" + info.getLastFourForSn()).toLowerCase());

                                    isFirst = false;
                                }else{
                                    // A first 0xff structure without the marker ends the parse and
                                    // returns info as it stands.
                                    return info;
                                }
                            } else {
                                // Flags structure: bytes 4 and 5 are bit fields, byte 6 is an
                                // unsigned RSSI value, bytes 7-12 are the Wi-Fi MAC, and bytes 13
                                // and 14 are optional.
                                if (!isFirst && content[1] == MAGIC_BYTE && content[2] == PROTOCOL_BYTE) {
                                    int bleConfiged = 0;
                                    int wifiConfiged = 0;
                                    int bleConfigable = 0;
                                    int wifiConfigable = 0;
                                    boolean isSupportBindDev = false;
                                    boolean isSupportMDC = false;
                                    boolean isHasBleOat = false;
                                    boolean isSupportMesh;
                                    boolean isNetworkMesh;
                                    boolean isSupportDeviceParam;
                                    boolean isSupportScheduling;
                                    boolean isOpenWWindow;
                                    boolean isBleController;
                                    boolean isUpdateRouter;
                                    boolean isExpandFeature;
                                    int proRssi;

                                    // The value from bit 2 is stored with setBleConfiged; the same
                                    // variable is then reused for bit 3, which goes to
                                    // setBleConfigable.
                                    bleConfiged = TransportResult.getBit(content[4], 0);
                                    wifiConfiged = TransportResult.getBit(content[4], 1);
                                    bleConfigable = TransportResult.getBit(content[4], 2);

                                    info.setDeviceBletype(bleConfiged);
                                    info.setWifiConfiged(wifiConfiged);
                                    info.setBleConfiged(bleConfigable);

                                    bleConfigable = TransportResult.getBit(content[4], 3);
                                    wifiConfigable = TransportResult.getBit(content[4], 4);
                                    isSupportBindDev = TransportResult.isBitSet(content[4], 5);
                                    isSupportMDC = TransportResult.isBitSet(content[4], 6);
                                    isHasBleOat = TransportResult.isBitSet(content[4], 7);

                                    info.setWifiConfigable(wifiConfigable);
                                    info.setCanBindByDev(isSupportBindDev);
                                    info.setBleConfigable(bleConfigable);
                                    info.setCanBleTranport(isSupportMDC);
                                    info.setCanBleOta(isHasBleOat);

                                    isSupportMesh = TransportResult.isBitSet(content[5], 0);
                                    isNetworkMesh = TransportResult.isBitSet(content[5], 1);
                                    isSupportDeviceParam = TransportResult.isBitSet(content[5], 2);
                                    isSupportScheduling = TransportResult.isBitSet(content[5], 3);
                                    isOpenWWindow = TransportResult.isBitSet(content[5], 4);
                                    isBleController = TransportResult.isBitSet(content[5], 5);
                                    isUpdateRouter = TransportResult.isBitSet(content[5], 6);
                                    isExpandFeature = TransportResult.isBitSet(content[5], 7);
                                    // Masked to 0..255, so 0xC4 becomes 196 rather than -60.
                                    proRssi = content[6] & 0xff;

                                    info.setSupportMesh(isSupportMesh);
                                    info.setMeshConfiged(isNetworkMesh);
                                    info.setFunctionSetEnable(isSupportDeviceParam);
                                    info.setRegionEnable(isSupportScheduling);
                                    info.setBleController(isOpenWWindow);
                                    info.setBleConfigLight(isBleController);
                                    info.setUpdateRouter(isUpdateRouter);
                                    info.setExpandFeature(isExpandFeature);
                                    info.setProRssi(proRssi);
                                    // The bytes are reversed before hex conversion, so the last of
                                    // bytes 7-12 becomes the first octet of the formatted address.
                                    byte[] wifiMacByte = Arrays.copyOfRange(content, 7, 13);
                                    wifiMacByte = TransportResult.reverseBytes(wifiMacByte);
                                    String mac = ByteUtils.toHexString(wifiMacByte);
                                    mac = formatMac(mac);
                                    info.setWifiMac(mac);
                                    // Optional trailing bytes are read only when the structure is
                                    // long enough: index 13 needs a length of at least 14, and
                                    // index 14 at least 15.
                                    if (length > 13) {
                                        byte error = content[13];
                                        info.setConfigErrorCode(error);
                                    }
                                    if (length > 14) {
                                        boolean isWiredNetWork = TransportResult.isBitSet(content[14], 0);
                                        boolean wiredNetWorkEnable = TransportResult.isBitSet(content[14], 1);
                                        boolean supportSpecial = TransportResult.isBitSet(content[14], 2);
                                        boolean supportBeacon = TransportResult.isBitSet(content[14], 3);
                                        boolean supportMesh = TransportResult.isBitSet(content[14], 4);
                                        boolean supportAi = TransportResult.isBitSet(content[14], 5);
                                        info.setWiredConfigurable(isWiredNetWork);
                                        info.setWiredStatus(wiredNetWorkEnable);
                                        info.setSupportSpecial(supportSpecial);
                                        info.setSupportBeacon(supportBeacon);
                                        info.setSupportMesh3(supportMesh);
                                        info.setSupportAiError(supportAi);
                                    }
                                    // Marks the device as recognised only once the flags structure
                                    // has been read.
                                    info.setMSDevice(true);
                                    // For after-sales devices the advertised name replaces the
                                    // composed one set from the header.
                                    if (info.isAfterSales()) {
                                        info.setName(name);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    break;
                }
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return o;
        }
    }

    // 0x0003
    public static MSBleScanInfo parseCompactInfo(String name, byte[] scanRecords, MSBleScanInfo o) {
        // Runs the same two-structure walk as parseExtendedInfo over the whole record, but reads
        // the flags in the compact layout and sets several capabilities to fixed constants. Unlike
        // the extended parser, a first 0xff structure without the marker returns null; exceptions
        // still return o.
        try {
            boolean isFirst = true;
            MSBleScanInfo info = o;
            int i = 0;
            int recordLength = scanRecords.length;
            while (recordLength > i) {
                byte length = scanRecords[i];
                int maxIndex = length + i;
                if (recordLength > maxIndex) {
                    byte[] content = new byte[length];
                    System.arraycopy(scanRecords, i + 1, content, 0, length);
                    i = maxIndex + 1;

                    if (length > 0) {
                        // 标志位
                        if (content[0]== (byte)0xff) {
                            if(isFirst) {
                                if (content[1] == MAGIC_BYTE && content[2] == PROTOCOL_BYTE) {
                                    info.setProVersion(content[3] & 0xff);

                                    info.setSn8(new String(Arrays.copyOfRange(content, 4, 12)));

                                    info.setDeviceType(new String(Arrays.copyOfRange(content, 12, 14)));

                                    info.setLastFourForSn(new String(Arrays.copyOfRange(content, 14, 18)));

                                    info.setName((name + "_" + info.getDeviceType() + "_" + info.getLastFourForSn()).toLowerCase());

                                    isFirst = false;
                                }else{
                                    // parseScanInfo stores this null as its result.
                                    return null;
                                }
                            } else {
                                if (!isFirst && content[1] == MAGIC_BYTE && content[2] == PROTOCOL_BYTE) {
                                    int bleConfiged = 0, wifiConfiged = 0, wifiConfigable = 0, bleConfigable = 0;
                                    boolean isSupportMDC = false, isSupportScheduling = false, isBleController,
                                            isWiredNetWork, wiredNetWorkEnable;
                                    byte error = -1;
                                    int proRssi = -50;


                                    // Byte 4 bits 0-2 are read as in the extended layout. After
                                    // that, bit 3 feeds both the BLE- and Wi-Fi-configurable
                                    // values, bit 4 the update-router flag, and bits 6 and 7 the
                                    // wired-configurable and wired-status flags.
                                    bleConfiged = TransportResult.getBit(content[4], 0);
                                    wifiConfiged = TransportResult.getBit(content[4], 1);
                                    bleConfigable = TransportResult.getBit(content[4], 2);

                                    info.setDeviceBletype(bleConfiged);
                                    info.setWifiConfiged(wifiConfiged);
                                    info.setBleConfiged(bleConfigable);

                                    bleConfigable = TransportResult.getBit(content[4], 3);
                                    wifiConfigable = TransportResult.getBit(content[4], 3);
                                    isSupportScheduling = TransportResult.isBitSet(content[4], 4);
                                    isWiredNetWork = TransportResult.isBitSet(content[4], 6);
                                    wiredNetWorkEnable = TransportResult.isBitSet(content[4], 7);
                                    // Support after-sales
                                    boolean afterSales = TransportResult.isBitSet(content[5], 1);

                                    // From byte 5, bit 0 goes to setSupportSpecial, bit 1 to
                                    // setAfterSales and bit 4 to setBleController; the other
                                    // capability setters get constants.
                                    info.setAfterSales(afterSales);
                                    info.setWifiConfigable(wifiConfigable);
                                    info.setCanBindByDev(false);
                                    info.setBleConfigable(bleConfigable);
                                    info.setCanBleTranport(true);
                                    info.setCanBleOta(false);
                                    info.setSupportMesh(false);
                                    info.setMeshConfiged(false);
                                    info.setFunctionSetEnable(true);
                                    info.setRegionEnable(true);
                                    isBleController = TransportResult.isBitSet(content[5], 4);
                                    info.setBleController(isBleController);
                                    info.setBleConfigLight(false);
                                    info.setUpdateRouter(isSupportScheduling);
                                    info.setExpandFeature(true);
                                    info.setWiredConfigurable(isWiredNetWork);
                                    info.setWiredStatus(wiredNetWorkEnable);
                                    isSupportMDC = TransportResult.isBitSet(content[5], 0);
                                    info.setSupportSpecial(isSupportMDC);
                                    // Reads the same unsigned RSSI, reversed Wi-Fi MAC and
                                    // optional error byte at index 13 as the extended layout; no
                                    // byte 14 is read.
                                    proRssi = content[6] & 0xff;
                                    info.setProRssi(proRssi);
                                    byte[] macByte = Arrays.copyOfRange(content, 7, 13);
                                    macByte = TransportResult.reverseBytes(macByte);
                                    String mac = ByteUtils.toHexString(macByte);
                                    mac = formatMac(mac);
                                    info.setWifiMac(mac);
                                    if (length > 13) {
                                        error = content[13];
                                        info.setConfigErrorCode(error);
                                    }
                                    info.setMSDevice(true);
                                }
                            }
                        }
                    }
                } else {
                    break;
                }
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return o;
        }
    }

    /**
     * Inserts a colon after every two characters except the final pair: "a1b2c3d4e5f6" becomes
     * "a1:b2:c3:d4:e5:f6". A string that already contains a colon is returned unchanged.
     */
    public static String formatMac(String mac) {
        if (mac.contains(":")) {
            return mac;
        }
        mac = mac.replaceAll(".{2}(?!$)", "$0:");
        return mac;
    }


    /**
     * Reads the device name from gap data.
     */
    public static String readDeviceName(byte[] bytes) {
        // Returns null for null input, for a record with no name structure, and after any parse
        // exception.
        if (bytes == null) {
            return null;
        }

        try {
            // Little-endian order affects only the skipped multi-byte reads; the returned name is
            // built from raw bytes.
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            // Stops when two or fewer bytes remain, so a structure is read only if a length byte,
            // a type byte and at least one more byte are left.
            while (buffer.remaining() > 2) {
                int length = buffer.get();
                // A zero length byte marks the end of the significant data.
                if (length == 0) {
                    break;
                }

                byte type = buffer.get();
                // The length counts the type byte, so one is subtracted to get the data size.
                length -= 1;
                byte len = (byte) length;

                switch (type) {
                    // Types 8 and 9 are the shortened and complete local name; the name is decoded
                    // with the platform default charset and trimmed.
                    case 9:
                    case 8:
                        byte[] nameBytes = new byte[len];
                        buffer.get(nameBytes, 0, len);
                        String name = new String(nameBytes).trim();
                        return name;

                    // The following cases consume data in the units of their GAP type (flags, and
                    // 16-, 32- and 128-bit UUID lists), with len tracking how much is still
                    // unread.
                    case 2:
                    case 3:
                    case 20:
                        // uint16-uint16
                        while (len >= 2) {
                            buffer.getShort();
                            len -= 2;
                        }
                        break;

                    // Type 0xff, manufacturer data: only its two-byte company identifier is read.
                    case -1:
                        // one uint16, the rest is skipped below
                        buffer.getShort();
                        len -= 2;
                        break;

                    case 4:
                    case 5:
                        // uint32-uint32
                        while (len >= 4) {
                            buffer.getInt();
                            len -= 4;
                        }
                        break;

                    case 6:
                    case 7:
                    case 21:
                        // uint128-bit uuid 16-byte unsigned binary format (LSB is first byte) /
                        // network byte order (MSB is first byte)
                        while (len >= 16) {
                            // huge... just skip
                            buffer.getLong();
                            buffer.getLong();
                            len -= 16;
                        }
                        break;

                    case 1:
                        buffer.get();
                        len -= 1;
                        break;

                    default:
                        break;
                }
                // Unread data is skipped so the next pass starts on a length byte; e.g. length 5
                // with type 0xff leaves len 4, getShort takes 2, and the position jumps the other
                // 2.
                if (len > 0) {
                    ((Buffer) buffer).position(buffer.position() + len);
                }
            }

        } catch (Exception e) {
            // A buffer underflow or a bad position ends here, and the method returns null.
            e.printStackTrace();
        }

        return null;
    }
}
