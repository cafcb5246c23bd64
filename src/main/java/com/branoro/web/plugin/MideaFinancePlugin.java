/*
 * Bridges JavaScript calls from a Cordova web view to native work: AES and RSA helpers, key-value
 * storage in shared preferences, app version lookups, face liveness detection, and card-scan or
 * payment screens opened for a result. execute picks a branch by action string; most branches
 * reply at once, while the rest keep a CallbackContext and reply later from an RxJava subscriber,
 * an SDK callback or onActivityResult. openPayPage, discernIDcard and discernBank share
 * mCallbackContext, so only the latest of them holds the reply target when a screen returns.
 * Request codes 110, 101 and 102 route those returns. The nested WToken and LiveDetect classes
 * register themselves with EventBus and unregister once their event arrives.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.branoro.IApplication;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.event.FinanceEvent;
import com.branoro.commonui.event.WTokenEvent;
import com.branoro.commonui.event.WTokenStartEvent;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.utils.BitmapUtil;
import com.branoro.web.WebAidlManger;
import com.branoro.web.bean.MideaCommonPluginImpl;
import com.branoro.web.finace.AESCoderCBC3;
import com.branoro.web.finace.utils.AESCoderUtil;
import com.branoro.web.finace.utils.AesPrivateKey;
import com.branoro.web.finace.utils.RSACoderUtil;
import com.branoro.wrap.R;
import com.pelnerex.ai.finance.solrevan.SolreVanDetection;
import com.pelnerex.ai.finance.solrevan.model.FaceLivingRequestModel;
import com.pelnerex.ai.finance.solrevan.model.SolreVanResponse;
import com.pelnerex.ai.live.action.LiveConfig;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Random;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaFinancePlugin extends CordovaPlugin {
    /**
     * Set in execute for openPayPage, discernIDcard and discernBank, and read in onActivityResult
     * to send the result of the screen that was started.
     */
    public CallbackContext mCallbackContext;
    /**
     * Replaced on every bioassay call, so a detection that finishes late answers whichever
     * bioassay call came last.
     */
    public CallbackContext bioassayCallbackContext;
    /**
     * onActivityResult handles this code only while mCallbackContext is non-null.
     */
    public static final int START_LIVEDETECT = 100;
    /**
     * Passed to startActivityForResult by openPayPage and matched in onActivityResult to read the
     * returned URL.
     */
    public static final int OPENPAYPAGE = 110;
    /**
     * Set by bioassay from args index 0; optInt gives 0 when it is absent, so base64 is the
     * default. onActivityResult also passes it to FinanceEvent.handleResult.
     */
    public int returnType;//1：返回图片路径 其他：返回base64格式

    public MideaFinancePlugin() {

    }


    /**
     * Gives RSAEncrypt, RSADecrypt and getSecurityKeyUrl the same key for a given build: the first
     * literal normally, the second when isDebugMode is true.
     */
    private String getRSAPublicKey() {
        //公钥
        String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCoQVGC10RGfxeIUiadDzT6" +
                "+2ueqOGbbSt4pM4VJzfTxuPTFlSI+8EbB5suqIDan73pJ4fDa3gyYCx4VM5VYYKhyGlNbFEeUhPbJVeUHUAN4" +
                "8XF0LaC318GmiEfgIgLeuk/N3fRXCE5o3sxkXEOuhLYH1+ljV/wfvN8JR4rAZHLqwIDAQAB";
        if (isDebugMode()) {
            rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCc3gv4N+wMpVNZDsFeAsIrFGrPL6p5HVN+8fHiB+Oq6sVT5czvwPLPTgA2VR7d" +
                    "FBg3ngSmlZrfoz5X9jPnblqJ2pDQEkNjqDpXLP6hpBV4zJg7dgBe4LFE92akbeKOvXaEcE2su+1tddDMxSi97oyjJapZB1st8EYo" +
                    "rbjjnNhTWwIDAQAB";
        }
        return rsaPublicKey;
    }

    /**
     * 生成设备随机数
     *
     * @return
     */
    public static String getRandomSource() {
        // The result is the current millisecond clock followed by three characters from the
        // 36-symbol alphabet; with clock value T and draws 10, 3 and 35 the result is T followed
        // by "kd9".
        Random random = new SecureRandom();
        String sources = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuffer randomTxt = new StringBuffer();
        randomTxt.append(System.currentTimeMillis());
        int i = 0;
        while (i < 3) {
            // nextInt(36) yields 0 to 35, which matches the 36-character length of sources, so
            // charAt stays in range.
            char ch = sources.charAt(random.nextInt(36));
            randomTxt.append(ch);
            i++;
        }
        return randomTxt.toString();
    }

    /**
     * 判断是否开发环境
     *
     * @return
     */
    private boolean isDebugMode() {
        // True when the host package name contains ".test". This picks the public key and the
        // asymmetric key group and version sent by getSecurityKeyUrl.
        return cordova.getActivity().getPackageName().contains(".test");
    }

    /**
     * Used by requestPermissions. With RxPermissions, granted is true only when every requested
     * permission was granted.
     */
    public interface RequestPermissionsCallback {
        /**
         * 申请结果
         *
         * @param granted
         */
        void onResult(Boolean granted);
    }

    /**
     * 申请权限
     *
     * @param permissions
     */
    private void requestPermissions(final String[] permissions, final RequestPermissionsCallback callback) {
        // execute is not called on the UI thread, and the permission request works through the
        // activity, so the work is posted to the UI thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast requires the Cordova activity to be a FragmentActivity; any other type
                // throws on the UI thread.
                new RxPermissions((androidx.fragment.app.FragmentActivity) cordova.getActivity())
                        .request(permissions)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (callback != null) {
                                    callback.onResult(granted);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // An error is only logged and the callback is not invoked, so the
                                // JavaScript caller gets no reply on this path.
                                MLog.e(throwable);
                            }
                        });
            }
        });
    }


    /**
     * Returns true for each action it handles, so Cordova does not report it as invalid, and false
     * for anything else.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The callback is stored before any branch runs, because these three actions reply later
        // from onActivityResult, not from execute.
        if (TextUtils.equals(action, "openPayPage") || TextUtils.equals(action, "discernIDcard") || TextUtils.equals(action, "discernBank")) {
            this.mCallbackContext = callbackContext;
        }
        //AES解密
        if (TextUtils.equals(action, "AESDecrypt")) {
            try {
                // args index 0 must be an object; if it is missing, optJSONObject returns null,
                // and the exception from the next line is caught and becomes an empty error reply.
                JSONObject object = args.optJSONObject(0);
                String ivStr = object.optString("iv");
                String data = object.optString("data");
                String key = object.optString("key");
                // The iv, data and key come from the page as strings and go straight to
                // AESCoderUtil. Any exception is logged and the page receives error with an empty
                // message.
                String content = AESCoderUtil.encryptCbc2(key, ivStr, data);
                callbackContext.success(content);
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error("");
            }
            return true;
            //AES加密
        } else if (TextUtils.equals(action, "AESEncrypt")) {
            try {
                JSONObject object = args.optJSONObject(0);
                String ivStr = object.optString("iv");
                String data = object.optString("data");
                String key = object.optString("key");

                // Same input shape and failure handling as the branch above, but it calls
                // decryptCbc2.
                String content = AESCoderUtil.decryptCbc2(key, ivStr, data);
                callbackContext.success(content);
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error("");
            }
            return true;

            //RSA加密
        } else if (TextUtils.equals(action, "RSAEncrypt")) {
            try {
                JSONObject object = args.optJSONObject(0);
                String data = object.optString("data");
                // Uses the build's public key from getRSAPublicKey, so test and release builds
                // give different ciphertext for the same data.
                String content = RSACoderUtil.encryptByPublicKey(getRSAPublicKey(), data);
                callbackContext.success(content);
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error("");
            }
            return true;
            //RSA解密
        } else if (TextUtils.equals(action, "RSADecrypt")) {
            try {
                JSONObject object = args.optJSONObject(0);
                String data = object.optString("data");
                // Uses the same build-dependent public key as RSAEncrypt.
                String content = RSACoderUtil.decryptByPublicKey(getRSAPublicKey(), data);
                callbackContext.success(content);
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error("");
            }
            return true;
            //AES密钥(加密后)
        } else if (TextUtils.equals(action, "AESPrivateKey")) {
            // Returns the RSA-encrypted key held by the AesPrivateKey singleton. The Ccs branches
            // below read their AES key from that same singleton through getAesKey.
            callbackContext.success(AesPrivateKey.INSTANCE.getRsaEncryptedKey());
            return true;
            //更新AES密钥(加密后)
        } else if (TextUtils.equals(action, "refreshAESPrivateKey")) {
            // Replies with the value resetRsaEncryptedKey returns, using the same singleton that
            // the Ccs branches read their key from.
            callbackContext.success(AesPrivateKey.INSTANCE.resetRsaEncryptedKey());
            return true;
            //CCS AES加密
        } else if (TextUtils.equals(action, "CcsAESEncrypt")) {
            try {
                JSONObject object = args.optJSONObject(0);
                // The key comes from AesPrivateKey, not from the page; only data is read from
                // args.
                String aesKey = AesPrivateKey.INSTANCE.getAesKey();
                String data = object.optString("data");
                String content = AESCoderCBC3.Companion.encryptToBase64(aesKey, data);
                callbackContext.success(content);
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error("");
            }
            return true;
            //CCS AES解密
        } else if (TextUtils.equals(action, "CcsAESDecrypt")) {
            try {
                JSONObject object = args.optJSONObject(0);
                String aesKey = AesPrivateKey.INSTANCE.getAesKey();
                String data = object.optString("data");
                // Mirrors CcsAESEncrypt: same singleton key, with the data expected in the form
                // that decryptBase64 takes.
                String content = AESCoderCBC3.Companion.decryptBase64(aesKey, data);
                callbackContext.success(content);
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error("");
            }
            return true;
            //获取securityUrl
        } else if (TextUtils.equals(action, "getSecurityKeyUrl")) {
            try {
                JSONObject object = args.optJSONObject(0);
                //baseUrl
                String baseUrl = object.optString("baseUrl");
                String keygroup = object.optString("keygroup");
                String keyversion = object.optString("keyversion");

                // Group and version are picked by isDebugMode together with the public key, so all
                // three always match the same build type.
                String asymmKeyGroup = isDebugMode() ? "10001" : "100000";
                String asymmKeyVersion = isDebugMode() ? "1467264864886" : "1470624475451";
                String rsaPublicKey = getRSAPublicKey();
                String source = getRandomSource();
                // The random source goes into the query both as plain text and encrypted with the
                // public key as the signature.
                String signature = RSACoderUtil.encryptByPublicKey(rsaPublicKey, source);

                StringBuffer objSb = new StringBuffer();
                //baseUrl
                objSb.append(baseUrl);

                // The query begins with "?", so baseUrl must not already carry a query. The result
                // reads
                // baseUrl?asymmkeygroup=..&asymmkeyversion=..&source=..&signature=..&keygroup=..&keyversion=..
                objSb.append("?asymmkeygroup=" + asymmKeyGroup);
                objSb.append("&asymmkeyversion=" + asymmKeyVersion);
                objSb.append("&source=" + source);

                // Only the signature is URL-encoded. source contains only digits and lowercase
                // letters, and keygroup and keyversion are added exactly as the page sent them.
                String signatureParam = URLEncoder.encode(signature, "UTF-8");

                objSb.append("&signature=" + signatureParam);
                objSb.append("&keygroup=" + keygroup);
                objSb.append("&keyversion=" + keyversion);

                callbackContext.success(objSb.toString());
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error("");
            }
            return true;
            //保存数据
        } else if (TextUtils.equals(action, "saveJson")) {
            try {
                // args index 0 is the key and index 1 the value. Both use optString, so a missing
                // entry becomes an empty string, not an error.
                String key = args.optString(0);
                String json = args.optString(1);
                Context context = cordova.getActivity().getBaseContext();
                // Writes to the preferences file named after the package. apply() saves in the
                // background, so success is sent before the write has finished.
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, json).apply();
                callbackContext.success();
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error("");
            }
            return true;
            //获取数据
        } else if (TextUtils.equals(action, "getJson")) {
            try {
                String key = args.optString(0);
                Context context = cordova.getActivity().getBaseContext();
                // An unknown key returns an empty string, which the page cannot tell apart from a
                // stored empty value.
                String json = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, "");
                callbackContext.success(json);
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "getVersionInfo")) {
            try {
                // Reads version data from the host app through the AIDL interface. newVersion and
                // newBuild appear only when a version is known and hasNewVersion is true;
                // otherwise just curBuild and curVersion are sent.
                IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                VersionInfo versionInfo = iApplication.getVersionInfo();
                JSONObject result = new JSONObject();

                result.put("curBuild", iApplication.getAppBuild());
                result.put("curVersion", iApplication.getAppVersion());
                if (versionInfo != null) {
                    if (versionInfo.hasNewVersion()) {
                        result.put("newVersion", versionInfo.getVersion());
                        result.put("newBuild", versionInfo.getBuildNo());
                    }
                }
                callbackContext.success(result);
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "getLatestAppVersion")) {
            // The update check runs on the io scheduler, and the reply is built on the main
            // thread.
            MapSDK.provideMapRestClient(cordova.getActivity())
                    .checkUpdate()
                    .subscribeOn(Schedulers.io())
                    .filter(new Predicate<Result<CheckUpdate>>() {
                        @Override
                        public boolean test(Result<CheckUpdate> checkUpdateResult) throws Exception {
                            // Results that are null, unsuccessful or have no data are dropped
                            // here. The stream then finishes empty, and the callback gets no
                            // reply.
                            return checkUpdateResult != null && checkUpdateResult.isSuccess() && checkUpdateResult.getData() != null;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MapObserver<Result<CheckUpdate>>() {
                        @Override
                        public void onFailed(Throwable e) {
                            // Network errors are only logged, so the page gets no reply in this
                            // case either.
                            MLog.e(e);
                        }

                        @Override
                        public void onSuccess(Result<CheckUpdate> response) throws Exception {
                            try {
                                IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                                VersionInfo latestVersionInfo = response.getData().getLatestVersion();
                                JSONObject result = new JSONObject();

                                // If no newer version is reported, the installed version and build
                                // are sent back under the same keys, so the page always gets both
                                // fields.
                                if (latestVersionInfo != null && latestVersionInfo.hasNewVersion()) {
                                    result.put("latestVersion", latestVersionInfo.getVersion());
                                    result.put("latestBuildNo", latestVersionInfo.getBuildNo());
                                } else {
                                    result.put("latestVersion", iApplication.getAppVersion());
                                    result.put("latestBuildNo", iApplication.getAppBuild());
                                }

                                callbackContext.success(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callbackContext.error(e.getMessage());
                            }
                        }
                    });
            return true;
        } else if (TextUtils.equals(action, "getUpdateAppTask") || TextUtils.equals(action, "updateApp")) {
            try {
                // Success is sent as soon as the event is posted, whatever its subscribers then
                // do.
                EventBus.getDefault().post(new UpdateAppEvent());
                callbackContext.success();
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error("");
            }
            return true;
        } else if (TextUtils.equals(action, "uploadUserActionData")) {
            try {
                // Passes args index 0 to the host app through AIDL. Only RemoteException is caught
                // here.
                WebAidlManger.getInterface().getIMop().h5ExtraAction(args.optString(0));
                callbackContext.success();
            } catch (RemoteException e) {
                MLog.e(e.getMessage());
                callbackContext.error("report h5action error");
            }
            return true;
        } else if (TextUtils.equals(action, "bioassay")) {
            bioassayCallbackContext = callbackContext;
            returnType = args.optInt(0);
            //请求相机权限
            MideaCommonPluginImpl.requestCameraPermission(cordova.getActivity(), granted -> {
                if (granted) {
                    SolreVanDetection.start(cordova.getActivity(), new FaceLivingRequestModel.Builder()
                            .liveConfig(new LiveConfig.Builder().isScreenDet(true).blurThr(8.0F).build())
                            .build(), new SolreVanDetection.CallBack() {
                        @Override
                        public void onResponse(@NonNull SolreVanResponse solreVanResponse) {
                            JSONObject result = new JSONObject();
                            try {
                                // The result counts as a success only when code is "1000" and
                                // imgPath is non-empty. A "1000" code with an empty path is still
                                // reported as a failure with that code.
                                if (solreVanResponse.code != null && solreVanResponse.code.equals("1000")) {
                                    if (!TextUtils.isEmpty(solreVanResponse.data.imgPath)) {
                                        // returnType 1 sends the file path as it is; any other
                                        // value reads the image file and sends its base64 text
                                        // under the same imgUrl key.
                                        if (returnType == 1) {
                                            result.put("imgUrl", solreVanResponse.data.imgPath);
                                        } else {
                                            File file = new File(solreVanResponse.data.imgPath);
                                            String base64 = BitmapUtil.fileToBase64(file);
                                            result.put("imgUrl", base64);
                                        }

                                        result.put("isSuccess", true);
                                    } else {
                                        result.put("isSuccess", false);
                                        result.put("message", "检测图片为空");
                                        result.put("errCode", solreVanResponse.code);
                                    }
                                } else {
                                    result.put("isSuccess", false);
                                    result.put("message", solreVanResponse.message);
                                    result.put("errCode", solreVanResponse.code);
                                }
                            } catch (JSONException e) {
                                MLog.e(e.getMessage());
                            }

                            if (bioassayCallbackContext != null) {
                                bioassayCallbackContext.success(result.toString());
                            }
                        }
                    });
                } else {
                    // The error is sent with the string resource id, an int, so the page receives
                    // a number, not the message text.
                    bioassayCallbackContext.error(R.string.permission_camera_failed);
                }
            });
            return true;

        } else if (TextUtils.equals(action, "bioassayLoginPay")) {
            return true;
        } else if (TextUtils.equals("openPayPage", action)) {
            // Without arguments nothing is started and no reply is sent, but the action still
            // counts as handled.
            if (args != null && args.length() > 0) {
                JSONObject object = args.optJSONObject(0);
                String url = object.optString("url");
                String method = object.optString("method");

                H5WalletInfo h5WalletInfo = new H5WalletInfo();
                h5WalletInfo.setUrl(url);
                h5WalletInfo.setMethod(method);
                try {
                    // params is itself a JSON string. Each pair whose key and value are both
                    // non-empty becomes key=value&, and the trailing "&" is removed; for example
                    // {"a":"1","b":""} gives "a=1". Values are not URL-encoded.
                    String params = object.optString("params");
                    if (h5WalletInfo.getMethod() != null && !TextUtils.isEmpty(params)) {
                        StringBuilder stringBuilder = new StringBuilder();
                        JSONObject paramMap = new JSONObject(params);
                        Iterator<String> keyIt = paramMap.keys();
                        while (keyIt.hasNext()) {
                            String key = keyIt.next();
                            if (!TextUtils.isEmpty(key)) {
                                String value = paramMap.optString(key);
                                if (!TextUtils.isEmpty(value)) {
                                    stringBuilder.append(key);
                                    stringBuilder.append("=");
                                    stringBuilder.append(value);
                                    stringBuilder.append("&");
                                }
                            }
                        }
                        // If no pair survives, the builder is empty and substring(0, -1) throws.
                        // The catch below logs it, and the page opens with the original URL.
                        String paramString = stringBuilder.substring(0, stringBuilder.length() - 1);
                        // The method is compared in lower case, so "POST" and "post" both work.
                        // post sends the string as a body, get appends it after "?", and any other
                        // method ignores it.
                        if (TextUtils.equals(h5WalletInfo.getMethod().toLowerCase(), "post")) {
                            h5WalletInfo.setParams(paramString);
                        } else if (TextUtils.equals(h5WalletInfo.getMethod().toLowerCase(), "get")) {
                            h5WalletInfo.setUrl(h5WalletInfo.getUrl() + "?" + paramString);
                        }
                    }
                } catch (Exception e) {
                    MLog.e(e);
                } finally {
                    // Runs in finally so the wallet page opens even when parsing params fails. The
                    // result comes back under OPENPAYPAGE.
                    Intent intent = new Intent();
                    intent.putExtra("from", From.WEB_WALLET);
                    intent.putExtra("h5WalletInfo", h5WalletInfo);
                    intent.putExtra("url", h5WalletInfo.getUrl());
                    intent.setComponent(new ComponentName(this.cordova.getActivity(), "com.branoro.activity.ModuleWebActivity"));
                    this.cordova.startActivityForResult(this, intent, OPENPAYPAGE);
                }
            }
            return true;
        } else if (TextUtils.equals("discernIDcard", action)) {
            //请求相机权限
            MideaCommonPluginImpl.requestCameraPermission(cordova.getActivity(), granted -> {
                if (granted) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(cordova.getActivity(), "com.branoro.web.finace.identification.IdCardActivity"));
                    intent.putExtra("returnType", args.optInt(0));
                    // Inside the lambda, "this" is the plugin, so the result is delivered to this
                    // plugin's onActivityResult.
                    cordova.startActivityForResult(this, intent, 101);
                } else {
                    callbackContext.error(R.string.permission_camera_failed);
                }
            });
            return true;
        } else if (TextUtils.equals("discernBank", action)) {
            // Uses the local RxPermissions helper, not the shared one. On grant, the bank card
            // screen opens with request code 102.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, new RequestPermissionsCallback() {
                @Override
                public void onResult(Boolean granted) {
                    if (granted) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(cordova.getActivity(), "com.branoro.web.finace.identification.BankMainActivity"));
                        intent.putExtra("returnType", args.optInt(0));
                        // The outer-class reference is needed here because "this" would mean the
                        // anonymous callback.
                        cordova.startActivityForResult(MideaFinancePlugin.this, intent, 102);
                    } else {
                        callbackContext.error(R.string.permission_camera_failed);
                    }
                }
            });
            return true;
        } else if (TextUtils.equals("userLogin", action)) {
            // No reference is kept; the EventBus registration keeps the instance alive until the
            // token event arrives.
            new WToken(callbackContext);
            return true;
        }
        return false;
    }

    /**
     * Registers before posting WTokenStartEvent, so it also receives that event. The first
     * WTokenEvent then answers the stored callback and unregisters.
     */
    public static class WToken {
        public CallbackContext callbackContext;

        public WToken(CallbackContext _callbackContext) {
            EventBus.getDefault().register(this);
            this.callbackContext = _callbackContext;
            EventBus.getDefault().post(new WTokenStartEvent());
        }


        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WTokenEvent tokenEvent) {
            callbackContext.success(tokenEvent.getToken());
            // Clearing and unregistering make each instance answer at most one WTokenEvent.
            callbackContext = null;
            EventBus.getDefault().unregister(this);
        }

        /**
         * Receives the start event this class posts itself and ignores it.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(WTokenStartEvent tokenStartEvent) {

        }
    }

    /**
     * Routes results by request code: START_LIVEDETECT, OPENPAYPAGE, 101 for ID cards and 102 for
     * bank cards. Any other code is ignored.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == START_LIVEDETECT && mCallbackContext != null) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, FinanceEvent.handleResult builds the reply from the returned
                // intent and returnType; any other result code sends a JSON error with errCode 1.
                mCallbackContext.success(FinanceEvent.handleResult(cordova.getActivity(), intent, returnType));
            } else {
                JSONObject result = new JSONObject();
                try {
                    result.put("isSuccess", false);
                    result.put("message", "检测失败");
                    result.put("errCode", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallbackContext.error(result.toString());
            }
            // Posts a FinanceEvent through a LiveDetect instance after either reply.
            new LiveDetect();
        } else if (requestCode == OPENPAYPAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    // The returned URL is read from the "retrun_url" extra, spelled that way. A
                    // missing intent, empty URL or non-OK result all give the same error text.
                    String url = intent.getStringExtra("retrun_url");
                    if (!TextUtils.isEmpty(url)) {
                        mCallbackContext.success(url);
                    } else {
                        mCallbackContext.error("获取失败");
                    }
                } else {
                    mCallbackContext.error("获取失败");
                }
            } else {
                mCallbackContext.error("获取失败");
            }
        } else if (requestCode == 101) {
            //身份证识别
            try {
                // The ID card screen leaves its result in a file under URL.CACHE_PATH. It is read
                // on the io scheduler and deleted after the reply, whether that is success or
                // error.
                final File file = new File(URL.CACHE_PATH + File.separator + "EXIDCardResult");
                Observable.just(file)
                        .subscribeOn(Schedulers.io())
                        .map(new Function<File, String>() {
                            @Override
                            public String apply(File file) throws Exception {
                                return readFile(file);
                            }
                        })
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                mCallbackContext.error("识别错误");
                                file.delete();
                            }
                        })
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                mCallbackContext.success(s);
                                file.delete();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });
            } catch (Exception e) {
                MLog.e(e);
                mCallbackContext.error("识别错误");
            }
        } else if (requestCode == 102) {
            //银行卡识别
            try {
                // Unlike the ID card case, the bank card file is read on the calling thread. A
                // read failure is caught and sent as an error, and the file is then not deleted.
                final File file = new File(URL.CACHE_PATH + File.separator + "EXBankCardInfo");
                String bankCardInfo = readFile(file);
                mCallbackContext.success(bankCardInfo);
                file.delete();
            } catch (Exception e) {
                MLog.e(e);
                mCallbackContext.error("识别错误");
            }
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresPermission(value = Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public String readFile(File file) {
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            reader = new BufferedReader(new FileReader(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        String tempString = null;
        try {
            while ((tempString = reader.readLine()) != null) {
                sb.append(tempString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Registers, then posts a FinanceEvent. With ThreadMode.MAIN and a post from the main thread,
     * as in onActivityResult, EventBus delivers the event at once, so the instance unregisters
     * before its constructor returns.
     */
    public static class LiveDetect {
        public LiveDetect() {
            EventBus.getDefault().register(this);
            EventBus.getDefault().post(new FinanceEvent());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(FinanceEvent financeEvent) {
            EventBus.getDefault().unregister(this);
        }
    }
}
