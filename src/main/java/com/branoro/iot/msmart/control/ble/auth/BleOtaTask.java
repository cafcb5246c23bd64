/*
 * Upgrades a BLE device's firmware through a chain of request and reply steps. start() creates a
 * worker thread whose Handler, through BleOtaHandlerCallback, runs one send method per posted
 * code, and each send records its step in currentStep. handleResponse is fed the device's replies
 * and checks each reply's first byte against that step before posting the next code. The file is
 * first checked against the CRC in its 17-byte header and is then sent packet by packet, with one
 * packet outstanding until the device acknowledges it. Errors raised through reportError and the
 * final success both notify the callback and then stop the worker and the streams.
 */
package com.branoro.iot.msmart.control.ble.auth;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.control.ble.callback.IOTACallback;
import com.branoro.iot.msmart.devices.BleDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * OTA升级任务
 *
 * 固件升级步骤: 0x01 -> 0x05 -> 0x02 -> file info(cmd:0x03,sub:0x00) -> file content(cmd:0x03,sub:0x01) -> check num(cmd:0x03,sub:0x02) -> upgrade(0x04)
 */
public class BleOtaTask {
    private final static String TAG = "BLEOTATask";
    /**
     * OTA升级包头长度
     */
    public static final byte FILE_INFO_SIZE = 0x11;
    /**
     * msg Type
     */
    public static final byte MSG_START = 0x40;
    /**
     * cmdBoot cmdtypes
     */
    public static final byte CMD_BOOT = 0x05;
    /**
     * These command bytes also serve as worker message codes, so each value both leads a packet
     * and selects a step in BleOtaHandlerCallback.
     */
    public static final byte CMD_ERASE = 0x02;
    public static final byte CMD_UPGRADE = 0x04;
    public static final byte CMD_FILE = 0x03;
    /**
     * cmdFile subtype
     */
    public static final byte SUB_INFO = 0x00;
    public static final byte SUB_CONTENT = 0x01;
    public static final byte SUB_CHECK = 0x02;

    /**
     * Same value as the single byte sent in the status step, which the reply must also start with.
     */
    public static byte FIRMWARE_STATUS = 0x01;

    /**
     * Posted when the file stream runs out, which moves the task to the check-code step; adding
     * SUB_CONTENT gives 17, the code for the status step.
     */
    public static final byte STEP_COMPLETE = 0x10;
    public String tag;

    public BleDevice mBleDevice;
    public IOTACallback callback;
    /**
     * Payload bytes per file-content packet, fixed in the constructor from the device MTU.
     */
    public int packageSize;
    public FileInputStream fileInputStream;
    public DataInputStream dataInputStream;
    public Handler workHandler;
    /**
     * Step number 1 to 8, set by BleOtaHandlerCallback before each send; handleResponse acts only
     * on a reply whose step matches.
     */
    public int currentStep;
    /**
     * Whole file size including the 17-byte header, taken from available() right after the file is
     * opened.
     */
    public int fileLength;
    /**
     * Body bytes put into content packets so far; start resets it and the stage-5 progress value
     * is computed from it.
     */
    public int bytesWritten;
    /**
     * First 17 bytes of the file: bytes 0-8 go into the file info packet, bytes 9-12 hold the
     * expected CRC, and bytes 13-16 become the erase command argument.
     */
    public byte[] fileHeader;
    /**
     * Index of the next content packet; once packet k has been sent it equals k + 1.
     */
    public int packageIndex;
    /**
     * Filled by checkFileCrc over the file body and sent unchanged in the check-code step; release
     * resets it.
     */
    public CRC32 crc;
    public String filePath;

    public BleOtaTask() {

    }

    public BleOtaTask(BleDevice device, IOTACallback callback) {
        tag = TAG;
        mBleDevice = device;
        // Example: an MTU of 247 with protocol version 2 gives 247 - 29 = 218, and taking off the
        // 7-byte content header leaves 211 payload bytes; any other version gives 247 - 16 - 7 =
        // 224.
        packageSize = device.getMtuSize();
        if (device.getProtocolVersion() == 2) {
            packageSize = packageSize - 29;
        } else {
            packageSize = packageSize - 16;
        }
        // This is logged before the 7-byte header is subtracted, so the logged value is 7 more
        // than the final packageSize.
        SdkLogger.logDebug(TAG,  packageSize + "一个包的长度");//一个包的长度
        packageSize = packageSize - 7;//文件内容命令头占7字节
        crc = new CRC32();
        this.callback = callback;
    }

