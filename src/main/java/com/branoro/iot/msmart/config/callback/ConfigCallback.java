/*
 * Abstract callback for one configuration run, typed by its success result T and its progress
 * value type; a subclass must implement all six hooks.
 */
package com.branoro.iot.msmart.config.callback;

import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Map;

public abstract class ConfigCallback<T, Progress> {

  public abstract void onStart();
  public abstract void onFailure(MSErrorMessage errorMessage);
  /**
   * Unlike onFailure, this passes a boolean flag along with the error message.
   */
  public abstract void onFailureFlagged(MSErrorMessage errorMessage, boolean useAlternativeMode);
  public abstract void onProgress(Progress progress);
  public abstract void onErrorInfo(String errorInfo, String oemId, MSErrorInfo msErrorInfo, Map<String,Object> params);
  public abstract void onSuccess(T data);
}
