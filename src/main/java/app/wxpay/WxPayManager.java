/*
 * Singleton wrapper around the WeChat open SDK for starting payments. init must run first: it
 * stores the context, creates the API object, loads the signing key and partner id from AppConfig,
 * and registers the app when both app id and key are non-empty. sendPrepayRequest then builds a
 * PayReq, signs its sorted fields with HMAC-SHA256 and sends it. The static payWithWeChat instead
 * sends a request whose fields, signature included, all come from the caller.
 */
package app.wxpay;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.commonui.CommonApplication;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.config.AppConfig;
import app.core.wxconfig.WxPayConfig;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class WxPayManager {
    public Context context;
    public IWXAPI wxApi;
    public String appId;
    public String appKey;
    public String partnerId;
    
    /**
     * Created eagerly in the static block below; its fields stay null until init runs.
     */
    public static WxPayManager INSTANCE;

    static {
        INSTANCE=new WxPayManager();
    }
    
    public static WxPayManager getInstance(){
        return INSTANCE;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }
    
    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
    
    public void init(Context context){
       
        this.context=context;
        // The API object, the registration below and the pay requests all use WxPayConfig.appId.
        this.wxApi = WXAPIFactory.createWXAPI(context,WxPayConfig.appId, false);
        appId= WxPayConfig.appId;
        // The signing key is the AppConfig token, and the partner id is the device id.
        appKey=AppConfig.getInstance().getToken();
        partnerId=AppConfig.getInstance().getDeviceId();
        // Registration is skipped when either value is empty, but wxApi is still created and kept.
        if(!TextUtils.isEmpty(appId)&& !TextUtils.isEmpty(appKey)){
           wxApi.registerApp(appId);
        }
    }

    private String createNonce() {
        // A random UUID with its dashes removed gives a 32-character hex nonce.
        String nonce = UUID.randomUUID().toString().replaceAll("-", "");
        return nonce.length() > 32 ? nonce.substring(0, 31) : nonce;
    }
    
    public void sendPrepayRequest(String prepayOrderNo){
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayOrderNo;

        req.packageValue = "Sign=WXPay";
        req.nonceStr = createNonce();
        // Unix time in whole seconds, for example 5500 ms becomes "5".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // TreeMap sorts keys in case-sensitive String order: appId, nonceStr, packageValue,
        // partnerId, timeStamp. The string that gets signed follows this order.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("appId", req.appId);
        params.put("partnerId", req.partnerId);
        params.put("packageValue", req.packageValue);
        params.put("nonceStr", req.nonceStr);
        params.put("timeStamp", req.timeStamp);
        Iterator<String> keys = params.keySet().iterator();

        StringBuilder stringA = new StringBuilder();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every pair ends in &, giving appId=A&nonceStr=N&...&timeStamp=T& before key=K is
            // added.
            stringA.append(key).append("=").append(params.get(key)).append("&");
        }
        StringBuilder stringSingTemp = stringA.append("key=").append(appKey);
        // appKey serves both inside the signed string and as the HMAC key, and it must be non-null
        // here, which requires init to have run.
        req.sign = HashUtils.hmacSha256(stringSingTemp.toString().getBytes(),appKey.getBytes()).toUpperCase(Locale.CHINA);
        wxApi.sendReq(req);
    }

    
    private String getAppStringResource(String strResName) {
        try {
            int strId = context.getResources().getIdentifier(strResName, "string", context.getPackageName());
            if (strId != 0) {
                return context.getString(strId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up a string resource by name in the context's package. getIdentifier returns 0 for an
     * unknown name, which gives null, as does any exception.
     */
    public static String getStringResource(Context context , String strResName) {
        try {
            int strId = context.getResources().getIdentifier(strResName, "string",  context.getPackageName());
            if (strId != 0) {
                return context.getString(strId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Unlike sendPrepayRequest, this signs nothing itself: the caller supplies every field,
     * including sign. It also overwrites WxPayConfig.appId, so a later init uses this id.
     */
    public static void payWithWeChat(String appId, String prepayId, String partnerId,String packageValue, String nonce, String timeStamp, String sign) {
        final PayReq req = new PayReq();
        WxPayConfig.appId = appId;
        req.appId = appId;
        req.prepayId = prepayId;
        req.partnerId = partnerId;
        req.packageValue = packageValue;
        req.nonceStr = nonce;
        req.timeStamp = timeStamp;
        req.sign = sign;

        // Creates a fresh API object from the application context on each call instead of using
        // the singleton's wxApi.
        IWXAPI api = WXAPIFactory.createWXAPI(CommonApplication.getAppContext(), WxPayConfig.appId, false);
        String appKey = AppConfig.getInstance().getToken();

        // The key is read only to decide whether to register the app id; the request is sent
        // either way.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            api.registerApp(appId);
        }
        api.sendReq(req);
    }
    
    public void release(){
    }
    
}