    /**
     * Releases the worker and streams while the callback is still set, but does not notify the
     * callback itself.
     */
    public final void destroy() {
        release();
        callback = null;
        mBleDevice = null;
    }

    /**
     * Each call creates a fresh HandlerThread. The counters are reset here, but crc is reset by
     * release, not here.
     */
    public final void start(String filePath) {
        this.filePath = filePath;
        bytesWritten = 0;
        packageIndex = 0;
        HandlerThread hl = new HandlerThread("BLEOTAThread");
        hl.start();
        workHandler = new Handler(hl.getLooper(), new BleOtaHandlerCallback(this));

        // Every later step, from the CRC check onward, runs on this worker thread.
        Message msg = workHandler.obtainMessage(MSG_START);
        workHandler.sendMessage(msg);
    }

    /**
     * 错误
     */
    private void reportError(int code, String msg) {
        // The error is delivered before release. The callback reference stays set, so
        // handleResponse can follow with a -1 progress call.
        if (callback != null) {
            callback.onError(new MSErrorMessage(code, msg));
        }
        release();
    }

    /**
     * 成功
     */
    private void onSuccess() {
        if (callback != null) {
            callback.onComplete();
        }
        release();
    }

    /**
     * 释放资源
     */
    private void release() {
        // Drops queued step messages so no further send runs, then quits the looper, which ends
        // the worker thread.
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
        }
        // Resetting here lets a later start compute the CRC from scratch.
        crc.reset();
        closeStreams();
    }

    /**
     * 关闭流
     */
    private void closeStreams() {
        try {
            // Closing the data stream also closes the file stream it wraps, and closing the file
            // stream again has no effect. An IOException on the first close skips the second.
            if (dataInputStream != null) {
                dataInputStream.close();
            }
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 固件升级步骤response
     */
    public final void handleResponse(byte[] response) {
        // A null or empty reply is dropped and the step does not change.
        if (response == null || response.length == 0) {
            return;
        }
        SdkLogger.logDebug(TAG, ByteUtils.bytesToHex(response) + "mCurrentStep="+currentStep);
        // Every branch needs both the reply's first byte and currentStep to match, plus a minimum
        // length before indexing; any other reply is ignored without an error. 0x01 here answers
        // the firmware status byte.
        if (response[0] == 0x01 && currentStep == 2){
            Message msg = workHandler.obtainMessage(CMD_BOOT);
            workHandler.sendMessage(msg);
            if (callback != null) {
                // The progress arguments are a status (0 for success, -1 for failure), a stage
                // from 1 to 7, and a progress value that is used from stage 5 on.
                callback.onProgress(0, 1, 0);
            }
        } else if (response[0] == CMD_BOOT && currentStep == 3 && response.length >= 5) {
            byte[] bytes = new byte[4];
            System.arraycopy(response, 1, bytes, 0, bytes.length);
            ByteUtils.bytesToHex(bytes);
            Message msg = workHandler.obtainMessage(CMD_ERASE);
            workHandler.sendMessage(msg);
            if (callback != null) {
                callback.onProgress(0, 2, 0);
            }
        } else if (response[0] == CMD_ERASE && currentStep == 4 && response.length >= 6) {
            byte[] bytes = new byte[4];
            System.arraycopy(response, 1, bytes, 0, bytes.length);
            ByteUtils.bytesToHex(bytes);
            // Byte 5 is the erase result, and 0x00 moves on to the file info step.
            byte content = response[5];
            if (content == 0x00) {
                Message msg = workHandler.obtainMessage(SUB_INFO);
                workHandler.sendMessage(msg);
                if (callback != null) {
                    callback.onProgress(0, 3, 0);
                }
            } else {
                reportError(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_ERASE_FLASH_FAILED, "clear data fail");
                // reportError has already stopped the worker, so this -1 progress arrives after
                // the error.
                callback.onProgress(-1, 3, 0);
            }
        } else if (response[0] == CMD_FILE && response.length >= 3) {
            if (response[1] == SUB_INFO && currentStep == 5) {
                // Byte 2 is the file info result, and 0x00 starts the content transfer.
                if (response[2] == 0x00) {
                    Message msg = workHandler.obtainMessage(SUB_CONTENT);
                    workHandler.sendMessage(msg);
                    callback.onProgress(0, 4, 0);
                } else {
                    reportError(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_REQUEST_FLASH_FAILED, "write packageinfo fail");
                    callback.onProgress(-1, 4, 0);
                }
            } else if (response[1] == SUB_CONTENT && currentStep == 6 && response.length >= 11) {
                // Byte 10 is the write result, and bytes 2-5 carry the acknowledged packet index.
                if (response[10] != 0x00) {
                    reportError(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_WRITE_FLASH_FAILED, "write package data fail");
                    callback.onProgress(-1, 5, 0);
                } else {
                    byte[] bytes = new byte[4];
                    System.arraycopy(response, 2, bytes, 0, bytes.length);
                    int ackedIndex = ByteUtils.bytesToInt(bytes);
                    // packageIndex is one past the last packet sent, so an ack for that packet or
                    // a later one sends the next packet. Example: after packets 0-2, packageIndex
                    // is 3; an ack of 2 continues, while an ack of 1 is logged and dropped and the
                    // transfer keeps waiting.
                    if (ackedIndex < packageIndex - 1) {
                        SdkLogger.logError(TAG, "package rewrite");
                        return;
                    } else {
                        Message msg = workHandler.obtainMessage(SUB_CONTENT);
                        workHandler.sendMessage(msg);
                    }
                    // The cast comes before the division so the fraction is kept: 211 bytes of a
                    // 1000-byte body gives 0.211 * 100 = 21.1.
                    float progress = (float) bytesWritten / (fileLength - FILE_INFO_SIZE) * 100;
                    callback.onProgress(0, 5, progress);
                }
            } else if (response[1] == SUB_CHECK && currentStep == 7) {
                // Byte 2 is the check-code result, and 0x00 moves on to the upgrade command.
                if (response[2] == 0x00) {
                    Message msg = workHandler.obtainMessage(CMD_UPGRADE);
                    workHandler.sendMessage(msg);
                    callback.onProgress(0, 6, 100);
                } else {
                    reportError(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_CHECK_FLASH_FAILED, "checknum fail");
                    callback.onProgress(-1, 6, 100);
                }
            }
        } else if (response[0] == CMD_UPGRADE && currentStep == 8 && response.length >= 2) {
            // 0x00 finishes the run: the callback gets stage 7 at 100 and then completion, before
            // release.
            if (response[1] == 0x00) {
                callback.onProgress(0, 7, 100);
                if (callback != null) {
                    callback.onComplete();
                }
                release();
            } else {
                callback.onProgress(-1, 7, 100);
                reportError(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_UPGRADE_FAILED, "update fail");
            }
        }
    }


    //更新固件状态
    private void sendFirmwareStatus() {
        SdkLogger.logDebug(TAG, "writeFirmwareStatus");
        // Same byte and callback as the static sendWriteFirmwareStatus, as an instance method.
        mBleDevice.sendData(new byte[]{1}, new WriteFirmwareStatusCallback(this));
    }

    private void sendBootDataStep() {
        SdkLogger.logDebug(TAG, "bootdata");
        mBleDevice.sendData(buildBootCommand(), new BootDataCallback(this));
    }

    private void sendFlashDataStep() {
        SdkLogger.logDebug(TAG, " writeFlashData");
        byte[] command = new byte[4];
        // Header bytes 13-16 are the erase argument, so fileHeader must already be loaded.
        System.arraycopy(this.fileHeader, 13, command, 0, 4);
        mBleDevice.sendData(buildEraseCommand(command), new FlashDataCallback(this));
    }

    private void sendFileInfoStep() {
        SdkLogger.logDebug(TAG, " writeFileInfo");
        byte[] command = new byte[16];
        command[0] = CMD_FILE;
        command[1] = SUB_INFO;
        System.arraycopy(this.fileHeader, 0, command, 2, 9);
        // Packet count is the body length divided by packageSize, rounded up: a 1000-byte body in
        // 211-byte packets gives 1000 % 211 = 156, so 4 + 1 = 5 packets, while 844 bytes gives
        // exactly 4.
        int hasRemain = (fileLength - FILE_INFO_SIZE) % packageSize;
        int packageNum = hasRemain > 0 ? (fileLength - FILE_INFO_SIZE) / packageSize + 1 : (fileLength - FILE_INFO_SIZE) / packageSize;
        //添加包数量
        byte[] packageNumByte = ByteUtils.intToBytes(packageNum);
        System.arraycopy(packageNumByte, 0, command, 11, 4);
        //添加包大小
        command[15] = (byte) packageSize;
        mBleDevice.sendData(command, new FileInfoCallback(this));
    }

    //发送数据
    private void sendFileContentStep() {
        SdkLogger.logDebug(TAG, "writeFileContent" + this.packageSize);
        byte[] packageData = new byte[packageSize];
        try {
            // The read may return fewer bytes than packageSize, and the length byte at index 6
            // carries the actual count.
            int bytesRead = dataInputStream.read(packageData);
            if (bytesRead == -1) {
                Message msg = workHandler.obtainMessage(STEP_COMPLETE);
                workHandler.sendMessage(msg);
                return;
            }
            bytesWritten = bytesWritten + bytesRead;
            byte[] command = new byte[7 + bytesRead];
            command[0] = CMD_FILE;
            command[1] = SUB_CONTENT;
            // The index is read and then incremented, so the first packet is numbered 0.
            System.arraycopy(ByteUtils.intToBytes(nextPackageIndex()), 0, command, 2, 4);
            command[6] = (byte) bytesRead;
            System.arraycopy(packageData, 0, command, 7, bytesRead);
            mBleDevice.sendData(command, new FileContentCallback(this));
        } catch (IOException e) {
            e.printStackTrace();
            reportError(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_WRITE_FLASH_FAILED, "write package data fail");
        }

    }

    /**
     * 发送校验码
     */
    private void sendCheckNumStep() {
        SdkLogger.logDebug(TAG, "writeCheckNum");
        byte[] command = new byte[6];
        command[0] = CMD_FILE;
        command[1] = SUB_CHECK;
        // The (int) cast keeps the low 32 bits of the CRC long, the same form that checkFileCrc
        // compares.
        System.arraycopy(ByteUtils.intToBytes((int) crc.getValue()), 0, command, 2, 4);
        mBleDevice.sendData(command, new CheckNumCallback(this));
    }

    //应用升级
    private void sendUpgradeStep() {
        mBleDevice.sendData(new byte[]{CMD_UPGRADE}, new UpgradeCallback(this));
    }

    /**
     * 校验文件完整性：是否和文件头的crc一致
     */
    private boolean checkFileCrc() {
        try {
            // Reads the whole file once on its own streams. The body after the 17-byte header goes
            // into the shared crc, and that value is what the check-code step later sends.
            FileInputStream is = new FileInputStream(this.filePath);
            DataInputStream ds = new DataInputStream(is);
            byte[] headBuf = new byte[17];
            ds.read(headBuf);
            byte[] buf = new byte[1024];
            int readLength;
            while ((readLength = ds.read(buf)) != -1) {
                crc.update(buf, 0, readLength);
            }
            byte[] crcBytes = new byte[4];
            // Header bytes 9-12 hold the expected CRC, decoded with ByteUtils.bytesToInt.
            System.arraycopy(headBuf, 9, crcBytes, 0, 4);
            int num =ByteUtils.bytesToInt(crcBytes);
            SdkLogger.logDebug(TAG, num + "==" +(int) crc.getValue());
            // Both sides are compared as int: a CRC of 0xFFFFFFFF is 4294967295 as a long and -1
            // after the cast, so the header must decode to -1 for the two to match.
            return num == (int) crc.getValue();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            SdkLogger.logDebug(TAG, "file not found");
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            SdkLogger.logDebug(TAG, "file not found" + e.getMessage());
            return false;
        }
    }

    /**
     * Same worker setup as start, but without resetting the counters or posting a message.
     */
    private void initHandler() {
        HandlerThread hl = new HandlerThread("BLEOTAThread");
        hl.start();
        workHandler = new Handler(hl.getLooper(), new BleOtaHandlerCallback(this));
    }

    /**
     * 开始传输
     */
    public static void startTransfer(BleOtaTask bleOtaTask){
        // The CRC check runs first. Only on a match is the file reopened and its header read off,
        // so content reads start at byte 17.
        if (bleOtaTask.checkFileCrc()) {
            // Closes any streams left from an earlier run before the fields are replaced.
            bleOtaTask.closeStreams();
            try {
                bleOtaTask.fileInputStream = new FileInputStream(bleOtaTask.filePath);
                bleOtaTask.dataInputStream = new DataInputStream(bleOtaTask.fileInputStream);
                bleOtaTask.fileLength = bleOtaTask.dataInputStream.available();
                bleOtaTask.fileHeader = new byte[FILE_INFO_SIZE];
                bleOtaTask.dataInputStream.read(bleOtaTask.fileHeader);
                // Code 17 selects step 2, the firmware status byte. Any failure below goes through
                // reportError, which also stops the worker.
                Message msg = bleOtaTask.workHandler.obtainMessage(STEP_COMPLETE + SUB_CONTENT);//17
                bleOtaTask.workHandler.sendMessage(msg);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                bleOtaTask.reportError(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_CHECK_BIN_FAILED, "file is not found");
            } catch (IOException e) {
                e.printStackTrace();
                bleOtaTask.reportError(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_CHECK_BIN_FAILED, "file is not found");
            }
        }else {
            bleOtaTask.reportError(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_CHECK_BIN_FAILED, "file is error");
        }
    }

    /**
     * 获取下一包索引
     */
    private int nextPackageIndex() {
        // Returns the current index, then advances it for the next packet.
        return packageIndex++;
    }

    /**
     * Returns the same step it stores.
     */
    public static int setStep(BleOtaTask bleOtaTask, int step) {
        bleOtaTask.currentStep = step;
        return step;
    }

    /**
     * 步骤1：发送首包
     */
    public static void sendWriteFirmwareStatus(BleOtaTask bleOtaTask) {
        SdkLogger.logDebug(TAG, "writeFirmwareStatus");
        // The reply to this byte must start with 0x01 for the upgrade to move to the boot step.
        bleOtaTask.mBleDevice.sendData(new byte[]{1}, new WriteFirmwareStatusCallback(bleOtaTask));
    }

    /**
     * 步骤2：应用升级
     */
    public static void sendBootData(BleOtaTask bleOtaTask) {
        SdkLogger.logDebug(TAG, "bootdata");
        bleOtaTask.mBleDevice.sendData(buildBootCommand(), new BootDataCallback(bleOtaTask));
    }

    /**
     * 步骤3：清除flash
     */
    public static void sendFlashData(BleOtaTask bleOtaTask) {
        SdkLogger.logDebug(TAG, " writeFlashData");
        byte[] command = new byte[4];
        // Header bytes 13-16 become the 4-byte erase argument, so startTransfer must have read
        // fileHeader before this step.
        System.arraycopy(bleOtaTask.fileHeader, 13, command, 0, 4);
        bleOtaTask.mBleDevice.sendData(buildEraseCommand(command), new FlashDataCallback(bleOtaTask));
    }

    /**
     * 步骤4：发送文件info
     */
    public static void sendFileInfo(BleOtaTask bleOtaTask) {
        SdkLogger.logDebug(TAG, " writeFileInfo");
        byte[] command = new byte[16];
        command[0] = CMD_FILE;
        command[1] = SUB_INFO;
        System.arraycopy(bleOtaTask.fileHeader, 0, command, 2, 9);
        // Packet count is the body length divided by packageSize, rounded up. With a 1000-byte
        // body and packageSize 211 the remainder is 156, so 5 packets.
        int hasRemain = (bleOtaTask.fileLength - bleOtaTask.FILE_INFO_SIZE) % bleOtaTask.packageSize;
        //计算包数量
        int packageNum = hasRemain > 0 ? (bleOtaTask.fileLength - bleOtaTask.FILE_INFO_SIZE) / bleOtaTask.packageSize + 1 : (bleOtaTask.fileLength - bleOtaTask.FILE_INFO_SIZE) / bleOtaTask.packageSize;
        //添加包数量
        byte[] packageNumByte = ByteUtils.intToBytes(packageNum);
        System.arraycopy(packageNumByte, 0, command, 11, 4);
        //添加包大小
        command[15] = (byte) bleOtaTask.packageSize;
        bleOtaTask.mBleDevice.sendData(command, new FileInfoCallback(bleOtaTask));
    }

    /**
     * 步骤5：发送文件内容
     */
    public static void sendFileContent(BleOtaTask bleOtaTask) {
        SdkLogger.logDebug(TAG, "writeFileContent" + bleOtaTask.packageSize);
        byte[] packageData = new byte[bleOtaTask.packageSize];
        try {
            // The header was already consumed in startTransfer, so this reads the body. The read
            // can be shorter than packageSize, especially for the last packet.
            int bytesRead = bleOtaTask.dataInputStream.read(packageData);//去读取数据
            // End of stream sends nothing in this call and posts the check-code step instead.
            if (bytesRead == -1) {
                Message msg = bleOtaTask.workHandler.obtainMessage(STEP_COMPLETE);
                bleOtaTask.workHandler.sendMessage(msg);
                return;
            }
            // Counts the bytes actually read, so a short final packet adds only its real length.
            bleOtaTask.bytesWritten = bleOtaTask.bytesWritten + bytesRead;
            byte[] command = new byte[7 + bytesRead];
            command[0] = CMD_FILE;
            command[1] = SUB_CONTENT;
            System.arraycopy(ByteUtils.intToBytes(bleOtaTask.nextPackageIndex()), 0, command, 2, 4);
            // Only the low 8 bits of the count are sent, and the payload follows from index 7.
            command[6] = (byte) bytesRead;
            System.arraycopy(packageData, 0, command, 7, bytesRead);
            // Only this one packet is in flight; the next one is sent only after handleResponse
            // accepts its ack.
            bleOtaTask.mBleDevice.sendData(command,new FileContentCallback(bleOtaTask));
        } catch (IOException e) {
            e.printStackTrace();
            bleOtaTask.reportError(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_WRITE_FLASH_FAILED, "write package data fail");
        }
    }

    /**
     * 步骤6：发送升级包校验码
     */
    public static void sendCheckNum(BleOtaTask bleOtaTask) {
        SdkLogger.logDebug(TAG, "writeCheckNum");
        byte[] command = new byte[6];
        command[0] = CMD_FILE;
        command[1] = SUB_CHECK;
        // The CRC comes from checkFileCrc; sending the file content does not update crc.
        System.arraycopy(ByteUtils.intToBytes((int) bleOtaTask.crc.getValue()), 0, command, 2, 4);
        bleOtaTask.mBleDevice.sendData(command, new CheckNumCallback(bleOtaTask));
    }

    /**
     * 步骤7：发送升级指令
     */
    public static void sendUpgrade(BleOtaTask bleOtaTask) {
        // The reply must start with 0x04 and have 0x00 at byte 1 for the upgrade to complete.
        bleOtaTask.mBleDevice.sendData(new byte[]{CMD_UPGRADE}, new UpgradeCallback(bleOtaTask));
    }
    /**
     * 固件升级步骤拼接字节
     */
    public static byte[] buildBootCommand() {
        // A single 0x05 byte. Its reply must start with 0x05 and be at least 5 bytes long.
        return new byte[]{CMD_BOOT};
    }

    /**
     * 步骤3拼接字节
     */
    public static byte[] buildEraseCommand(byte[] bytes) {
        // Five bytes: 0x02 followed by the 4 given bytes, so the input must have at least 4 bytes.
        byte[] command = new byte[5];
        command[0] = CMD_ERASE;
        System.arraycopy(bytes, 0, command, 1, 4);
        return command;
    }

    //打开固件文件
    private void openFirmwareFile() {
        // Same sequence as startTransfer: on a CRC mismatch it reports an error and reads nothing.
        if (!checkFileCrc()) {
            reportError(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_CHECK_BIN_FAILED, "file is error");
            return;
        }
        closeStreams();
        try {
            fileInputStream = new FileInputStream(this.filePath);
            dataInputStream = new DataInputStream(fileInputStream);
            fileLength = dataInputStream.available();
            fileHeader = new byte[FILE_INFO_SIZE];
            dataInputStream.read(fileHeader);
            // FILE_INFO_SIZE is 0x11, the same code startTransfer posts, so this also leads to
            // step 2.
            Message msg = workHandler.obtainMessage(FILE_INFO_SIZE);//17
            workHandler.sendMessage(msg);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            reportError(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_CHECK_BIN_FAILED, "file is not found");
        } catch (IOException e) {
            e.printStackTrace();
            reportError(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_CHECK_BIN_FAILED, "file is not found");
        }

    }
}
