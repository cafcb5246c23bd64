/*
 * Runs the firmware upgrade one step at a time on the task's worker thread. Each posted message
 * code selects a step, records that step number in the task and then sends the step's command to
 * the device. handleResponse uses that recorded number to accept only the reply to the command
 * just sent.
 */
package com.branoro.iot.msmart.control.ble.auth;

import android.os.Handler;
import android.os.Message;

public final class BleOtaHandlerCallback implements Handler.Callback {
    public BleOtaTask task;

    public BleOtaHandlerCallback(BleOtaTask task) {
        this.task = task;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Message codes reuse the task's command bytes, so small values such as 0x00 and 0x01 are
        // valid codes here. Each case sets steps 1 to 8, which run in this order: start, status,
        // boot, erase, file info, file content, check code, upgrade.
        switch (msg.what) {
            case 0x40:
                BleOtaTask.setStep(this.task, 1);
                BleOtaTask.startTransfer(this.task);
                break;
            // 0x10 + 0x01 is 17, which is also the value of FILE_INFO_SIZE, posted once the file
            // header has been read.
            case (BleOtaTask.STEP_COMPLETE + BleOtaTask.SUB_CONTENT):
                BleOtaTask.setStep(task, 2);
                BleOtaTask.sendWriteFirmwareStatus(task);
                break;
            case BleOtaTask.CMD_BOOT:
                BleOtaTask.setStep(task, 3);
                BleOtaTask.sendBootData(task);
                break;
            case BleOtaTask.CMD_ERASE:
                BleOtaTask.setStep(task, 4);
                BleOtaTask.sendFlashData(task);
                break;
            case BleOtaTask.SUB_INFO:
                BleOtaTask.setStep(task, 5);
                BleOtaTask.sendFileInfo(task);
                break;
            case BleOtaTask.SUB_CONTENT:
                BleOtaTask.setStep(task, 6);
                BleOtaTask.sendFileContent(task);
                break;
            case BleOtaTask.STEP_COMPLETE:
                BleOtaTask.setStep(task, 7);
                BleOtaTask.sendCheckNum(task);
                break;
            case BleOtaTask.CMD_UPGRADE:
                BleOtaTask.setStep(task, 8);
                BleOtaTask.sendUpgrade(task);
                break;
            default:
                break;
        }

        // Returning false lets the Handler go on to its own handleMessage, which does nothing on a
        // plain Handler.
        return false;
    }
}
