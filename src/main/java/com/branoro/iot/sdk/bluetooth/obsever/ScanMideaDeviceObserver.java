/*
 * Turns raw BLE scan results into BleScanInfo records for subclasses. update receives a
 * BleDeviceModel and drops it on a scan error code, a MAC mismatch or a filter hit; it then parses
 * the model on the BLE manager's executor through an AsyncTask. The lowercased advertised name
 * picks the parser: a name of the form P_XX_XXXX, where P is the SDK's name pattern, goes to
 * resolvFirstAgreement, and a plain P match goes to resolvSecondAgreement. Both parsers walk the
 * length-prefixed advertising fields and read the manufacturer-specific ones, narrowing results by
 * mDeviceType and mBleModuleType. Only a non-null result reaches onDataChange.
 */
package com.branoro.iot.sdk.bluetooth.obsever;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.iot.sdk.ByteUtils;
import com.branoro.iot.sdk.MideaSDK;
import com.branoro.iot.sdk.bluetooth.BleBluetoothManager;
import com.branoro.iot.sdk.bluetooth.filter.IFilter;
import com.branoro.iot.sdk.bluetooth.ienum.BLEModuleType;
import com.branoro.iot.sdk.bluetooth.model.BleDeviceModel;
import com.branoro.iot.sdk.bluetooth.model.BleScanInfo;
import com.branoro.iot.sdk.common.utils.Util;
import com.branoro.iot.sdk.porting.LogUtils;

import java.util.Arrays;
import java.util.Observable;

public abstract class ScanMideaDeviceObserver extends BaseObserver<BleScanInfo> {


    public static final String TAG = "ScanMideaDeviceObserver";

    /**
     * 设备类型
     */
    public String mDeviceType;

    /**
     * 广播设备低功耗蓝牙要求发送的类型
     */
    public BLEModuleType mBleModuleType;

    /**
     * 过滤器
     */
    public IFilter<BleDeviceModel> mFilter;

    /**
     * 过滤公司 1 byte
     */
    public static final byte COMPANY_FIRST = (byte) 0xA8;

    /**
     * 过滤公司 2 byte
     */
    public static final byte COMPANY_TWO = (byte) 0x06;

    /**
     * 蓝牙扫描的过滤器
     *
     * @param name       观察者名字
     * @param deviceType 设备的类型
     */
    public ScanMideaDeviceObserver(String name, String deviceType) {
        super(name);
        // A null or empty type turns off type filtering. Otherwise first-generation names must
        // contain the type and second-generation records must carry it, compared without regard to
        // case.
        mDeviceType = deviceType;
        // ALL makes both parsers accept any module type. A specific type's value must equal the
        // module type that ByteUtils reads from byte 4 of the manufacturer data.
        mBleModuleType = BLEModuleType.ALL;
    }


    /**
     * 扫描过滤器 By 设备类型 和类型
     *
     * @param name         蓝牙扫描的名称
     * @param deviceType   搜索的类型
     * @param blemodetType ble设备的类型
     */
    public ScanMideaDeviceObserver(String name, String deviceType, BLEModuleType blemodetType) {
        super(name);
        mDeviceType = deviceType;
        mBleModuleType = blemodetType;
    }

    @Override
    public abstract void onDataChange(BleScanInfo data);

    public void onError(int errCod, String message) {
        // Default reaction to a failed scan reported by update: it logs the code followed directly
        // by the message. Subclasses may override it.
        LogUtils.e("xxx", errCod + message);
    }

