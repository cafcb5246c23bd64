package app.wxpay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;
import app.core.wxconfig.WxPayConfig;

/** The WeChat pay manager: after init its pay requests carry the WeChat app id. */
@RunWith(RobolectricTestRunner.class)
public class WxPayManagerTest {

    @Test
    public void initTakesTheWeChatAppId() {
        WxPayConfig.appId = "wx5f2c0d9e1a7b3c48";
        AppConfig.getInstance().setServerUrl("http://127.0.0.1:8080/");
        AppConfig.getInstance().setToken("k3y");
        WxPayManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("wx5f2c0d9e1a7b3c48", WxPayManager.getInstance().getAppId());
    }
}
