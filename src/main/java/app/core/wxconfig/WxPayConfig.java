package app.core.wxconfig;

/** The WeChat app id that pay requests and the WeChat registration use; payWithWeChat sets it. */
public class WxPayConfig {
    public static String appId;
}
