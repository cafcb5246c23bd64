/*
 * Runs a three-step Bluetooth setup of a device: connect, query its serial number and details with
 * message type 99, then write a random binding token with message type 3. executeStep starts each
 * step under a 60000 ms timeout, and onConnected and the replies routed through onDataReceived
 * move the sequence forward. Parsed values go into the superclass's device object, and the token
 * waits in bleConfigParams until the device confirms it. Some failures restart the sequence from
 * the connect step.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config.ble.params.BleConfigStep;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.bits.TransportResult;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * 设备蓝牙配置
 */
public final class BleDeviceConfigTask extends BleConfigTask {

	/**
	 * Counts restarts done by handleFailure; a retry is allowed while it is 0, 1 or 2, so a fourth
	 * qualifying failure goes to the superclass.
	 */
	public int retryCount;

	public BleConfigStep connectStep;

	@Override
	public void onDataReceived(int i, byte[] bytes) {
		SdkLogger.logInfo("xxxx","reciverBleData msgType="+i+"  data="+ Arrays.toString(bytes));
		if (bytes != null) {
			// Type 99 carries the reply to the BLE_GET_SN query and type 3 the reply to the token
			// write; any other type is only logged.
			if(i == 99){
				analysisDeviceState(bytes);
			}else if (i == 3) {
				analysisBleToken(bytes);
			}
		} else {
			SdkLogger.logError("xxxx", "analysisReadBuffer bodyDecode == null");
		}
	}

