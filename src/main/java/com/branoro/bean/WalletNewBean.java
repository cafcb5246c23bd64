/*
 * Builds signed parameter sets for a wallet web service and opens the wallet's H5 pages inside the
 * app. Most flows collect device and user fields in a sorted TreeMap and join the non-empty
 * entries into key=value&... text. They MD5 that text and send the digest to the RSA endpoint on
 * the MAP host to get a signature. They then either post the signed map to the WALLET host for a
 * token, or package it as an H5WalletInfo holding a URL and a form body. One shared instance
 * listens on EventBus for lucky-money jump and pay events, and results leave as a posted
 * WalletEvent, a started web page, or a toast. Calls made with execute() block, and the event
 * handlers here run them on background schedulers.
 */
package com.branoro.bean;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.drarezo.http.core.OkHttpClientFactory;
import com.drarezo.im.api.MIMClient;
import com.drarezo.log.MLog;
import com.branoro.commonui.util.DeviceUtils;
import com.drarezo.util.NetworkUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.event.WalletPayLuckyMoneyEvent;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.MD5Util;
import com.branoro.commonui.util.WebHelper;
import com.branoro.events.WalletEvent;
import com.branoro.luckymoney.event.LmJumpEvent;
import com.branoro.luckymoney.event.LmPayEvent;
import com.branoro.rest.WalletNewClient;
import com.branoro.type.PayChannelType;
import com.branoro.utils.AppUtil;
import com.branoro.utils.ChatUtil;

import app.config.rest.client.RestClientBuilderHolder;
import app.env.WalletEnv;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * Holds the application context and the last chosen pay channel, and acts as the EventBus
 * subscriber for wallet-related events.
 */
public class WalletNewBean {

    /**
     * Set by getInstance on its first call; the context passed to later calls is ignored.
     */
    public static WalletNewBean instance;

    public static final String LOG_TAG = "WalletNewBean";

    /**
     * Config key read by getWalletHost; when the key has no value, WalletEnv.walletHost() is used
     * instead.
     */
    public static final String WALLET_HOST_KEY = "midea_wallet_host";

    /**
     * Picks the base URL in getOldClient: MAP goes to WalletEnv.rsaHost(), which signs digests,
     * and WALLET goes to WalletEnv.walletHost(), which issues tokens.
     */
    public enum RequestMode {
        MAP,
        WALLET
    }

    /**
     * Called once when an openWallet attempt ends, whether it succeeded or failed, on both the
     * legacy path and the new-API path.
     */
    public interface OpenCallback {
        void onResult();
    }

    /**
     * 上下文
     */
    public Context context;
    /**
     * Set to PayChannelType.LM when the new-API wallet page or the lucky-money pay page is opened.
     */
    public PayChannelType payChannel;

    public static void init(Context context) {
        getInstance(context);
    }

    /**
     * Creates the instance lazily, so the first caller's context is the one kept for every later
     * use.
     */
    public static WalletNewBean getInstance(Context context) {
        if (instance == null) {
            instance = new WalletNewBean(context);
        }
        return instance;
    }

    public WalletNewBean(Context context) {
        this.context = context;
        // Registering subscribes this object to the @Subscribe handlers below; every WalletNewBean
        // built directly with the constructor also registers.
        EventBus.getDefault().register(this);
    }


    /**
     * wallet URL
     *
     * @return 地址
     */
    public static String getWalletHost() {
        // Page paths are appended to this value with no separator, as in getPayEcardUrl adding
        // "mxCard/mxCardPay.htm", so the host string has to end with the path separator.
        return ConfigBean.getInstance().get(WALLET_HOST_KEY, WalletEnv.walletHost(), true);
    }

    public PayChannelType getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(PayChannelType payChannel) {
        this.payChannel = payChannel;
    }

    public String getPayEcardUrl() {
        return getWalletHost() + "mxCard/mxCardPay.htm";
    }

    public String getWalletUserId() {
        // The wallet login name is the app's last signed-in uid.
        return CommonApplication.getAppContext().getLastUid();
    }

