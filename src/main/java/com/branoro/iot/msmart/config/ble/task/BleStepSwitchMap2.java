/*
 * Builds a lookup array indexed by MSConfigStepName ordinal that gives BLE_CONNECT case 1,
 * BLE_GET_SN 2 and BLE_SENDTOKEN 3; every other step keeps 0.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.branoro.iot.msmart.config3.MSConfigStepName;

/**
 * 设备蓝牙配置步骤Map
 */
public final class BleStepSwitchMap2 {
	public static final int[] $SwitchMap$com$midea$iot$msmart$config$MSConfigStepName = new int[MSConfigStepName.values().length];

	static {
		// A missing constant raises NoSuchFieldError, which is swallowed so that slot stays 0.
		try {
			$SwitchMap$com$midea$iot$msmart$config$MSConfigStepName[MSConfigStepName.BLE_CONNECT.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midea$iot$msmart$config$MSConfigStepName[MSConfigStepName.BLE_GET_SN.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$midea$iot$msmart$config$MSConfigStepName[MSConfigStepName.BLE_SENDTOKEN.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
