/*
 * Runs a two-step BLE task: it connects to the device, then sends a type-14 message carrying the
 * configured CPF model value and judges the device's type-14 reply. Each step arms a 60-second
 * timeout before it acts. Bad replies and timeouts reach handleFailure with retryable false, so
 * they go straight to the superclass. Other failures that allow retry cause a disconnect and a
 * rerun of the connect step.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config.ble.params.BleConfigStep;
import com.branoro.iot.msmart.config.data.ConfigResult;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Arrays;

/**
 * Set merchandising mode tasks
 */
public final class CpfModelTask extends BleConfigTask {
    /**
     * Set in createSteps and kept so handleFailure can rewind the task to the connect step.
     */
    public BleConfigStep connectStep;

    /**
     * Counts retries; with the check against 3, failures 1 to 3 retry and the fourth goes to the
     * superclass.
     */
    public int retryCount = 0;

    public MSDataCallback<ConfigResult> stepCallback;
    public MSDataCallback<ConfigResult> resultCallback;

    @Override
    public final void onDataReceived(int msgType, byte[] data) {
        SdkLogger.logInfo("xxxx", "reciverBleData msgType=" + msgType + "  data=" + Arrays.toString(data));
        if (data != null) {
            // Only type-14 replies are parsed; other types with data are dropped.
            if (msgType == 14) {
                this.analysisCPF(data);
            }
            return;
        }
        SdkLogger.logError("xxxx", "analysisReadBuffer bodyDecode == null");
    }

    @Override
    public final BleConfigStep[] createSteps() {
        return new BleConfigStep[]{
                connectStep = new BleConfigStep(MSConfigStepName.BLE_CONNECT, 0),
                new BleConfigStep(MSConfigStepName.BLE_SET_CPF_MODEL, 0)
        };
    }

    @Override
    public final void executeStep(BleConfigStep step) {
        // Clears the previous step's timeout before a new one is armed.
        removeTimeoutMessage();
        if (step.getStepName() == MSConfigStepName.BLE_CONNECT) {
            sendStepTimeout(60000, step);
            connectDevice();
        } else if (step.getStepName() == MSConfigStepName.BLE_SET_CPF_MODEL) {
            sendStepTimeout(60000, step);
            this.sendCpfModelCommand();
        }
    }

    @Override
    public final synchronized void handleFailure(MSErrorMessage msErrorMessage, boolean dispatchMsg, boolean retryable) {
        if (state.isRetryable() && retryable && retryCount < 3) {
            SdkLogger.logInfo("Device ble set cpd model step " + currentStep.getStepName() + "failed: " + " to retry");
            disconnectDevice();
            currentStep = connectStep;
            sendStepMessageDelayed(1, currentStep, 2000);
            retryCount++;
        }else{
            super.handleFailure(msErrorMessage, dispatchMsg, retryable);
        }
    }

    private void analysisCPF(byte[] data){
        SdkLogger.logInfo("xxx", "analysisCPF========" + ByteUtils.bytesToHex(data) + ":::");
        // Success needs at least three bytes and a zero at index 2, e.g. {x, x, 0} advances, while
        // {x, x, 1} or a two-byte reply fails.
        if (data.length < 3 ||data[2] != 0){
            MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SET_CPF_MODEL_ERROR, "设置商演模式失败 result = " + ByteUtils.bytesToHex(data));
            handleFailure(errorMessage, false, false);
        } else {
            advanceStep(MSConfigStepName.BLE_SET_CPF_MODEL);
        }
    }

    private void sendCpfModelCommand() {
        // Four-byte payload; the model value is masked to its low 8 bits, so 257 would be sent as
        // 0x01.
        sendData((byte) 14, new byte[]{0x01,0x01,0x01,(byte)(bleConfigParams.getCpfModelValue() & 0xFF)});
    }

    @Override
    public final void onStepTimeout(BleConfigStep step) {
        handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE__DEVICE_TASK_TIMEOUT, step.getStepName().name()
                + " timeout"), false, false);
    }

    @Override
    public final void onConnected() {
        // A finished connection completes the connect step.
        proceedToNextStep();
    }
}