    /**
     * 基础请求参数（含流水号、token生成时间、sessionId）
     */
    public TreeMap<String, String> prepareNewBaseTokenParams(String service) {

        // A TreeMap iterates keys in natural string order, and every signing loop joins entries in
        // that order; for example "charset" comes before "imei", which comes before "login_name".
        TreeMap<String, String> webRequestParams = new TreeMap<>();
        //1、接口的标识符
        webRequestParams.put("service", service);
        //2、版本号
        webRequestParams.put("version", "2.0.0.0");
        //3、唯一流水号
        webRequestParams.put("req_seq_number", ChatUtil.getRandomSource());
        //4、商户的唯一标识
        webRequestParams.put("partner", WalletEnv.partner());
        //5、参数编码字符集
        webRequestParams.put("charset", "UTF-8");
        //6、签名类型
        webRequestParams.put("sign_type", "MD5_RSA_TW");
        //7、登录名
        webRequestParams.put("login_name", getWalletUserId());

        //8、token生成时间，格式：yyyyMMddHHmmss
        String tokenTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // The timestamp is taken at call time with the device's default time zone. Callers that
        // reuse a fetched token overwrite it with the token_time sent when that token was fetched.
        webRequestParams.put("token_time", tokenTime);

        //9、用户ip
        webRequestParams.put("ip", NetworkUtils.getLocalIpAddress());
        //10、用户sessionId
        webRequestParams.put("session_id", MD5Util.getWalletMd5(String.valueOf(System.currentTimeMillis())));
        //11、用户的mac地址
        webRequestParams.put("mac", DeviceUtils.getMacAddress(context));
        //12、用户的imei
        webRequestParams.put("imei", DeviceUtils.getAndroidID(context));

        return webRequestParams;
    }

