/*
 * Process-wide entry point of the SDK: a lazily created singleton whose methods mostly store
 * values in the MSClientContext singleton, SdkLogger or ApiTypes. initSDK should run first,
 * because it records the context, work mode and config that setTokenErrorCode and setLogAdapter
 * read back. It then applies the log switch, upgrades certificates and lets IInitListener
 * implementations found by ServiceLoader initialise. The BLE name pattern is a static field that
 * the prefix setters rewrite and getMsNameMatch reads.
 */
package com.branoro.iot.msmart;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.iot.msmart.common.BleManager;
import com.branoro.iot.msmart.common.utils.LogAdapter;
import com.branoro.iot.msmart.common.utils.LogEncryptionType;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.network.ApiTypes;
import com.branoro.iot.msmart.http.base.BodyTemplate;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;
import com.branoro.iot.msmart.http.request.ssl.CertificateManager;
import com.branoro.iot.msmart.http.response.MideaResponseBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

public class MSInterface {

  public enum WorkMode {
    INLAND_OBM, INLAND_OPEN, OVERSEAS_OBM, OVERSEAS_OEM
  }

  public static MSInterface instance;

  public boolean isNoProxy = true;

  // 过滤带MSmart设备蓝牙
  public static String mMsNameMatch = "(?i)(midea_|bugu_)[0-9a-f]{2}_[0-9a-z]{4}|(?i)(midea|bugu)";


  /**
   * 获取MSmart私钥
   */
  public void getMSmartPrivateKey(MSCallback callback) {
    MSClientContext.getInstance().setCallback(callback);
  }

  /**
   * 获取SDK实例
   */
  public static MSInterface getInstance() {
    // Created on the first call; every later call returns that same instance.
    if (instance == null) {
      instance = new MSInterface();
    }
    return instance;
  }

  /**
   * 获取密钥校验拦截器
   */
  public BleManager getKeyVerifyIntercept() {
    return MSClientContext.getInstance().getCommandHandler();
  }

  /**
   * 获取SDK版本号
   *
   * @return sdk版本
   */
  public String getSDKVersion() {
    return null;
  }

  /**
   * 获取模块名前缀匹配规则
   *
   * @return 匹配规则
   */
  public static String getMsNameMatch() {
    // Returns the current pattern, which starts as the built-in default and is replaced wholesale
    // by setMSBleNamePrefix or setMSNamePrefix. Because it is static, one pattern applies to the
    // whole process.
    return mMsNameMatch;
  }

