/*
 * Data callback fixed to MSDevice values that also adds the no-argument onSnOnline hook.
 */
package com.branoro.iot.msmart.config.callback;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.entity.MSDevice;

public interface MSFindWanDeviceCallback
    extends MSDataCallback<MSDevice> {

  /**
   * 设备上线回调。
   */
  void onSnOnline();
}