    /**
     * 处理广播信息
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void update(Observable observable, Object data) {
        // Only BleDeviceModel payloads are processed; null and every other payload type are
        // ignored.
        if (data == null) {
            return;
        }
        if (data instanceof BleDeviceModel) {
            final BleDeviceModel model = (BleDeviceModel) data;
            // A nonzero code marks a failed scan, so the model is reported through onError and
            // never parsed.
            if (model.getCode() != 0) {
                onError(model.getCode(), "scan failed");
                return;
            }
            // An empty MAC from the base observer means every device is accepted; otherwise only
            // the matching address passes, ignoring case.
            if (!TextUtils.isEmpty(getMac())) {
                if (!model.getDevice().getAddress().equalsIgnoreCase(getMac())) {
                    return;
                }
            }
            /*过滤器过滤设备信息*/
            if (mFilter != null && mFilter.filter(model)) {
                // A filter that returns true rejects the device before any parsing work is queued.
                return;
            }
            /*异步任务处理数据*/
            new AsyncTask<BleDeviceModel, Integer, BleScanInfo>() {
                // Parsing runs on the BLE manager's executor, not on the caller's thread; the
                // result is delivered in onPostExecute, which AsyncTask runs on the main thread.
                @Override
                public BleScanInfo doInBackground(BleDeviceModel... models) {
                    BleDeviceModel device = models[0];
                    BluetoothDevice tempDevice = device.getDevice();
                    /*拿到原始的蓝牙名称*/
                    String name = tempDevice.getName();
                    // Lowercasing lets the name pattern and the device-type check below match
                    // whatever case is advertised. A null or empty name skips parsing and yields
                    // null.
                    if (!TextUtils.isEmpty(name)) { // 忽略大小写
                        name = name.toLowerCase();
                    }
                    /*拿到完整的包数据*/
                    byte[] scanRecord = device.getScanRecord();
                    BleScanInfo scanResponseBean = null;
                    LogUtils.i(TAG, "AsyncTask  start o: name=" + name);
                    // Parsing goes on only with a non-empty name that fits either naming form and
                    // a non-empty scan record. For pattern P, a name like P_ac_12ab fits the first
                    // form (two, then four characters after underscores), and a name matching P
                    // alone fits the second.
                    if (!TextUtils.isEmpty(name) && (name.matches(MideaSDK.getInstance().getBleNameMatch() + "_.{2}_.{4}")
                            || name.matches(MideaSDK.getInstance().getBleNameMatch())) && scanRecord != null
                            && scanRecord.length > 0) {
                        if (name.matches(MideaSDK.getInstance().getBleNameMatch() + "_.{2}_.{4}")) {
                            /*第一代协议的蓝牙名称*/
                            LogUtils.d(TAG, "scan device = 一代蓝牙广播");
                            /*按照类型过滤 一代 广播*/
                            if (!TextUtils.isEmpty(mDeviceType)) {
                                // With a device type set, for example AC, the name must match
                                // P_ac_ followed by four characters, so other types return null
                                // and onPostExecute drops them.
                                if (!name.matches(MideaSDK.getInstance().getBleNameMatch() + "_" + mDeviceType.toLowerCase() + "_.{4}")) {
                                    return null;
                                }
                            }
                            scanResponseBean = resolvFirstAgreement(scanRecord, tempDevice, device);
                        } else if (name.matches(MideaSDK.getInstance().getBleNameMatch())) {
                            /*第二代协议的蓝牙名称*/
                            LogUtils.d(TAG, "scan device = 二代蓝牙广播" + Util.bytesToHexString(scanRecord));
                            scanResponseBean = resolvSecondAgreement(scanRecord, tempDevice, device);
                        } else {
                            /*其他的 以防万一*/
                            LogUtils.d(TAG, "scan other device" + name + "//" + MideaSDK.getInstance().getBleNameMatch() + "//" + name.matches(MideaSDK.getInstance().getBleNameMatch()));
                        }
                    }
                    // Null means the device was rejected or could not be parsed, and onPostExecute
                    // then skips the callback.
                    return scanResponseBean;
                }

                @Override
                public void onPostExecute(BleScanInfo scandeviceInfo) {
                    if (scandeviceInfo != null) {
                        onDataChange(scandeviceInfo);
                    }
                }
            }.executeOnExecutor(BleBluetoothManager.getInstance().getExecutorService(), model);

        }
    }

    /**
     * 低功耗广播协议 - 第一代广播
     *
     * @param advertisedata 传输过来的广播字节
     * @param btleDevice    原始的设备
     * @param model         蓝牙广播中的设备
     */
    private BleScanInfo resolvFirstAgreement(byte[] advertisedata, BluetoothDevice btleDevice, BleDeviceModel model) {
        // Walks the record as length-prefixed fields: a length byte L is followed by L bytes
        // holding the field type and its payload. With L = 5 at offset 0, offset becomes 6 and
        // bytes 1 to 5 are copied, which leaves offset on the next length byte.
        int offset = 0;
        int advertiseAll = advertisedata.length;
        /*所有的数据包*/
        while (advertiseAll > offset) {
            // Masking with 0xFF reads the length as 0 to 255. A zero length gives an empty field
            // and only advances one byte.
            int filedNumber = advertisedata[offset] & 0xFF;
            offset += (filedNumber);
            // A field that would run past the end of the record ends the loop without being read.
            if (advertiseAll > offset) {
                offset += (1);
                byte[] advertiseData = new byte[filedNumber];
                System.arraycopy(advertisedata, offset - filedNumber, advertiseData, 0, advertiseData.length);
                if (advertiseData.length > 0) {
                    //广播信息中的数据包
                    if (advertiseData[0] == (byte) 0xff) {
                        // Type 0xFF is the BLE manufacturer-specific data field. At least 7 bytes
                        // are needed because bytes 4 to 6 are read below; shorter fields and
                        // fields of other types are skipped, and the walk goes on.
                        if (advertiseData.length >= 7) {
                            // The module type and the three flags come from positions 0 to 3 of
                            // byte 4, read through ByteUtils.
                            int deviceBleType = ByteUtils.getBitValue(advertiseData[4], 0);
                            int wifiConfiged = ByteUtils.getBitValue(advertiseData[4], 1);
                            int wifiConfigable = ByteUtils.getBitValue(advertiseData[4], 2);
                            boolean canBleTranport = ByteUtils.getBitFlag(advertiseData[4], 3);
                            // A module-type mismatch does not end parsing: the walk moves on to
                            // later fields and returns null if none of them fits.
                            if (mBleModuleType == BLEModuleType.ALL || mBleModuleType.getValue() == deviceBleType) {
                                /*适合当前的设备*/
                                BleScanInfo scandeviceInfo = new BleScanInfo();
                                // The device type is the second underscore-separated part of the
                                // raw advertised name. If the split fails, the stack trace is
                                // printed and the type stays unset.
                                try {
                                    //set device type
                                    scandeviceInfo.setDeviceType(btleDevice.getName().split("_")[1]);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                String deviceSubType = null;
                                if (advertiseData.length >= 7) {
                                    byte[] subType = new byte[2];
                                    System.arraycopy(advertiseData, 5, subType, 0, subType.length);
                                    // Bytes 5 and 6 form a little-endian unsigned 16-bit subtype,
                                    // and the masks drop sign extension. Bytes 0x34 and 0x12 give
                                    // 0x12 << 8 | 0x34 = 4660, stored as "4660".
                                    int intLow = (subType[0] & 0xFF);
                                    int intHight = (subType[1] << 8 & 0xFF00);
                                    deviceSubType = String.valueOf(intHight | intLow);
                                }

                                scandeviceInfo.setProVersion(advertiseData[3]);
                                scandeviceInfo.setDeviceBletype(deviceBleType);
                                scandeviceInfo.setCanBleTranport(canBleTranport);
                                scandeviceInfo.setWifiConfigable(wifiConfigable);
                                scandeviceInfo.setWifiConfiged(wifiConfiged);
                                scandeviceInfo.setDeviceId(null);
                                scandeviceInfo.setRssi(model.getRssi());
                                scandeviceInfo.setMac(btleDevice.getAddress());
                                scandeviceInfo.setDeviceSubType(deviceSubType);
                                // The stored name keeps the advertised case, unlike the lowercased
                                // copy used for matching in update.
                                scandeviceInfo.setName(btleDevice.getName());
                                //SN8
                                scandeviceInfo.setSn8(new String(Arrays.copyOfRange(advertiseData, 7, 15)));
                                // The first manufacturer field that passes the module-type check
                                // is returned. Its SN8 is bytes 7 to 14, which Arrays.copyOfRange
                                // pads with zero bytes when the field is shorter.
                                return scandeviceInfo;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 低功耗广播协议 - 第二代广播
     *
     * @param advertiseData 传输过来的广播字节
     * @param btleDevice    原始的设备
     * @param model         蓝牙广播中的设备
     */
    private BleScanInfo resolvSecondAgreement(byte[] advertiseData, BluetoothDevice btleDevice, BleDeviceModel model) {
        // Uses the same length-prefixed walk, but a record must hold two manufacturer fields: the
        // first gives identity, and the next one gives capability flags. Any exception, such as an
        // index past the end of a short field, is caught and yields null.
        int offset = 0;
        int advertiseAll = advertiseData.length;
        //第一包数据决定这个广播的数据
        boolean isFirstPacket = true;
        // Stays null until the first manufacturer field is accepted; the second field then fills
        // it in and returns it.
        BleScanInfo scandeviceInfo = null;
        try {
            while (advertiseAll > offset) {
                // The length byte is not masked, so a value of 0x80 or more is negative; the array
                // allocation then throws and the catch returns null.
                byte filedLength = advertiseData[offset];
                offset += (filedLength);
                if (advertiseAll > offset) {
                    offset += (1);
                    byte[] data = new byte[filedLength];
                    System.arraycopy(advertiseData, offset - filedLength, data, 0, data.length);
                    // Zero-length fields are skipped, and the offset has already moved one byte
                    // past the length byte.
                    if (data.length <= 0) {
                        continue;
                    }
                    //广播信息中的数据包
                    if (data[0] == (byte) 0xff) {
                        //如果是广播包
                        if (isFirstPacket) {
                            // 拿到第一包的数据
                            LogUtils.d(TAG, "解析蓝牙广播数据" + Util.bytesToHexString(data));
                            // The first manufacturer field must carry the two company bytes at
                            // positions 1 and 2, or the whole record is rejected. Layout: byte 3
                            // is the protocol version, bytes 4 to 11 the SN8, bytes 12 to 13 the
                            // two-character device type and bytes 14 to 17 the last four of the
                            // serial.
                            if (data[1] == COMPANY_FIRST && data[2] == COMPANY_TWO) {
                                //create ScanDeviceInfo instance
                                scandeviceInfo = new BleScanInfo();
                                scandeviceInfo.setMac(btleDevice.getAddress());
                                scandeviceInfo.setRssi(model.getRssi());
                                scandeviceInfo.setProVersion(data[3] & 0xff);
                                //SN8
                                scandeviceInfo.setSn8(new String(Arrays.copyOfRange(data, 4, 12)));
                                //set device type double char
                                scandeviceInfo.setDeviceType(new String(Arrays.copyOfRange(data, 12, 14)));
                                //get device type passing by scan observer last time
                                if (!TextUtils.isEmpty(mDeviceType)) {
                                    // The type filter ignores case, so a configured ac accepts an
                                    // advertised AC.
                                    if (!scandeviceInfo.getDeviceType().equalsIgnoreCase(mDeviceType)) {
                                        return null;
                                    }
                                }
                                scandeviceInfo.setLastFourForSn(new String(Arrays.copyOfRange(data, 14, 18)));
                                // Builds a first-generation-style name from the raw name, the type
                                // and the serial tail: NAME with AC and 12AB gives NAME_AC_12AB.
                                scandeviceInfo.setName(btleDevice.getName() + "_" + scandeviceInfo.getDeviceType() + "_" + scandeviceInfo.getLastFourForSn());
                                // Any later manufacturer field is now read as the capability
                                // field.
                                isFirstPacket = false;
                            } else {
                                LogUtils.d(TAG, "广播不对");
                                return null;
                            }
                        } else {
                            if (scandeviceInfo == null) {
                                return null;
                            }
                            LogUtils.d(TAG, "解析蓝牙响应包数据" + Util.bytesToHexString(data));
                            // The capability field must repeat the company bytes. Byte 4 holds the
                            // module type at position 0 and seven more flags at positions 1 to 7,
                            // byte 5 holds six flags at positions 0 to 5, byte 6 holds an RSSI
                            // value and bytes 7 to 12 hold the Wi-Fi MAC.
                            if (data[1] == COMPANY_FIRST && data[2] == COMPANY_TWO) {
                                int deviceBleType = ByteUtils.getBitValue(data[4], 0);
                                // Unlike the first-generation parser, a module-type mismatch here
                                // rejects the record at once.
                                if (mBleModuleType == BLEModuleType.ALL || mBleModuleType.getValue() == deviceBleType) {
                                    int wifiConfiged = ByteUtils.getBitValue(data[4], 1);
                                    int bleConfiged = ByteUtils.getBitValue(data[4], 2);
                                    scandeviceInfo.setDeviceBletype(deviceBleType);
                                    scandeviceInfo.setWifiConfiged(wifiConfiged);
                                    scandeviceInfo.setBleConfiged(bleConfiged);

                                    int bleConfigable = ByteUtils.getBitValue(data[4], 3);
                                    int wifiConfigable = ByteUtils.getBitValue(data[4], 4);
                                    boolean canBindByDev = ByteUtils.getBitFlag(data[4], 5);
                                    boolean canBleTranport = ByteUtils.getBitFlag(data[4], 6);
                                    boolean canBleOta = ByteUtils.getBitFlag(data[4], 7);

                                    scandeviceInfo.setWifiConfigable(wifiConfigable);
                                    scandeviceInfo.setCanBindByDev(canBindByDev);
                                    scandeviceInfo.setBleConfigable(bleConfigable);
                                    scandeviceInfo.setCanBleTranport(canBleTranport);
                                    scandeviceInfo.setCanBleOta(canBleOta);


                                    //this byte for mesh
                                    boolean supportMesh = ByteUtils.getBitFlag(data[5], 0);
                                    boolean meshConfigged = ByteUtils.getBitFlag(data[5], 1);
                                    boolean canShowView = ByteUtils.getBitFlag(data[5], 2);
                                    boolean hasRegion = ByteUtils.getBitFlag(data[5], 3);
                                    boolean isBleCtrl = ByteUtils.getBitFlag(data[5], 4);
                                    boolean isBleConfig = ByteUtils.getBitFlag(data[5], 5);

                                    scandeviceInfo.setSupportMesh(supportMesh);
                                    scandeviceInfo.setMeshConfiged(meshConfigged);
                                    scandeviceInfo.setFunctionSetEnable(canShowView);
                                    scandeviceInfo.setRegionEnable(hasRegion);
                                    //判断设备是蓝牙控制还是蓝牙配网
                                    scandeviceInfo.setBleController(isBleCtrl);
                                    scandeviceInfo.setBleConfigLight(isBleConfig);

                                    // Masking keeps byte 6 in the range 0 to 255 instead of a
                                    // negative number.
                                    scandeviceInfo.setProRssi((data[6] & 0xff));
                                    // The six MAC bytes go through ByteUtils.decode before hex
                                    // conversion, and getReallyMac then adds the separators.
                                    String wifiMac = Util.bytesToHexString(ByteUtils.decode(Arrays.copyOfRange(data, 7, 13)));
                                    wifiMac = getReallyMac(wifiMac);
                                    scandeviceInfo.setWifiMac(wifiMac);
                                    return scandeviceInfo;
                                } else {
                                    LogUtils.d(TAG, "广播不对2");
                                    return null;
                                }
                            } else {
                                LogUtils.d(TAG, "广播不对3");
                                return null;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "广播不对4");
            e.printStackTrace();
            return null;
        }
        // Reached when the record ends before both manufacturer fields are read, including a
        // record that has only the first one.
        return null;
    }

    /**
     * Process certain interception，例如 在内存中过滤
     */
    public IFilter getFilter() {
        return mFilter;
    }

    /**
     * add a filter to scan observer
     */
    public void setFilter(IFilter<BleDeviceModel> filter) {
        // Replaces the filter that update consults for later scan results; null turns filtering
        // off.
        this.mFilter = filter;
    }

    /**
     * 处理mac地址缺少“:”的问题
     *
     * @param wifiMac 传输过来的mac的地址
     */
    private String getReallyMac(String wifiMac) {
        // Input that already contains colons is returned unchanged.
        if (wifiMac.contains(":")) {
            return wifiMac;
        }
        // Inserts a colon after every two characters except the last pair: 112233445566 becomes
        // 11:22:33:44:55:66.
        return wifiMac.replaceAll(".{2}(?!$)", "$0:");
    }

}
