/*
 * Decodes Bluetooth LE advertisement bytes into MSBleScanInfo objects and delivers them to a scan
 * callback, filtered by the scanner's module type. onScanResult hands each raw record to a private
 * worker thread. There handleScanResult derives a name, reuses or creates a cached MSBleScanInfo
 * keyed by MAC and identical record bytes, then walks the length-prefixed advertising structures
 * to find a manufacturer-data structure carrying MS_MARK and MS_TYPE_CODE. The version byte in
 * that structure chooses parseBasicInfo, parseExtendedRecord or parseSecondaryRecord, and the
 * result is posted to the main thread. The static cache scanInfos is shared by every instance and
 * locked on itself; start clears it and stop shuts the worker thread down.
 */
package com.branoro.iot.msmart.ble2;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.iot.msmart.MSBLEModuleType;
import com.branoro.iot.msmart.MSBleScanCallback;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.model.MSBleScanInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Each instance owns one worker thread from construction until stop; moduleType, inherited from
 * BleScanner, decides which parsed devices reach the callback.
 */
public final class BleScanner2 extends BleScanner {
    /**
     * Expected value of the byte right after the 0xFF type byte in a manufacturer-data structure;
     * every parser requires it together with MS_TYPE_CODE before reading any field.
     */
    public static final byte MS_MARK = -88;
    /**
     * Expected value of the second byte after the 0xFF type; a structure matching both marks
     * carries at index 3 the version byte that selects the parser.
     */
    public static final byte MS_TYPE_CODE = 6;
    //扫描结果缓存
    public static Set<MSBleScanInfo> scanInfos = new HashSet<>();
    /**
     * workHandler runs all parsing serially on the MSScanner thread and mainHandler delivers
     * callbacks on the main thread; stop sets both to null, after which new scan results and
     * notifications are dropped.
     */
    public Handler workHandler;
    public Handler mainHandler;

    /**
     * Uses MSBLEModuleType.ALL, which reports every named device, including ones without a
     * matching manufacturer structure.
     */
    public BleScanner2() {
        this(MSBLEModuleType.ALL);
    }