    /**
     * Unlike prepareNewBaseTokenParams, this omits req_seq_number, token_time and session_id, and
     * reads the imei field from ANDROID_ID through MIMClient's context; fetchAuthToken adds the
     * sequence number and the time itself.
     */
    public TreeMap<String, String> prepareBaseParams(String service) {
        TreeMap<String, String> webRequestParams = new TreeMap<>();
        //1、接口的标识符
        webRequestParams.put("service", service);
        //2、版本号
        webRequestParams.put("version", "2.0.0.0");
        //3、商户的唯一标识
        webRequestParams.put("partner", WalletEnv.partner());
        //4、参数编码字符集
        webRequestParams.put("charset", "UTF-8");
        //5、签名类型
        webRequestParams.put("sign_type", "MD5_RSA_TW");
        //6、用户ip
        webRequestParams.put("ip", NetworkUtils.getLocalIpAddress());
        //7、用户的imei
        webRequestParams.put("imei", Settings.System.getString(MIMClient.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        //8、用户的mac地址
        webRequestParams.put("mac", DeviceUtils.getMacAddress(context));
        //9、登录名
        webRequestParams.put("login_name", getWalletUserId());
        return webRequestParams;
    }

    /**
     * Returns the exact parameters sent to the red-packet token endpoint plus the returned
     * "token", or null if the signature or the token cannot be obtained. doRedPacketPay reuses its
     * req_seq_number, token_time and session_id.
     */
    private Map<String, String> fetchRedPacketToken() {
        Map<String, String> params = new HashMap<>();
        try {
            TreeMap<String, String> webRequestParams = prepareNewBaseTokenParams("redPacket_auth_token");
            StringBuilder signBuilder = new StringBuilder();
            for (String key : webRequestParams.keySet()) {
                String value = webRequestParams.get(key);
                // Empty or null values are left out of both the signed text and the sent map, so
                // the server receives exactly the set that was signed.
                if (!TextUtils.isEmpty(value)) {
                    signBuilder.append(key).append("=").append(value);
                    signBuilder.append("&");
                    params.put(key, value);
                }
            }
            // Drops the trailing "&"; the builder is never empty here because "service" is always
            // a non-empty literal.
            String sign = signBuilder.substring(0, signBuilder.length() - 1);
            // The MD5 digest of the joined text goes to the RSA endpoint, and the message it
            // returns is used as the "sign" value.
            String addressMd5 = MD5Util.getWalletMd5(sign);
            //md5加密的字符串通过rsa加密
            retrofit2.Response<WalletNewClient.RSAResult> rsaResponse = getOldClient(RequestMode.MAP)
                    .getRSAData(addressMd5).execute();

            if (rsaResponse == null || !rsaResponse.isSuccessful()
                    || rsaResponse.body() == null) {
                return null;
            }

            WalletNewClient.RSAResult rsaResult = rsaResponse.body();
            if (TextUtils.isEmpty(rsaResult.getMsg())) {
                return null;
            }
            String rsaData = rsaResult.getMsg();
            webRequestParams.put("sign", rsaData);
            // "sign" is added only after the digest has been computed, so it is never part of the
            // signed text.
            params.put("sign", rsaData);
            //请求
            retrofit2.Response<WalletNewClient.TokenResult> response =
                    getOldClient(RequestMode.WALLET).getNewRedPacketToken(params).execute();
            if (response == null || !response.isSuccessful()
                    || response.body() == null) {
                return null;
            }
            WalletNewClient.TokenResult tokenResult = response.body();
            if (TextUtils.isEmpty(tokenResult.getToken())) {
                return null;
            }
            params.put("token", tokenResult.getToken());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return params;

    }

    /**
     * Same signing and token steps as fetchRedPacketToken, but uses service "mxCard_auth_token"
     * and the getNewWalletToken endpoint; doWalletCharge consumes the result.
     */
    private Map<String, String> fetchMxCardToken() {
        Map<String, String> params = new HashMap<>();
        try {
            TreeMap<String, String> webRequestParams = prepareNewBaseTokenParams("mxCard_auth_token");
            StringBuilder signBuilder = new StringBuilder();
            for (String key : webRequestParams.keySet()) {
                String value = webRequestParams.get(key);
                if (!TextUtils.isEmpty(value)) {
                    signBuilder.append(key).append("=").append(value);
                    signBuilder.append("&");
                    params.put(key, value);
                }
            }
            String sign = signBuilder.substring(0, signBuilder.length() - 1);
            String addressMd5 = MD5Util.getWalletMd5(sign);
            //md5加密的字符串通过rsa加密
            retrofit2.Response<WalletNewClient.RSAResult> rsaResponse = getOldClient(RequestMode.MAP)
                    .getRSAData(addressMd5).execute();

            if (rsaResponse == null || !rsaResponse.isSuccessful()
                    || rsaResponse.body() == null) {
                return null;
            }

            WalletNewClient.RSAResult rsaResult = rsaResponse.body();
            if (TextUtils.isEmpty(rsaResult.getMsg())) {
                return null;
            }
            String rsaData = rsaResult.getMsg();
            webRequestParams.put("sign", rsaData);
            params.put("sign", rsaData);
            //请求
            retrofit2.Response<WalletNewClient.TokenResult> response =
                    getOldClient(RequestMode.WALLET).getNewWalletToken(params).execute();
            if (response == null || !response.isSuccessful()
                    || response.body() == null) {
                return null;
            }
            WalletNewClient.TokenResult tokenResult = response.body();
            if (TextUtils.isEmpty(tokenResult.getToken())) {
                return null;
            }
            params.put("token", tokenResult.getToken());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return params;

    }

    /**
     * Builds a fresh Retrofit client on each call for the given base URL; openWalletViaNewApi uses
     * it with WalletEnv.newApiHost().
     */
    public WalletNewClient getNewClient(String baseUrl) {

        return new RestClientBuilderHolder.RestClientBuilder()
                .client(buildHttpClientBuilder())
                .baseUrl(baseUrl)
                .create(WalletNewClient.class);
    }

    /**
     * Every RequestMode value has a case, so baseUrl is always assigned before the client is
     * built.
     */
    public WalletNewClient getOldClient(RequestMode mode) {
        String baseUrl = null;
        switch (mode) {
            case WALLET:
                baseUrl = WalletEnv.walletHost();
                break;
            case MAP:
                baseUrl = WalletEnv.rsaHost();
                break;
        }
        return new RestClientBuilderHolder.RestClientBuilder()
                .client(buildHttpClientBuilder())
                .baseUrl(baseUrl)
                .create(WalletNewClient.class);
    }

    /**
     * okHttpBuilder
     */
    private OkHttpClient.Builder buildHttpClientBuilder() {
        // Each client gets a 30-second read timeout and a network interceptor that adds a JSON
        // Content-Type header to every outgoing request.
        return OkHttpClientFactory.newBuilder().readTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        okhttp3.Request request = chain.request().newBuilder().addHeader("Content-Type", "application/json").build();
                        return chain.proceed(request);
                    }
                });
    }

    /**
     * A non-empty newApiHost selects the single-request flow that returns a ready URL and body;
     * otherwise the legacy multi-step token flow runs and reports through a WalletEvent.
     */
    public void openWallet(final OpenCallback openCallback) {
        if (!TextUtils.isEmpty(WalletEnv.newApiHost())) {
            openWalletViaNewApi(openCallback);
        } else {
            openWalletViaLegacyAuth(openCallback);
        }
    }


    private void openWalletViaLegacyAuth(final OpenCallback openCallback) {
        // Observable.empty() completes right away on the appPool scheduler, so the doOnTerminate
        // action runs the blocking token calls on that pool rather than on the caller's thread.
        Observable.empty().subscribeOn(AppUtil.appPool())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        try {
                            fetchAuthTokenFor(WalletNewBean.this);
                        } catch (Exception e) {
                            MLog.e(e);
                        } finally {
                            // The callback runs in finally, after fetchAuthToken has already
                            // posted its WalletEvent.
                            if (openCallback != null) {
                                openCallback.onResult();
                            }
                        }
                    }
                })
                .subscribe();
    }


    public static void fetchAuthTokenFor(WalletNewBean walletNewBean) {
        walletNewBean.fetchAuthToken();
    }

    /**
     * Looks up a string resource by name in the context's package; returns null when no such
     * resource exists (id 0) or when the lookup throws.
     */
    private String getStringByName(String name) {
        try {
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            if (id != 0)
                return context.getString(id);
        } catch (Exception e) {
            MLog.e(e);
        }
        return null;
    }

    /**
     * Two stages: it first gets a signed "wallet_auth_token" token, then builds a signed
     * "wallet_auth_req" form for auth/req.htm. The finally block posts exactly one WalletEvent,
     * which carries either an error text or the h5WalletInfo, and the early returns still reach
     * it.
     */
    private void fetchAuthToken() {
        WalletEvent event = new WalletEvent();
        try {
            // 流水号
            String reqSeqNumber = ChatUtil.getRandomSource();
            // token生成时间
            String tokenTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // 获取token的请求参数
            Map<String, String> jsWebMap = new HashMap<String, String>();
            // 参与签名的参数
            TreeMap<String, String> webRequestParams;
            webRequestParams = prepareBaseParams("wallet_auth_token");
            // The same sequence number and token time are reused in the second stage below, so the
            // page request matches the token request.
            webRequestParams.put("req_seq_number", reqSeqNumber);
            webRequestParams.put("token_time", tokenTime);

            StringBuilder signBuilder = new StringBuilder();
            for (String key : webRequestParams.keySet()) {
                String value = webRequestParams.get(key);

                if (!TextUtils.isEmpty(value)) {
                    signBuilder.append(key).append("=").append(value);
                    signBuilder.append("&");

                    jsWebMap.put(key, value);
                }
            }
            // 去除最后一个&符号
            String sign = signBuilder.substring(0, signBuilder.length() - 1);

            // 将sign md5签名
            String addressMd5 = MD5Util.getWalletMd5(sign);
            // 将md5字符串传入RSA签名接口，获取加密后的签名
            WalletNewClient.RSAResult rsaResult = null;

            Response<WalletNewClient.RSAResult> rsaResponse = getOldClient(RequestMode.MAP).getRSAData(addressMd5).execute();

            if (rsaResponse == null || !rsaResponse.isSuccessful() || rsaResponse.body() == null) {
                event.error = "获取钱包签名失败";
                return;
            }

            rsaResult = rsaResponse.body();
            if (TextUtils.isEmpty(rsaResult.getMsg())) {
                event.error = "获取RSA签名失败";
                return;
            }

            // 将加密的签名放入参数中
            String rsaData = rsaResult.getMsg();
            webRequestParams.put("sign", rsaData);
            jsWebMap.put("sign", rsaData);

            WalletNewClient.TokenResult tokenResult;
            Response<WalletNewClient.TokenResult> response = getOldClient(RequestMode.WALLET).getToken(jsWebMap).execute();

            // 用签名后的参数获取token
            if (response == null || !response.isSuccessful() || response.body() == null) {
                event.error = "连接钱包服务器失败";
                return;
            }

            tokenResult = response.body();
            if (TextUtils.isEmpty(tokenResult.getToken())) {
                // The error text joins the server's code and message; for example, code "E01" and
                // message "x" give "[E01]x".
                event.error = String.format("[%s]%s", tokenResult.getResult_code(), tokenResult.getResult_msg());
                return;
            }

            // Builds a new parameter set rather than reusing the token request's map; it adds the
            // token and a fixed language, and only buildSignedQuery signs it.
            webRequestParams = prepareBaseParams("wallet_auth_req");
            webRequestParams.put("req_seq_number", reqSeqNumber);
            webRequestParams.put("token_time", tokenTime);
            webRequestParams.put("token", tokenResult.getToken());
            webRequestParams.put("language", "ZH");

            H5WalletInfo h5WalletInfo = new H5WalletInfo();
            h5WalletInfo.setMethod("post");
            // RSA signing goes through the MAP host; the returned text is the raw joined pairs
            // plus "&sign=" and the URL-encoded signature, and the other values are not encoded.
            String webReq = buildSignedQuery(webRequestParams, RequestMode.MAP, true);
            h5WalletInfo.setUrl(getWalletHost() + "auth/req.htm");
            h5WalletInfo.setParams(webReq);
            event.h5WalletInfo = h5WalletInfo;
        } catch (Exception e) {
            e.printStackTrace();
            event.error = "连接钱包服务器失败";
        } finally {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 卡充值
     */
    public void doWalletCharge(
            String employeeNo,
            long amount
    ) {

        // The token is fetched before the input checks, so a token request is sent even when
        // employeeNo is empty or amount is not positive.
        Map<String, String> tokenResult = fetchMxCardToken();
        if (tokenResult == null || tokenResult.isEmpty() || tokenResult.size() < 0) {
            ToastUtils.showShort(context, "获取钱包Token失败");
            return;
        }

        if (TextUtils.isEmpty(employeeNo)) {
            ToastUtils.showShort(context, "员工号为空");
            return;
        }

        // Zero and negative amounts are rejected; a valid amount is sent as its decimal string, so
        // 500 becomes "500".
        if (amount <= 0) {
            ToastUtils.showShort(context, "充值金额异常");
            return;
        }

        try {

            Map<String, String> jsWebMap = new HashMap<>();
            TreeMap<String, String> webRequestParams;
            // The fresh sequence number, time and session id generated here are then overwritten
            // with the values from the token request, so the charge page matches the token.
            webRequestParams = prepareNewBaseTokenParams("wallet_h5_mxCard");

            webRequestParams.put("token", tokenResult.get("token"));
            webRequestParams.put("req_seq_number", tokenResult.get("req_seq_number"));
            webRequestParams.put("token_time", tokenResult.get("token_time"));
            webRequestParams.put("session_id", tokenResult.get("session_id"));

            // personId and amount join the signed set, and in key order "amount" sorts first.
            webRequestParams.put("personId", employeeNo);
            webRequestParams.put("amount", String.valueOf(amount));

            StringBuilder signBuilder = new StringBuilder();
            for (String key : webRequestParams.keySet()) {
                String value = webRequestParams.get(key);

                if (!TextUtils.isEmpty(value)) {
                    signBuilder.append(key).append("=").append(value);
                    signBuilder.append("&");

                    jsWebMap.put(key, value);
                }
            }
            // 去除最后一个&符号
            String sign = signBuilder.substring(0, signBuilder.length() - 1);

            // 将sign md5签名
            String addressMd5 = MD5Util.getWalletMd5(sign);
            // 将md5字符串传入RSA签名接口，获取加密后的签名
            WalletNewClient.RSAResult rsaResult = null;

            retrofit2.Response<WalletNewClient.RSAResult> rsaResponse = getOldClient(RequestMode.MAP)
                    .getRSAData(addressMd5).execute();

            if (rsaResponse == null || !rsaResponse.isSuccessful() || rsaResponse.body() == null) {
                ToastUtils.showShort(context, "获取钱包签名失败");
                return;
            }

            rsaResult = rsaResponse.body();
            if (TextUtils.isEmpty(rsaResult.getMsg())) {
                ToastUtils.showShort(context, "获取RSA签名失败");
                return;
            }

            // 将加密的签名放入参数中
            String rsaData = rsaResult.getMsg();
            // The signature joins the map after the digest; buildQueryString then places "sign" in
            // sorted key order with its value URL-encoded.
            webRequestParams.put("sign", rsaData);
            jsWebMap.put("sign", rsaData);

            H5WalletInfo h5WalletInfo = new H5WalletInfo();
            h5WalletInfo.setMethod("post");

            String webReq = buildQueryString(webRequestParams);
            h5WalletInfo.setUrl(getWalletHost() + "mxCard/charge.htm");
            h5WalletInfo.setParams(webReq);

            //打开钱包
            WebHelper.intent(context)
                    .h5WalletInfo(h5WalletInfo)
                    .from(From.WEB_WALLET)
                    .start();

        } catch (Exception e) {
            // Any failure after the token step is only printed; the user sees no toast.
            e.printStackTrace();
        }
    }


    /**
     * 红包支付
     *
     * @return h5WalletInfo
     */
    public H5WalletInfo doRedPacketPay(TreeMap<String, String> param) {
        // A null or empty map is rejected before any network call.
        if (param == null || param.isEmpty() || param.size() < 0) {
            ToastUtils.showShort(context, "红包信息不能为空");
            return null;
        }
        Map<String, String> tokenResult = fetchRedPacketToken();
        if (tokenResult == null || tokenResult.isEmpty() || tokenResult.size() < 0) {
            ToastUtils.showShort(context, "获取钱包Token失败");
            return null;
        }
        try {

            Map<String, String> jsWebMap = new HashMap<>();
            TreeMap<String, String> webRequestParams;
            webRequestParams = prepareNewBaseTokenParams("wallet_h5_redPacket");

            webRequestParams.put("token", tokenResult.get("token"));
            webRequestParams.put("req_seq_number", tokenResult.get("req_seq_number"));
            webRequestParams.put("token_time", tokenResult.get("token_time"));
            webRequestParams.put("session_id", tokenResult.get("session_id"));
            // login_name is put again with the same uid the base parameters already hold.
            webRequestParams.put("login_name", getWalletUserId());

            // A key missing from param stores null in the TreeMap, and the signing loop and
            // buildQueryString both skip it because TextUtils.isEmpty(null) is true.
            webRequestParams.put("packId", param.get("packId"));
            // subject is a fixed literal rather than a value taken from param.
            webRequestParams.put("subject", "测试，暂时固定");
            webRequestParams.put("type", param.get("type"));
            webRequestParams.put("message", param.get("message"));
            webRequestParams.put("amount", param.get("amount"));
            webRequestParams.put("timeoutSec", param.get("timeoutSec"));


            StringBuilder signBuilder = new StringBuilder();
            for (String key : webRequestParams.keySet()) {
                String value = webRequestParams.get(key);

                if (!TextUtils.isEmpty(value)) {
                    signBuilder.append(key).append("=").append(value);
                    signBuilder.append("&");

                    jsWebMap.put(key, value);
                }
            }
            // 去除最后一个&符号
            String sign = signBuilder.substring(0, signBuilder.length() - 1);

            // 将sign md5签名
            String addressMd5 = MD5Util.getWalletMd5(sign);
            // 将md5字符串传入RSA签名接口，获取加密后的签名
            WalletNewClient.RSAResult rsaResult = null;

            retrofit2.Response<WalletNewClient.RSAResult> rsaResponse = getOldClient(RequestMode.MAP)
                    .getRSAData(addressMd5).execute();

            if (rsaResponse == null || !rsaResponse.isSuccessful() || rsaResponse.body() == null) {
                ToastUtils.showShort(context, "获取签名失败");
                return null;
            }

            rsaResult = rsaResponse.body();
            if (TextUtils.isEmpty(rsaResult.getMsg())) {
                ToastUtils.showShort(context, "获取RSA签名失败");
                return null;
            }

            // 将加密的签名放入参数中
            String rsaData = rsaResult.getMsg();
            webRequestParams.put("sign", rsaData);
            jsWebMap.put("sign", rsaData);

            H5WalletInfo h5WalletInfo = new H5WalletInfo();
            h5WalletInfo.setMethod("post");

            String webReq = buildQueryString(webRequestParams);
            // Uses the same configured host lookup as getWalletHost.
            h5WalletInfo.setUrl(ConfigBean.getInstance().get(WALLET_HOST_KEY, WalletEnv.walletHost(), true) + "h5/redPacket/payPwd.htm");
            h5WalletInfo.setParams(webReq);
            return h5WalletInfo;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when an exception was thrown inside the try block.
        return null;
    }

    /**
     * Joins the non-empty pairs and signs their MD5, either through the RSA endpoint of
     * requestMode when rsa is true or by using the MD5 itself when it is false. For example, {a=1,
     * b=, c=x} yields "a=1&c=x&sign=..." because b is skipped. As a side effect, a successful RSA
     * call stores "sign" in the caller's map.
     */
    private String buildSignedQuery(TreeMap<String, String> webRequestParams, RequestMode requestMode, boolean rsa) throws IOException {
        StringBuilder signBuilder = new StringBuilder();
        for (String key : webRequestParams.keySet()) {
            String value = webRequestParams.get(key);

            if (!TextUtils.isEmpty(value)) {
                signBuilder.append(key).append("=").append(value);
                signBuilder.append("&");
            }
        }
        // 去除最后一个&符号
        String sourceSign = signBuilder.substring(0, signBuilder.length() - 1);

        // 将sourceSign md5签名
        String md5Sign = MD5Util.getWalletMd5(sourceSign);

        // Logs the digest, not the RSA signature.
        MLog.d(LOG_TAG, String.format("md5:%s", md5Sign));

        if (rsa) {
            // 将md5字符串传入RSA签名接口，获取加密后的签名
            WalletNewClient.RSAResult rsaResult;

            Response<WalletNewClient.RSAResult> rsaResponse = getOldClient(requestMode).getRSAData(md5Sign).execute();
            if (rsaResponse == null || !rsaResponse.isSuccessful() || rsaResponse.body() == null) {
                // If the RSA call fails, the pairs come back with no sign field at all rather than
                // with an error.
                return sourceSign;
            }
            rsaResult = rsaResponse.body();

            // 将加密的签名放入参数中
            String rsaData = rsaResult.getMsg();
            webRequestParams.put("sign", rsaData);

            // URLEncoder form-encodes the signature, turning characters such as "+", "/" and "="
            // into percent escapes.
            return sourceSign + "&sign=" + URLEncoder.encode(rsaData, "UTF-8");
        } else {
            return sourceSign + "&sign=" + URLEncoder.encode(md5Sign, "UTF-8");
        }
    }


    /**
     * Joins the sorted, non-empty entries as key=value pairs separated by "&", with each value URL-encoded.
     */
    private String buildQueryString(TreeMap<String, String> webRequestParams) {
        StringBuilder signBuilder = new StringBuilder();
        for (String key : webRequestParams.keySet()) {
            String value = webRequestParams.get(key);

            if (!TextUtils.isEmpty(value)) {
                // Only values are encoded, keys are not; Uri.encode writes a space as "%20",
                // whereas URLEncoder in buildSignedQuery writes it as "+".
                signBuilder.append(key).append("=").append(Uri.encode(value));
                signBuilder.append("&");
            }
        }
        // 去除最后一个&符号
        return signBuilder.substring(0, signBuilder.length() - 1);
    }


    /**
     * EventBus delivers this on a background thread, and the wallet opens with no callback.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(LmJumpEvent event) {
        openWallet(null);
    }

    /**
     * Delivered on the main thread, so the blocking signing work moves to a new thread and the
     * result comes back to the main thread to start the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final WalletPayLuckyMoneyEvent event) {
        try {

            final TreeMap params = event.getMap();

            Flowable
                    .fromCallable(new Callable<H5WalletInfo>() {

                        @Override
                        public H5WalletInfo call() throws Exception {
                            H5WalletInfo h5WalletInfo = new H5WalletInfo();
                            // A map with exactly the two keys "url" and "param" is treated as an
                            // already-built request and used as is, with no signing.
                            if (params.size() == 2 && params.containsKey("url") && params.containsKey("param")) {
                                h5WalletInfo.setMethod("post");
                                h5WalletInfo.setUrl((String) params.get("url"));
                                h5WalletInfo.setParams((String) params.get("param"));
                            } else {
                                // doRedPacketPay can return null; RxJava 2's fromCallable turns a
                                // null result into a NullPointerException, which reaches the error
                                // handler below.
                                h5WalletInfo = doRedPacketPay(event.getMap());
                            }
                            return h5WalletInfo;
                        }
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(h5WalletInfo -> {
                        // Marks the payment as a lucky-money payment before the wallet page opens.
                        setPayChannel(PayChannelType.LM);
                        //打开钱包web
                        WebHelper.intent(context)
                                .h5WalletInfo(h5WalletInfo)
                                .from(From.WEB_WALLET)
                                .start();
                    }, throwable -> {
                        MLog.e(throwable);
                        // On failure, an LmPayEvent carrying an error message is posted so that
                        // listeners can report the payment error.
                        LmPayEvent lmPayEvent = new LmPayEvent();
                        lmPayEvent.setErrMsg("H5WalletInfo参数异常，请联系开发人员");
                        EventBus.getDefault().post(lmPayEvent);
                    });

        } catch (Exception e) {
            MLog.e(e.getCause());
        }
    }

    /**
     * Sends uid, ip, imei and mac to the new API host in one call, which returns the page URL and
     * form body directly. The callback runs after the page starts, or on error just before the
     * failure toast.
     */
    private void openWalletViaNewApi(final OpenCallback openCallback) {
        // Initial capacity matches the four entries put below.
        Map<String, String> params = new HashMap<>(4);
        params.put("uid", CommonApplication.getApp().getLastUid());
        params.put("ip", NetworkUtils.getLocalIpAddress());
        params.put("imei", Settings.System.getString(MIMClient.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("mac", DeviceUtils.getMacAddress(context));
        getNewClient(WalletEnv.newApiHost())
                .req(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(walletUrlIRes -> {
                    setPayChannel(PayChannelType.LM);
                    H5WalletInfo h5WalletInfo = new H5WalletInfo();
                    h5WalletInfo.setMethod("post");
                    h5WalletInfo.setUrl(walletUrlIRes.data.url);
                    h5WalletInfo.setParams(walletUrlIRes.data.param);
                    //打开钱包
                    WebHelper.intent(context)
                            .h5WalletInfo(h5WalletInfo)
                            .from(From.WEB_WALLET)
                            .start();

                    if (openCallback != null) {
                        openCallback.onResult();
                    }
                }, throwable -> {
                    MLog.e(throwable);
                    if (openCallback != null) {
                        openCallback.onResult();
                    }
                    ToastUtils.showShort(context, "连接钱包服务器失败");
                });
    }

}