	private void analysisBleToken(byte[] bytes) {
		if (bytes.length < 1) {
			SdkLogger.logError("xxxx", "analysisBleToken data length invalid");
			return;
		}
		SdkLogger.logInfo("xxx", "analysisBleToken========" + bytes[0] + ":::");
		if (bytes[0] == 0) {
			// Reads back the hex token saved in executeStep before sending, so the device object
			// gets the value the device confirmed.
			super.device.setBleToken(bleConfigParams.getToken());
			advanceStep(MSConfigStepName.BLE_SENDTOKEN);
		} else {//0为绑定成功
			handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_TOKEN_FAILED,"写绑定码失败"), false, false);
		}
	}

	private void analysisDeviceState(byte[] bytes) {
		SdkLogger.logInfo("xxxx","analysisDeviceState:"+ByteUtils.toHexString(bytes));
		if (bytes.length < 1) {
			SdkLogger.logError("xxxx", "analysisDeviceState data length invalid");
			return;
		}
		// Only a leading 0 is handled; any other status byte leaves the step waiting for its 60000
		// ms timeout.
		if(bytes[0] == 0){
			if (bytes.length < 40) {
				SdkLogger.logError("xxxx", "analysisDeviceState data length invalid");
				return;
			}
			byte[] sn = new byte[32];
			System.arraycopy(bytes,1,sn,0,32);
			String deviceSN = BleConfigTask.bytesToString(sn);
			super.device.setDeviceSN(deviceSN);
			// bytes[39] is a signed length that shifts where the subtype sits: with lan = 5, pos
			// becomes 39 + 5 + 2 = 46 and the subtype is read from bytes 46 and 47.
			byte lan = bytes[39];
			int pos = 39+lan;

			byte[] byteSubType = new byte[2];
			pos += 2;
			// Stops a negative or too-large lan from pushing the two-byte read outside the array.
			if (pos < 0 || pos > bytes.length - byteSubType.length) {
				SdkLogger.logError("xxxx", "analysisDeviceState data length invalid");
				return;
			}
			System.arraycopy(bytes,pos,byteSubType,0,byteSubType.length);
			// Little-endian: bytes 0x34, 0x12 give 0x1234, stored as "4660".
			String subtype = String.valueOf((byteSubType[0]&0xff) | (byteSubType[1] << 8 & 0xff00));
			super.device.setDeviceSubtype(subtype);
			pos += byteSubType.length;

			if(bytes.length > pos){
				boolean supportBleOTA = TransportResult.isBitSet(bytes[pos],0);
				super.device.setSupportBleOTA(supportBleOTA);
			}

			advanceStep(MSConfigStepName.BLE_GET_SN);
			SdkLogger.logInfo("xxxx","analysisDeviceState:查询sn"+ByteUtils.toHexString(bytes));
		}
	}

	private void requestDeviceState() {
		sendData((byte) 99, new byte[19]);
	}

	@Override
	public void executeStep(BleConfigStep step) {
		// Clears the previous step's pending timeout before a new one is armed, so an old timer
		// cannot fail the step just started.
		removeTimeoutMessage();
		switch (step.getStepName()) {
			case BLE_CONNECT:
				sendStepTimeout(60000, step);
				connectDevice();
				break;
			case BLE_GET_SN:
				sendStepTimeout(60000, step);
				sendData((byte) 99, new byte[19]);
				break;
			case BLE_SENDTOKEN:
				sendStepTimeout(60000, step);
				byte[] tokenByte;
				// Normally a 16-byte token; if that throws, the 36-character UUID text is sent as
				// bytes instead.
				try {
					UUID uuid = UUID.randomUUID();
					tokenByte = uuidToBytes(uuid);
				}catch (Throwable throwable){
					UUID uuid = UUID.randomUUID();
					tokenByte = uuid.toString().getBytes();
				}

				// Saved before sending because analysisBleToken copies it from bleConfigParams
				// when the device confirms.
				bleConfigParams.setToken(ByteUtils.toHexString(tokenByte));
				SdkLogger.logInfo("xxxxjianquan","token generated");
				sendData((byte) 3,tokenByte);
				break;
		}
	}

	//UUID转byte[]
	public static byte[] uuidToBytes(UUID uuid) {
		// Writes the high then the low 64 bits in big-endian order, giving 16 bytes.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(16);
		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

		try {
			dataOutputStream.writeLong(uuid.getMostSignificantBits());
			dataOutputStream.writeLong(uuid.getLeastSignificantBits());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return outputStream.toByteArray();
	}

	@Override
	public synchronized void handleFailure(MSErrorMessage msErrorMessage, boolean needRecover, boolean callbackInWorkThread) {
		// A retry needs a retryable state and callbackInWorkThread true. It disconnects, rewinds
		// currentStep to connectStep and reposts it as message 1 after 2000 ms. Synchronized so
		// concurrent failure reports update currentStep and retryCount one at a time.
		if (state.isRetryable() && callbackInWorkThread && retryCount < 3) {
			SdkLogger.logInfo("Device ble config step " + currentStep.getStepName() + "failed:  to retry");
			disconnectDevice();
			currentStep = connectStep;
			sendStepMessageDelayed(1, currentStep, 2000);
			retryCount++;
		} else {
			super.handleFailure(msErrorMessage, needRecover, callbackInWorkThread);
		}
	}

	/**
	 * 当前步骤超时
	 *
	 * @param step 当前步骤
	 */
	@Override
	public void onStepTimeout(BleConfigStep step) {
		// Passes callbackInWorkThread as false, so a timeout goes straight to the superclass
		// handling without a retry.
		handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE__DEVICE_TASK_TIMEOUT, step.getStepName().name() + " timeout"),
			false, false);
	}

	/**
	 * 创建任务
	 */
	@Override
	public BleConfigStep[] createSteps() {
		BleConfigStep[] bleConfigSteps = new BleConfigStep[3];
		connectStep = new BleConfigStep(MSConfigStepName.BLE_CONNECT, 0);
		bleConfigSteps[0] = connectStep;
		bleConfigSteps[1] = new BleConfigStep(MSConfigStepName.BLE_GET_SN, 0);
		bleConfigSteps[2] = new BleConfigStep(MSConfigStepName.BLE_SENDTOKEN, 0);
		return bleConfigSteps;
	}

	@Override
	public void onConnected() {
		proceedToNextStep();
	}

	private void sendBleToken(){
		byte[] tokenByte;
		try {
			UUID uuid = UUID.randomUUID();
			tokenByte = uuidToBytes(uuid);
		}catch (Throwable throwable){
			UUID uuid = UUID.randomUUID();
			tokenByte = uuid.toString().getBytes();
		}

		bleConfigParams.setToken(ByteUtils.toHexString(tokenByte));
		SdkLogger.logInfo("xxxxjianquan","token generated");
		sendData((byte) 3,tokenByte);
	}

}