  /**
   * 通知所有SDK初始化Interface初始化接口实现类进行初始化
   */
  private void notifyInit() {
    // Each IInitListener registered for ServiceLoader is instantiated and its init() called in
    // discovery order. A Throwable from loading or from any listener is printed and ends the loop,
    // so the listeners after it do not run.
    try {
      ServiceLoader<IInitListener> serviceLoader = ServiceLoader
          .load(IInitListener.class, IInitListener.class.getClassLoader());
      if (null != serviceLoader) {
        for (IInitListener initListener : serviceLoader) {
          SdkLogger.logDebug("MSInit", initListener.getClass().toString());
          initListener.init();
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * 初始化MSSDK
   *
   * @param context      application context
   * @param workMode     工作模式
   * @param msSmartConfig MSmart SDK 配置参数
   */
  public void initSDK(Context context, WorkMode workMode, MSConfig msSmartConfig) {
    // msSmartConfig must not be null, because the log switch reads its enableLog field directly.
    // Context, mode and config are stored before logging and listeners run, so enableLog can write
    // the flag back and listeners can read these values.
    MSClientContext.getInstance()
        .setAppContext(context)
        .setWorkMode(workMode)
        .setConfig(msSmartConfig);
    // 调试模式
    enableLog(msSmartConfig.enableLog);
    // 升级证书
    upgradeCertificates();

    notifyInit();
  }

  /**
   * 设置Host代理
   */
  public void setHostProxy(BodyTemplate bodyTemplate) {
    MSClientContext.getInstance().setEventCallback(bodyTemplate);
  }


  /**
   * 设置日志打印开关
   *
   * @param debug true 输出日志; false 关闭日志
   */
  public synchronized void enableLog(boolean debug) {
    // startWorker runs on every call, even when logging is being turned off. The flag is copied
    // into the stored config only when one exists, so calling this before initSDK changes just the
    // logger.
    SdkLogger.setDebugMode(debug);
    SdkLogger.startWorker();
    MSConfig config = MSClientContext.getInstance().getConfig();
    if (config != null) {
      config.enableLog = debug;
    }
  }

  /**
   * 设置日志加密类型
   *
   * @param logEncryptionType {@link LogEncryptionType} 日志加密类型
   * @param logEncryptionParams 日志加密参数
   */
  public static void setLogEncryption(final LogEncryptionType logEncryptionType, final Map<String, Object> logEncryptionParams) {
    // Static and usable before initSDK: the logger is updated unconditionally, while the config
    // copy is written only once a config exists.
    SdkLogger.setXlogConfig(logEncryptionType, logEncryptionParams);

    MSConfig config = MSClientContext.getInstance().getConfig();
    if (config != null) {
      config.logEncryptionType = logEncryptionType;
      config.logEncryptionParams = logEncryptionParams;
    }
  }

  /**
   * 配网MSmart模块蓝牙名前缀设置(支持标准命名和MSmart命名)
   *
   * @param msBlePrefixVarArgs 模块名前缀可变长数据, 在数组内的模块名都能够搜索到
   */
  public static void setMSBleNamePrefix(final String... msBlePrefixVarArgs) {
    // For each prefix two alternatives are built: a strict form (prefix, underscore, two hex
    // digits, underscore, four alphanumerics) and the bare prefix, each joined with |. For
    // example, ("midea", "bugu") yields
    // (?i)(midea_[0-9a-f]{2}_[0-9a-z]{4}|bugu_[0-9a-f]{2}_[0-9a-z]{4})|(?i)(midea|bugu), which
    // matches the same names as the built-in default. Prefixes are inserted unescaped, so any
    // regex metacharacters in them act as pattern syntax.
    int msArgsLength = msBlePrefixVarArgs.length;
    String regexMSStr = "";
    String regexStandardStr = "";
    for (int index = 0; index < msArgsLength; index++) {
      regexMSStr = regexMSStr + (TextUtils.isEmpty(regexMSStr) ? "" : "|")
          + msBlePrefixVarArgs[index] + "_[0-9a-f]{2}_[0-9a-z]{4}";
      regexStandardStr = regexStandardStr + (TextUtils.isEmpty(regexStandardStr) ? "" : "|")
          + msBlePrefixVarArgs[index];
    }
    mMsNameMatch = "(?i)(" + regexMSStr + ")"
        + "|(?i)(" + regexStandardStr + ")";
  }


  /**
   * 配网MSmart模块蓝牙名前缀设置(支持MSmart命名)
   *
   * @param msNamePrefix MSmart蓝牙模块DeviceName 前缀
   * 例如蓝牙模块DeviceName为 M_04_0009, 则此处配置为 M
   */
  public static void setMSNamePrefix(String msNamePrefix) {
    // With "M" this gives (?i)(M_[0-9a-f]{2}_[0-9a-z]{4})|(?i)(M), so M_04_0009 fits the strict
    // alternative, and (?i) makes both alternatives case-insensitive.
    mMsNameMatch = "(?i)(" + msNamePrefix
        + "_[0-9a-f]{2}_[0-9a-z]{4})"
        + "|(?i)(" + msNamePrefix + ")";
  }

  /**
   * 设置token错误码
   *
   * @param errorCodes 错误码列表
   */
  public void setTokenErrorCode(List<Integer> errorCodes) {
    // The work mode stored by initSDK picks the request type: both OBM modes map to Type_MAS,
    // INLAND_OPEN to Type_OPEN and OVERSEAS_OEM to Type_OEM. If no branch matches, for example
    // with a null mode, the codes are not stored.
    if (MSClientContext.getInstance().getWorkMode() == WorkMode.OVERSEAS_OBM
        || MSClientContext.getInstance().getWorkMode() == WorkMode.INLAND_OBM) {
      ApiTypes.getInstance().setErrorCodes(ApiTypes.RequestType.Type_MAS, errorCodes);
    } else if(MSClientContext.getInstance().getWorkMode() == WorkMode.INLAND_OPEN){
      ApiTypes.getInstance().setErrorCodes(ApiTypes.RequestType.Type_OPEN, errorCodes);
    } else if (MSClientContext.getInstance().getWorkMode() == WorkMode.OVERSEAS_OEM){
      ApiTypes.getInstance().setErrorCodes(ApiTypes.RequestType.Type_OEM, errorCodes);
    }
  }

  /**
   * 设置accessToken
   *
   * @param accessToken accessToken
   */
  public void setAccessToken(String accessToken) {
    MSClientContext.getInstance().setToken(accessToken);
  }

  /**
   * Unlike the overload above, which only replaces the token through setToken, this one goes
   * through updateToken together with a session id.
   */
  public void setAccessToken(String accessToken, String sessionId) {
    MSClientContext.getInstance().updateToken(accessToken, sessionId);
  }

  /**
   * 设置accessToken，sessionId，tokenPartOne，tokenPartTwo和账号系统信息等
   *
   * @param accessToken accessToken
   * @param sessionId sessionId
   * @param tokenPartOne keyPartOne
   * @param tokenPartTwo keyPartTwo
   * @param extraParams 账号系统设置的一些额外参数信息, key:参数名称, value:参数值
   */
  public void setLoginInfo(String accessToken, String sessionId, String tokenPartOne, String tokenPartTwo, HashMap<String, Object> extraParams) {
    // Same chain as the four-argument overload, except that the token and session id go through
    // updateToken rather than setToken.
    MSClientContext.getInstance().updateToken(accessToken, sessionId)
        .setTokenPartOne(tokenPartOne)
        .setTokenPartTwo(tokenPartTwo)
        .setExtraParams(extraParams);
  }

  /**
   * 设置accessToken，tokenPartOne，tokenPartTwo和账号系统信息等
   *
   * @param accessToken accessToken
   * @param tokenPartOne keyPartOne
   * @param tokenPartTwo keyPartTwo
   * @param extraParams 账号系统设置的一些额外参数信息, key:参数名称, value:参数值
   */
  public void setLoginInfo(String accessToken, String tokenPartOne, String tokenPartTwo, HashMap<String, Object> extraParams) {
    MSClientContext.getInstance().setToken(accessToken)
        .setTokenPartOne(tokenPartOne)
        .setTokenPartTwo(tokenPartTwo)
        .setExtraParams(extraParams);
  }

  /**
   * 检测当前私钥是否可用
   *
   * @return true 有效， false无效
   */
  public boolean msmartPirvatekeyEnable() {
    return MSClientContext.getInstance().hasValidCredentials();
  }


  /*
   * 设置TokenRefresh实例
   */
  public void setTokenRefreshDelegate(MSTokenRefresh tokenRefresh) {
    MSClientContext.getInstance().setTokenRefresher(tokenRefresh);
  }

  /**
   * 是否不使用代理
   */
  public boolean isNoProxy() {
    return this.isNoProxy;
  }

  /**
   * 升级证书验证相关文件
   */
  public void upgradeCertificates() {
    CertificateManager.upgrade();
  }

  public void setKeyVerifyIntercept(BleManager commandHandler) {
    MSClientContext.getInstance().setCommandHandler(commandHandler);
  }

  /**
   * 设置日志适配类.
   *
   * @param logAdapter 日志适配类.
   */
  public void setLogAdapter(LogAdapter logAdapter) {
    // The stored config is dereferenced without a null check, so a config must already be set, as
    // initSDK does. Its current log encryption type is passed along with the adapter.
    SdkLogger.setLogAdapter(MSClientContext.getInstance().getConfig().logEncryptionType, logAdapter);
  }

  /**
   * 清除数据库数据
   */
  public void clearDbData() {
    MSClientContext.getInstance();
    MSClientContext.clearCache();
  }

  /**
   * 设置全局异常处理
   */
  public static void setGlobalErrorHandler(MSGlobalErrorHandler handler) {
    // Static, so a handler can be installed without first obtaining the MSInterface instance. It
    // is kept in MSClientContext.
    MSClientContext.getInstance().setErrorHandler(handler);
  }

  /**
   * 全局异常回调
   */
  public interface MSGlobalErrorHandler {

    /**
     * @param error   错误类型
     * @param request 原请求
     * @param callback 原回调
     */
    boolean handleError(MSErrorMessage error, TokenRefreshRequest request, MSDataCallback<MideaResponseBody> callback);

  }
}