    public BleScanner2(MSBLEModuleType moduleType) {
        this.moduleType = moduleType;
        // Each instance starts its own thread, which stays alive until stop quits its looper.
        HandlerThread handlerThread = new HandlerThread("MSScanner");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    //获取设备基本信息，获取类型，协议，是否能配网等信息
    private MSBleScanInfo parseBasicInfo(BluetoothDevice device, String deviceName, byte[] bytes, MSBleScanInfo msBleScanInfo) {
        // bytes is a single manufacturer structure starting with its 0xFF type byte, so index 3 is
        // the version and index 4 the flag byte; handleScanResult calls this only when the
        // structure is longer than 4 bytes.
        if (bytes.length >= 5) {
            // Bits 0 to 3 of the flag byte are read through TransportResult; bit 0 becomes the
            // Bluetooth type that handleScanResult later compares with 0 and 1 for the module
            // filter.
            byte transinfo = bytes[4];
            //设备蓝牙类型 低一bit
            int deviceBletype = TransportResult.getBit(transinfo, 0);
            //设备是否已经配网 低二bit
            int isWifiConfiged = TransportResult.getBit(transinfo, 1);
            //是否能被配网 低三比特
            int wifiConfigable = TransportResult.getBit(transinfo, 2);
            //是否朝外透传模块 低四bit
            boolean canBleTranport = TransportResult.isBitSet(transinfo, 3);


            // The device type is the second underscore-separated part of the name, e.g.
            // "dev_ac_1a2b" gives "ac"; a name without an underscore throws
            // ArrayIndexOutOfBoundsException, which is logged and leaves the type unchanged.
            try {
                //按下划线分割广播名称
                String nameValue = deviceName.split("_")[1];
                //第二段是设备类型
                msBleScanInfo.setDeviceType(nameValue);
            } catch (Exception e) {
                e.printStackTrace();
                SdkLogger.logError(tag, "扫描到的设备类型不对");
            }

            if (bytes.length >= 7) {
                //获取设备拓展后的子类型（小端）
                byte[] subTypeBytes = new byte[2];
                System.arraycopy(bytes, 5, subTypeBytes, 0, subTypeBytes.length);
                // Bytes 5 and 6 form a little-endian 16-bit subtype: for 0x34, 0x12 the shift and
                // masks give 0x1234, stored as the text "4660"; masking keeps a negative byte from
                // sign-extending into the result.
                int subType = (subTypeBytes[1] << 8 & 0xFF00) | (subTypeBytes[0] & 0xFF);
                msBleScanInfo.setDeviceSubType(String.valueOf(subType));
            }

            //协议版本
            msBleScanInfo.setProVersion(bytes[3]);
            //设备蓝牙类型
            msBleScanInfo.setDeviceBletype(deviceBletype);

            //设置设备是否是透传设备
            msBleScanInfo.setCanBleTranport(canBleTranport);
            //设备是否可被配网
            msBleScanInfo.setWifiConfigable(wifiConfigable);
            //设备是否已配网
            msBleScanInfo.setWifiConfiged(isWifiConfiged);
            //设备MAC地址
            msBleScanInfo.setMac(device.getAddress());
            //设备名称
            msBleScanInfo.setName(deviceName.toLowerCase());
            //设备SN8
            if (bytes.length >= 7) {
                // The SN8 text is taken from bytes 7 to 14 and decoded with the platform default
                // charset.
                msBleScanInfo.setSn8(new String(Arrays.copyOfRange(bytes, 7, 15)));
            }
            //设置标志位
            msBleScanInfo.setMSDevice(true);
        }
        // Returns the same object it was given, filled in only when bytes has at least 5 entries;
        // the MS flag is set only on that path.
        return msBleScanInfo;
    }

    //解析拓展包
    private MSBleScanInfo parseExtendedRecord(String deviceName, byte[] scanRecord, MSBleScanInfo msBleScanInfo) {
        // Walks every advertising structure of the whole record, not just the one handleScanResult
        // matched: the first 0xFF structure is the main one and any later 0xFF structure with both
        // marks is the extension. Any exception, such as a structure too short for the indexes
        // read, is printed and the partly filled info is returned.
        try {
            //获取数据长度
            int scanRecordLength = scanRecord.length;
            //计算广播包的数据长度
            int recordLength = 0;
            // position always points at a length byte; a structure occupies that byte plus
            // recordLength bytes of type and data, and a zero length advances position by one byte
            // only.
            int position = 0;
            // Main structure layout after the marks: index 3 version, 4 to 11 SN8, 12 and 13
            // device type, 14 to 17 last four SN characters; the name becomes
            // deviceName_type_last4 in lower case, e.g. "Dev", "AC", "1A2B" give "dev_ac_1a2b". If
            // the first 0xFF structure lacks the marks, null is returned.
            boolean isMainRecord = true;
            while (scanRecordLength > position) {
                //获取记录项长度
                recordLength = scanRecord[position];
                // The walk stops when a structure would reach past the array: with 31 bytes and
                // length byte 5 at position 26, its data would need indexes 27 to 31, and since 26
                // + 5 is not less than 31 the loop breaks; length 4 there would pass.
                if (scanRecordLength <= position + recordLength) {
                    break;
                }
                //判断是否超出
                if (scanRecordLength > position + recordLength) {
                    //记录包内容长度
                    byte[] record = new byte[recordLength];
                    //滑动长度索引
                    position += 1;
                    //拷贝数据
                    System.arraycopy(scanRecord, position, record, 0, recordLength);
                    //滑动索引
                    position += recordLength;
                    //根据参数判断是否是设备广播
                    if (recordLength > 0 && record[0] == (byte) 0xFF) {
                        //判定为主包
                        if (isMainRecord) {
                            //主包，获取基础信息等
                            if (record[1] == MS_MARK && record[2] == MS_TYPE_CODE) {
                                //记录主包已经解析成功&获取到协议版本号
                                msBleScanInfo.setProVersion(record[3] & 0xff);
                                //获取SN8
                                msBleScanInfo.setSn8(new String(Arrays.copyOfRange(record, 4, 12)));
                                //获取设备类型
                                msBleScanInfo.setDeviceType(new String(Arrays.copyOfRange(record, 12, 14)));
                                //获取SN后四位
                                msBleScanInfo.setLastFourForSn(new String(Arrays.copyOfRange(record, 14, 18)));
                                //设置广播名称
                                msBleScanInfo.setName((deviceName + "_" + msBleScanInfo.getDeviceType() + "_" + msBleScanInfo.getLastFourForSn()).toLowerCase());
                                //记录主广播解析成功
                                isMainRecord = false;
                            } else {
                                //既然存在拓展包，理应先出现主包，主包未出现则放弃后续解析
                                return null;
                            }
                        } else {
                            //拓展包已出现，继续获取拓展包情况
                            if (record[1] == MS_MARK && record[2] == MS_TYPE_CODE) {
                                //拓展包出现，解析拓展包内容
                                //状态标志位
                                byte transport = record[4];
                                //设备蓝牙类型 低一bit
                                int isBleConfiged = TransportResult.getBit(transport, 0);
                                //是否配网
                                int isWifiConfiged = TransportResult.getBit(transport, 1);
                                //蓝牙是否已配网
                                int isBleConfigable = TransportResult.getBit(transport, 2);
                                // In the extension, record[4] bit 0 goes to setDeviceBletype, bit
                                // 1 to setWifiConfiged and bit 2 to setBleConfiged; bits 3 to 7
                                // are read below.
                                msBleScanInfo.setDeviceBletype(isBleConfiged);
                                msBleScanInfo.setWifiConfiged(isWifiConfiged);
                                msBleScanInfo.setBleConfiged(isBleConfigable);

                                //是否可被配网
                                int wifiConfigable = TransportResult.getBit(transport, 4);
                                //是否可由设备绑定
                                boolean isBindByAppConfig = TransportResult.isBitSet(transport, 5);
                                //蓝牙是否可配网
                                int isBleConfigable2 = TransportResult.getBit(transport, 3);
                                //是否为朝外透传模块
                                boolean canBleTranport = TransportResult.isBitSet(transport, 6);
                                //是否支持ble升级模块
                                boolean canBleOta = TransportResult.isBitSet(transport, 7);
                                //是否是mesh设备
                                boolean supportMesh = TransportResult.isBitSet(record[5], 0);
                                // record[5] holds eight independent feature flags, bits 0 through
                                // 7, each copied to its own setter below.
                                boolean meshConfiged = TransportResult.isBitSet(record[5], 1);
                                boolean functionSetEnable = TransportResult.isBitSet(record[5], 2);
                                boolean regionEnable = TransportResult.isBitSet(record[5], 3);
                                boolean bleController = TransportResult.isBitSet(record[5], 4);
                                boolean bleConfigLight = TransportResult.isBitSet(record[5], 5);
                                boolean updateRouter = TransportResult.isBitSet(record[5], 6);
                                boolean expandFeature = TransportResult.isBitSet(record[5], 7);

                                // From record[4]: bit 4 goes to setWifiConfigable, bit 5 to
                                // setCanBindByDev, bit 3 to setBleConfigable, bit 6 to
                                // setCanBleTranport and bit 7 to setCanBleOta.
                                msBleScanInfo.setWifiConfigable(wifiConfigable);
                                msBleScanInfo.setCanBindByDev(isBindByAppConfig);
                                msBleScanInfo.setBleConfigable(isBleConfigable2);
                                msBleScanInfo.setCanBleTranport(canBleTranport);
                                msBleScanInfo.setCanBleOta(canBleOta);

                                msBleScanInfo.setSupportMesh(supportMesh);
                                msBleScanInfo.setMeshConfiged(meshConfiged);
                                msBleScanInfo.setFunctionSetEnable(functionSetEnable);
                                msBleScanInfo.setRegionEnable(regionEnable);
                                msBleScanInfo.setBleController(bleController);
                                msBleScanInfo.setBleConfigLight(bleConfigLight);
                                msBleScanInfo.setUpdateRouter(updateRouter);
                                msBleScanInfo.setExpandFeature(expandFeature);

                                // record[6] is read unsigned, so a byte 0xC4 is stored as 196
                                // rather than -60.
                                msBleScanInfo.setProRssi(record[6] & 0xFF);


                                // The six bytes at indexes 7 to 12 are reversed before hex
                                // conversion, so stored bytes 01 02 03 04 05 06 are rendered in
                                // the order 06 05 04 03 02 01; formatMac then inserts colons if
                                // the hex text has none.
                                msBleScanInfo.setWifiMac(formatMac(ByteUtils.toHexString(TransportResult.reverseBytes(Arrays.copyOfRange(record, 7, 13)))));
                                // The error code at index 13 and the wired and feature bits at
                                // index 14 are optional; the length checks let shorter extensions
                                // parse and leave those fields untouched.
                                if (recordLength > 13) {
                                    msBleScanInfo.setConfigErrorCode(record[13]);
                                }

                                if (recordLength > 14) {
                                    msBleScanInfo.setWiredConfigurable(TransportResult.isBitSet(record[14], 0));
                                    msBleScanInfo.setWiredStatus(TransportResult.isBitSet(record[14], 1));
                                    msBleScanInfo.setSupportSpecial(TransportResult.isBitSet(record[14], 2));
                                    msBleScanInfo.setSupportBeacon(TransportResult.isBitSet(record[14], 3));
                                    msBleScanInfo.setSupportMesh3(TransportResult.isBitSet(record[14], 4));
                                    msBleScanInfo.setSupportAiError(TransportResult.isBitSet(record[14], 5));
                                }
                                //设置标志位
                                msBleScanInfo.setMSDevice(true);
                            }
                        }
                    }
                }
            }
        } catch (Exception E) {
            // An exception ends the walk but keeps whatever was set before it.
            E.printStackTrace();
        }
        return msBleScanInfo;
    }


    /**
     * Returns input that already contains a colon unchanged; otherwise the pattern matches every
     * two characters not at the end and appends a colon, so "AABBCCDDEEFF" becomes
     * "AA:BB:CC:DD:EE:FF" and an odd length "ABC" gives "AB:C".
     */
    public static String formatMac(String mac) {
        if (mac.contains(":")) {
            return mac;
        }
        return mac.replaceAll(".{2}(?!$)", "$0:");
    }

    /**
     * Scans length-type-value structures in order and returns the first shortened or complete
     * local name, trimmed and decoded with the platform default charset; null input, no name
     * structure, a zero length byte or any exception give null.
     */
    public static String parseDeviceName(byte[] advertisingData) {
        if (advertisingData == null) {
            return null;
        }

        try {
            // Byte order only affects the multi-byte reads, whose values are discarded; they serve
            // to move the position.
            ByteBuffer buffer = ByteBuffer.wrap(advertisingData).order(ByteOrder.LITTLE_ENDIAN);
            // 循环遍历广播数据字段
            while (buffer.remaining() > 2) {
                byte length = buffer.get(); // 获取长度字段
                if (length == 0) {
                    break; // 长度为0，广播数据结束
                }

                byte dataType = buffer.get(); // 获取数据类型字段
                // length counted the type byte; after this it holds the data bytes still unread,
                // and each case below subtracts what it consumes so the final jump skips the rest.
                length -= 1;
                switch (dataType) {
                    case (byte) 0xFF:
                        // 制造商数据字段
                        buffer.getShort(); // 制造商ID
                        length -= 2;
                        break;
                    case 0x02: // 16位服务UUID（部分）
                    case 0x03: // 16位服务UUID（完整）
                    case 0x14: // 16位服务请求UUID
                        // UUID lists are consumed one whole entry at a time; a leftover shorter
                        // than one entry is skipped by the final jump.
                        while (length >= 2) {
                            buffer.getShort(); // 服务UUID
                            length -= 2;
                        }
                        break;
                    case 0x04: // 32位服务UUID（部分）
                    case 0x05: // 32位服务UUID（完整）
                        while (length >= 4) {
                            buffer.getInt(); // 服务UUID
                            length -= 4;
                        }
                        break;
                    case 0x06: // 128位服务UUID（部分）
                    case 0x07: // 128位服务UUID（完整）
                        while (length >= 16) {
                            buffer.getLong(); // 服务UUID的高64位
                            buffer.getLong(); // 服务UUID的低64位
                            length -= 16;
                        }
                        break;
                    case 0x08: // 短设备名称
                    case 0x09: // 完整设备名称
                        // Example: bytes 05 09 41 42 43 44 give length 5, type 0x09, four name
                        // bytes and the result "ABCD".
                        byte[] nameBytes = new byte[length];
                        buffer.get(nameBytes, 0, length);
                        return new String(nameBytes).trim();
                    case 0x15: // 128位服务请求UUID
                        while (length >= 16) {
                            buffer.getLong(); // 服务请求UUID的高64位
                            buffer.getLong(); // 服务请求UUID的低64位
                            length -= 16;
                        }
                        break;
                    case 0x01: // 标志字段
                        buffer.get(); // 标志
                        length -= 1;
                        break;
                    // Unknown types consume nothing, so their whole remaining length is skipped.
                    default:
                        // 跳过其他类型的数据字段
                        break;
                }

                // 跳过当前数据字段的剩余长度
                if (length > 0) {
                    ((Buffer) buffer).position(buffer.position() + length);
                }
            }
        } catch (Exception e) {
            // Buffer underflow, or a position past the limit from a length longer than the data,
            // ends here and yields null.
            e.printStackTrace();
        }

        return null; // 未找到设备名称
    }

    /**
     * Reads the field once into a local so a stop that nulls it cannot affect the post; after stop
     * nothing new is delivered, and the callback always runs on the main thread.
     */
    private void notifyCallback(MSBleScanCallback callback, MSBleScanInfo scanInfo) {
        Handler mainHandler = this.mainHandler;
        if (null != mainHandler) {
            mainHandler.post(() -> callback.onComplete(scanInfo));
        }
    }

    /**
     * Runs on the worker thread. Order: name, name filter, cache lookup, filling common fields,
     * then the structure walk that picks a parser; each exit before a parser runs notifies only in
     * ALL mode.
     */
    private void handleScanResult(byte[] scanRecord, BluetoothDevice device, int rssi, MSBleScanCallback callback) {
        //先处理名称，根据名称判断是否是目标设备，再解析内容
        String deviceName = parseDeviceName(scanRecord);
        // The advertised name wins; device.getName() is the fallback, and any exception from it is
        // logged at debug level with the name left empty.
        try {
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = device.getName();
            }
        } catch (Exception e) {
            SdkLogger.logDebug("MSScanner", e.getMessage());
        }
        //无广播名称，终止后续任务
        if (TextUtils.isEmpty(deviceName)) {
            // Devices with no name from either source are never reported, even in ALL mode; past
            // this point, a name not matching MSInterface.getMsNameMatch() continues only in ALL
            // mode.
            return;
        }
        //广播名称不规范舍弃掉
        if (deviceName.toLowerCase().matches(MSInterface.getMsNameMatch()) || moduleType == MSBLEModuleType.ALL) {
            //不处理无广播数据的设备
            if (scanRecord != null && scanRecord.length > 0) {
                //从缓存中获取类型
                MSBleScanInfo msBleScanInfo = null;
                //需要同步处理，防止同时处理
                synchronized (scanInfos) {
                    //遍历已有设备
                    for (MSBleScanInfo saleScanInfo : scanInfos) {
                        //获取缓存中的MAC地址
                        String macAddress = saleScanInfo.getMac();
                        //舍弃掉非此设备的广播
                        if (!macAddress.equalsIgnoreCase(device.getAddress())) {
                            // Cached entries match on MAC, case-insensitively, plus a
                            // byte-identical raw record; a changed record from the same MAC
                            // creates a second entry while the old one stays in the set.
                            continue;
                        }
                        //获取数据记录
                        byte[] tempRecord = saleScanInfo.getScanRecords();
                        //预期相同
                        boolean isEqual = scanRecord.length == tempRecord.length;
                        // Same element-by-element comparison as arraysEqual, done inline while the
                        // lock is held.
                        if (isEqual) {
                            for (int i = 0; i < scanRecord.length; i++) {
                                if (scanRecord[i] != tempRecord[i]) {
                                    isEqual = false;
                                    break;
                                }
                            }
                        }
                        //如果数据与上次一致直接获取
                        if (isEqual) {
                            // A hit reuses the object, so the fields set below overwrite the
                            // previous report's values in place.
                            msBleScanInfo = saleScanInfo;
                            break;
                        }
                    }
                    //无缓存的配置首次解析
                    if (null == msBleScanInfo) {
                        // The new entry is added before its MAC and record are set; the lock
                        // covers only lookup and insertion, and the filling below happens outside
                        // it.
                        msBleScanInfo = new MSBleScanInfo();
                        scanInfos.add(msBleScanInfo);
                    }
                }
                //设置BLE设备信息
                msBleScanInfo.setDevice(device);
                //设置信号
                msBleScanInfo.setRssi(rssi);
                //设置名称
                msBleScanInfo.setName(deviceName);
                //开始填充扫描信息
                msBleScanInfo.setMac(device.getAddress());
                //设置数据记录
                msBleScanInfo.setScanRecords(scanRecord);
                //根据参数判断是否是设备广播
                int scanRecordLength = scanRecord.length;
                //计算广播包的数据长度
                int recordLength = 0;
                // Same length-prefixed walk as in the parsers, with the length byte read unsigned
                // as 0 to 255.
                int position = 0;
                // Only the first 0xFF structure decides the outcome, since every branch inside it
                // returns.
                while (scanRecordLength > position) {
                    //获取记录项长度
                    recordLength = scanRecord[position] & 0xff;
                    if (scanRecordLength <= position + recordLength) {
                        break;
                    }
                    //判断是否超出
                    if (scanRecordLength > position + recordLength) {
                        //记录包内容长度
                        byte[] record = new byte[recordLength];
                        //滑动长度索引
                        position += 1;
                        //拷贝数据
                        System.arraycopy(scanRecord, position, record, 0, recordLength);
                        //滑动索引
                        position += recordLength;
                        //根据参数判断是否是设备广播
                        if (recordLength > 0 && record[0] == (byte) 0xFF) {
                            //根据4,5,6处是否有相应参数判定设备
                            if (recordLength <= 4 || record[1] != MS_MARK || record[2] != MS_TYPE_CODE) {
                                // Manufacturer structures of 4 bytes or less, or without both
                                // marks, are reported only in ALL mode, carrying just the common
                                // fields set above.
                                if (this.moduleType == MSBLEModuleType.ALL) {
                                    notifyCallback(callback, msBleScanInfo);
                                }
                                return;
                            }

                            // Reached in ALL mode with a non-matching name; such a device is
                            // reported without decoding instead of being parsed.
                            if (!deviceName.toLowerCase().matches(MSInterface.getMsNameMatch())) {
                                if (this.moduleType == MSBLEModuleType.ALL) {
                                    notifyCallback(callback, msBleScanInfo);
                                }
                                return;
                            }

                            // record[3], read unsigned, selects the layout: 0 means
                            // single-structure basic info, 1 or 2 the main-plus-extension layout,
                            // 3 the secondary layout; values from 4 up, including those above
                            // 0x7F, are reported undecoded only in ALL mode.
                            if ((record[3] & 0xff) > 0x7F) {
                                if (this.moduleType == MSBLEModuleType.ALL) {
                                    notifyCallback(callback, msBleScanInfo);
                                }
                                return;
                            } else if ((record[3] & 0xff) <= 0x00) {
                                // parseBasicInfo reads this one structure, while the other two
                                // parsers rescan the whole scanRecord for main and extension
                                // structures.
                                msBleScanInfo = parseBasicInfo(device, deviceName, record, msBleScanInfo);
                            } else if ((record[3] & 0xff) == 0x01 || (record[3] & 0xff) == 0x02) {
                                msBleScanInfo = parseExtendedRecord(deviceName, scanRecord, msBleScanInfo);
                            } else if ((record[3] & 0xff) == 0x03) {
                                msBleScanInfo = parseSecondaryRecord(deviceName, scanRecord, msBleScanInfo);
                            } else {
                                if (this.moduleType == MSBLEModuleType.ALL) {
                                    notifyCallback(callback, msBleScanInfo);
                                }
                                return;
                            }

                            // ALL and MS report every parsed device; MS_SingleModule requires the
                            // MS flag and Bluetooth type 0, MS_ComboModule the flag and type 1.
                            if (this.moduleType == MSBLEModuleType.ALL
                                    || this.moduleType == MSBLEModuleType.MS
                                    || (msBleScanInfo.isMSDevice() && (this.moduleType == MSBLEModuleType.MS_SingleModule && msBleScanInfo.getDeviceBletype() == 0))
                                    || (msBleScanInfo.isMSDevice() && (this.moduleType == MSBLEModuleType.MS_ComboModule && msBleScanInfo.getDeviceBletype() == 1))
                            ) {
                                notifyCallback(callback, msBleScanInfo);
                            }

                            return;
                        }
                    }
                }
                // No 0xFF structure was found: the device is reported with only name, MAC, RSSI
                // and record, and only in ALL mode.
                if (this.moduleType == MSBLEModuleType.ALL) {
                    notifyCallback(callback, msBleScanInfo);
                }
            }
        }
    }

