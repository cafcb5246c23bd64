/*
 * Receives either an error message or an ApConfigStep result, through two separate methods.
 */
package com.branoro.iot.msmart.config.callback;

import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.apconfig.ApConfigStep;

public interface ErrorCallback{
  void onError(final MSErrorMessage errorMessage);
  void onResult(final ApConfigStep apConfigStep);
}
