/*
 * Supplies device key credentials at SDK start-up. ServiceLoader instantiates it through
 * MSInterface.notifyInit, which needs the no-argument constructor. It decodes two embedded strings
 * with StringCodec and stores the results in MSClientContext as device keys.
 */
package com.branoro.iot.msmart;

import com.branoro.iot.msmart.crypto.StringCodec;
import com.branoro.iot.msmart.common.utils.SdkLogger;

/**
 * Interface初始化接口实现类. <br>
 * 该类必须实现{@link IInitListener}, 且必须准备无参的构造函数
 * 在初始化SDK时， ServiceLoader会调用{@link #init()}该方法
 */
public class MSPrivateKeyInitListenerImpl implements IInitListener {

  /**
   * need private key initCredential
   */
  public String encodedKeyName =
      "iUZBfbqSrxDOfcZzqVPX8JZLrZOO8whtiVxLhayNjXmttYw9ttdtuJnrrK5twYt7tuxtRYtetuKtUYw0tuKtlG==";
  public String encodedValueName = "iUZBfYtTttyOfcZzttKtwJZLrZOtTYtytu1tPayNjXm=";

  @Override
  public void init() {
    SdkLogger.logDebug("MSPrivateKeyInitListenerImpl", "init");
    MSClientContext.getInstance().setDeviceKeys(StringCodec.decode(encodedKeyName),
        StringCodec.decode(encodedValueName));
  }
}