    /**
     * Returns true only for equal length and identical bytes in order; both arrays must be
     * non-null, and two empty arrays are equal.
     */
    public static boolean arraysEqual(byte[] array1, byte[] array2) {
        if (array1.length != array2.length) {
            return false;
        }

        for (int i = 0; i < array1.length; i++) {
            if (array1[i] != array2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same walk and main-structure decoding as parseExtendedRecord, including the null return when
     * the first 0xFF structure lacks the marks; only the extension decoding differs, with several
     * capabilities fixed instead of read.
     */
    private MSBleScanInfo parseSecondaryRecord(String deviceName, byte[] scanRecord, MSBleScanInfo msBleScanInfo) {
        try {
            //获取数据长度
            int scanRecordLength = scanRecord.length;
            //计算广播包的数据长度
            int recordLength = 0;
            int position = 0;
            // The main structure is decoded with the same layout and composed lower-case name as
            // in parseExtendedRecord.
            boolean isMainRecord = true;
            while (scanRecordLength > position) {
                //获取记录项长度
                recordLength = scanRecord[position];
                if (scanRecordLength <= position + recordLength) {
                    break;
                }
                //判断是否超出
                if (scanRecordLength > position + recordLength) {
                    //记录包内容长度
                    byte[] record = new byte[recordLength];
                    //滑动长度索引
                    position += 1;
                    //拷贝数据
                    System.arraycopy(scanRecord, position, record, 0, recordLength);
                    //滑动索引
                    position += recordLength;
                    //根据参数判断是否是设备广播
                    if (recordLength > 0 && record[0] == (byte) 0xFF) {
                        //判定为主包
                        if (isMainRecord) {
                            //主包，获取基础信息等
                            if (record[1] == MS_MARK && record[2] == MS_TYPE_CODE) {
                                //记录主包已经解析成功&获取到协议版本号
                                msBleScanInfo.setProVersion(record[3] & 0xff);
                                //获取SN8
                                msBleScanInfo.setSn8(new String(Arrays.copyOfRange(record, 4, 12)));
                                //获取设备类型
                                msBleScanInfo.setDeviceType(new String(Arrays.copyOfRange(record, 12, 14)));
                                //获取SN后四位
                                msBleScanInfo.setLastFourForSn(new String(Arrays.copyOfRange(record, 14, 18)));
                                //设置广播名称
                                msBleScanInfo.setName((deviceName + "_" + msBleScanInfo.getDeviceType() + "_" + msBleScanInfo.getLastFourForSn()).toLowerCase());
                                //记录主广播解析成功
                                isMainRecord = false;
                            } else {
                                //既然存在拓展包，理应先出现主包，主包未出现则放弃后续解析
                                return null;
                            }
                        } else {
                            //拓展包已出现，继续获取拓展包情况
                            if (record[1] == MS_MARK && record[2] == MS_TYPE_CODE) {
                                //拓展包出现，解析拓展包内容
                                //拓展包默认都支持透传
                                boolean isBleTranport = true;
                                //拓展包是否支持mesh
                                boolean supportMesh = false;
                                //状态标志位
                                byte transport = record[4];
                                //设备蓝牙类型 低一bit
                                int deviceBletype = TransportResult.getBit(transport, 0);
                                //是否配网
                                int isWifiConfiged = TransportResult.getBit(transport, 1);
                                //蓝牙是否已配网
                                int isBleConfigable = TransportResult.getBit(transport, 2);
                                //蓝牙是否可配网
                                int bleConfigable = TransportResult.getBit(transport, 3);
                                //是否可被配网
                                int wifiConfigable = TransportResult.getBit(transport, 3);
                                //是否需要刷新路由器
                                boolean updateRouter = TransportResult.isBitSet(transport, 4);
                                //是否支持有线配网
                                boolean wiredConfigurable = TransportResult.isBitSet(transport, 6);
                                //有线状态
                                boolean wiredStatus = TransportResult.isBitSet(transport, 7);
                                // record[5] bit 1 sets after-sales mode, bit 0 goes to
                                // setSupportSpecial and bit 4 to setBleController.
                                msBleScanInfo.setAfterSales(TransportResult.isBitSet(record[5], 1));
                                // From record[4]: bit 0 is the Bluetooth type, bit 1 Wi-Fi
                                // configured, bit 2 goes to setBleConfiged, bit 4 to updateRouter,
                                // and bits 6 and 7 to wired support and wired status.
                                msBleScanInfo.setDeviceBletype(deviceBletype);
                                msBleScanInfo.setWifiConfiged(isWifiConfiged);
                                msBleScanInfo.setBleConfiged(isBleConfigable);
                                msBleScanInfo.setWifiConfigable(wifiConfigable);
                                // Binding by device, BLE OTA, mesh, mesh configuration and light
                                // configuration are fixed false; transparent transport, function
                                // set, region and expanded features are fixed true.
                                msBleScanInfo.setCanBindByDev(false);
                                msBleScanInfo.setBleConfigable(bleConfigable);
                                //拓展包默认都支持透传
                                msBleScanInfo.setCanBleTranport(isBleTranport);
                                //拓展包默认不支持ble_ota
                                msBleScanInfo.setCanBleOta(false);
                                //拓展包是否支持mesh
                                msBleScanInfo.setSupportMesh(supportMesh);
                                //拓展包是否完成了mesh_config
                                msBleScanInfo.setMeshConfiged(false);
                                //固定支持功能设置
                                msBleScanInfo.setFunctionSetEnable(true);
                                //固定支持区域设置
                                msBleScanInfo.setRegionEnable(true);
                                msBleScanInfo.setBleController(TransportResult.isBitSet(record[5], 4));
                                //记录是否支持亮灯配网
                                msBleScanInfo.setBleConfigLight(false);
                                //设备是否需要刷新路由器
                                msBleScanInfo.setUpdateRouter(updateRouter);
                                //拓展功能
                                msBleScanInfo.setExpandFeature(true);

                                //拓展包有线机拓展功能
                                msBleScanInfo.setWiredConfigurable(wiredConfigurable);
                                msBleScanInfo.setWiredStatus(wiredStatus);
                                msBleScanInfo.setSupportSpecial(TransportResult.isBitSet(record[5], 0));
                                // The signal byte, reversed Wi-Fi MAC and optional error code at
                                // index 13 are read exactly as in the extension layout.
                                msBleScanInfo.setProRssi(record[6] & 0xFF);
                                msBleScanInfo.setWifiMac(formatMac(ByteUtils.toHexString(TransportResult.reverseBytes(Arrays.copyOfRange(record, 7, 13)))));
                                if (recordLength > 13) {
                                    msBleScanInfo.setConfigErrorCode(record[13]);
                                }
                                //设置标志位
                                msBleScanInfo.setMSDevice(true);
                                //售后模式下使用原广播名称
                                if (msBleScanInfo.isAfterSales()) {
                                    // In after-sales mode the raw advertised name replaces the
                                    // composed name set from the main structure.
                                    msBleScanInfo.setName(deviceName);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception E) {
            // An exception ends the walk and returns the partly filled info.
            E.printStackTrace();
        }
        return msBleScanInfo;
    }

    /**
     * Clears the shared cache on the worker thread, so results already queued are handled before
     * the clear and later ones start fresh; the cache is static, so this empties it for every
     * instance.
     */
    @Override
    public final void start() {
        workHandler.post(() -> {
            synchronized (scanInfos) {
                scanInfos.clear();
            }
        });
    }

    /**
     * i is the signal strength stored as RSSI; the record and callback are handed to the worker
     * thread so parsing never runs on the caller's thread, and results arriving after stop are
     * dropped.
     */
    @Override
    public final void onScanResult(BluetoothDevice device, int i, byte[] bytes,MSBleScanCallback callback) {
        Handler workHandler = this.workHandler;
        if (null != workHandler) {
            workHandler.post(() -> handleScanResult(bytes, device, i, callback));
        }
    }

    /**
     * Drops queued results and pending clears, then quits the looper, ending the MSScanner thread;
     * both handler fields are null afterwards, so later onScanResult and notifyCallback calls do
     * nothing.
     */
    @Override
    public final void stop() {
        workHandler.removeCallbacksAndMessages(null);
        workHandler.getLooper().quit();
        workHandler = null;
        mainHandler = null;
    }
}
