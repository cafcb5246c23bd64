/*
 * Runnable that asks the controller's lua manager to encode a query for one device from a
 * caller-supplied map. It hands the result to a LuaCommandCallback built around this task, which
 * keeps the device, map and caller callback for the later stages.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.entity.MSDevice;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.Map;

/**
 * Control request task
 *
 */
@NBSInstrumented
public final class ControlRequestTask implements Runnable {
	public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
	public DeviceController controller;
	public MSDevice device;
	public Map map;
	public final MSDataCallback callback;

	public ControlRequestTask(DeviceController controller, MSDevice msDevice, Map mapControl, MSDataCallback callback) {
		this.controller = controller;
		device = msDevice;
		map = mapControl;
		this.callback = callback;
	}

	@Override
	public final void run() {
		NBSRunnableInstrumentation.preRunMethod(this);
		// The device's type, subtype, SN, enterprise code and product id select how the map is
		// encoded. The device must be non-null when run executes.
		DeviceController.getCache(controller).encodeQuery(
				device.getDeviceType(),
				device.getDeviceSubtype(),
				device.getDeviceSN(),
				device.getDeviceEnterpriseCode(),
				device.getSmartProductId(),
				map, new LuaCommandCallback(this));
		NBSRunnableInstrumentation.sufRunMethod(this);
	}
}
