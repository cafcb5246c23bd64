/*
 * Builds a lookup array indexed by MSConfigStepName ordinal for the Bluetooth Wi-Fi setup steps:
 * BLE_CONNECT 1, BLE_GET_SN 2, BLE_SENDTOKEN 3, BLE_SEND_WIFI_INFO 4, FIND_DEVICE_IN_WAN 5; any
 * other step stays 0.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.branoro.iot.msmart.config3.MSConfigStepName;

/**
 * 蓝牙WiFi配网步骤Map
 */
public final class WanStepSwitchMap {
	public static final int[] $SwitchMap$com$midea$iot$msmart$config$MSConfigStepName = new int[MSConfigStepName.values().length];

	static {
		// Each assignment sits in its own try, so a missing constant leaves only its own slot at
		// 0.
		try {
			$SwitchMap$com$midea$iot$msmart$config$MSConfigStepName[MSConfigStepName.BLE_CONNECT.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midea$iot$msmart$config$MSConfigStepName[MSConfigStepName.BLE_GET_SN.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midea$iot$msmart$config$MSConfigStepName[MSConfigStepName.BLE_SENDTOKEN.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midea$iot$msmart$config$MSConfigStepName[MSConfigStepName.BLE_SEND_WIFI_INFO.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midea$iot$msmart$config$MSConfigStepName[MSConfigStepName.FIND_DEVICE_IN_WAN.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
	}
}
