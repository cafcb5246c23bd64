/*
 * Serves Cordova actions from the web page: encoding files to Base64, decoding device QR codes
 * into an SSID and a serial, checking a serial with a remote service before opening a native Wi-Fi
 * setup screen, and storing, reading and clearing location punch records. Every raw call first
 * goes to a printer plugin created in initialize, and only the actions it declines fall through to
 * the JSONArray execute below. Punch records live as one parcelable list under a single
 * preferences key, so save, read and delete all work on that shared entry. initialize must run
 * before execute, since it creates the printer plugin and sets up the preferences store.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.drarezo.location.ILocation;
import com.drarezo.log.MLog;
import com.drarezo.util.McPreferences;
import com.branoro.connect.R;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.plugin.printer.PrinterPlugin;
import com.branoro.web.plugin.punch.PunchData;
import com.branoro.web.plugin.punch.PunchDataList;
import com.branoro.web.sncode.SnCodeBean;
import com.branoro.web.sncode.decoder.SNCDecryptor;
import com.branoro.web.sncode.rest.result.SnRequestResult;
import com.branoro.web.util.ImageUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaSalePlugin extends CordovaPlugin {

    /**
     * Created in initialize and given the first chance at every raw execute call; this plugin's
     * onDestroy is forwarded to it.
     */
    public PrinterPlugin printerPlugin;

    /**
     * Produces one Base64 string per entry in files, in the same order. Image paths go through
     * ImageUtil first; when a path is not an image, or the image encoding comes back empty, the
     * bytes are read raw by readFile. An IOException on any entry stops the loop and is thrown, so
     * no partial array is returned.
     */
    private JSONArray getBase64s(JSONArray files) throws IOException {
        int size = files.length();
        JSONArray base64Array = new JSONArray();
        for (int i = 0; i < size; i++) {
            String fileName = files.optString(i);
            if (ImageUtil.isImageFile(fileName)) {
                String base64 = ImageUtil.encodeImageToBase64(fileName);
                if (!TextUtils.isEmpty(base64)) {
                    base64Array.put(base64);
                    continue;
                }
            }
            // Reached both for non-image paths and for images whose encoding came back empty.
            base64Array.put(readFile(cordova.getActivity(), fileName));
        }
        return base64Array;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        McPreferences.Companion.init(cordova.getActivity());
        //初始化打印插件
        printerPlugin = new PrinterPlugin();
        printerPlugin.privateInitialize(getServiceName(), cordova, webView, preferences);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (printerPlugin != null) {
            printerPlugin.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * Returns the whole content of path as single-line Base64, since NO_WRAP adds no line breaks.
     * A path that names no existing file is treated as a content URI and read through the
     * ContentResolver; an existing file is read directly from disk.
     */
    public static String readFile(Context context, String path) throws IOException {
        File file = new File(path);
        byte[] buffer;
        if (!file.exists()) {
            Uri uri = Uri.parse(path);
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The stream length is unknown, so bytes are copied in 8 KB chunks into a growing
            // buffer until read returns -1.
            byte[] chunk = new byte[8192];
            int len;
            while ((len = inputStream.read(chunk)) != -1) {
                bos.write(chunk, 0, len);
            }
            buffer = bos.toByteArray();
            inputStream.close(); //关闭输入流
        } else {
            FileInputStream fis = new FileInputStream(file);
            //创建一个Buffer字符串
            buffer = new byte[(int) file.length()];
            //读取文件内容
            fis.read(buffer);
            //关闭输入流
            fis.close();
        }

        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    private String getSsidFromQRCode(String qrCode) {
        String ssid = "";

        Pattern urlPattern = Pattern.compile("SSID=([^&?]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = urlPattern.matcher(qrCode);

        if (matcher.find()) {
            ssid = matcher.group(1);
        } else {
            ssid = String.format("midea_ac_%1$s", qrCode.substring(qrCode.length() - 4));
        }

        return ssid;
    }

    /**
     * Extracts the serial: the value after cd= (any case) up to & or ?; otherwise, for codes
     * containing id=info, the last 22 characters; otherwise the whole code, as with a bare
     * 22-character serial. The result may still be 40 characters long, which the snDecode action
     * then decodes.
     */
    private String getSnFromQRCode(String qrCode) {
        String sn = "";

        Pattern urlPattern = Pattern.compile("cd=([^&?]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = urlPattern.matcher(qrCode);

        if (matcher.find()) {
            sn = matcher.group(1);
        } else {
            if (qrCode.indexOf("id=info") >= 0) {
                sn = qrCode.substring(qrCode.length() - 22);
            } else {
                sn = qrCode;
            }
        }
        return sn;
    }

    private boolean isQRCodeValid(String qrCode) {
        if (TextUtils.isEmpty(qrCode))
            return false;

        if (qrCode.indexOf("http://") >= 0) {
            if (qrCode.indexOf("cd=") >= 0) {
                return true;
            } else if (qrCode.indexOf("id=info") >= 0) {
                return true;
            }
        } else {
            if (qrCode.length() == 22) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens one of two native screens, chosen by hasWifi, through an implicit intent action formed
     * from the app package name plus a suffix, and passes the serial as the sn_code extra. The
     * start is posted to the main looper because this is reached from an Rx callback.
     */
    public void buildWifiAp(final String sn, final boolean hasWifi) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                if (hasWifi) {
                    //启动原生界面
                    intent = new Intent(cordova.getActivity().getPackageName() + ".WifiapActivity");
                } else {
                    intent = new Intent(cordova.getActivity().getPackageName() + ".StampWifiapActivity");
                }
                intent.putExtra("sn_code", sn);//传递参数
                cordova.getActivity().startActivity(intent);

            }
        });
    }

    /**
     * Asks the remote serial service to check sn with code lc on an io thread and handles the
     * reply on the main thread. Status "1" or "3" opens the Wi-Fi setup screen through buildWifiAp
     * and sends nothing to callbackContext; "2" reports the sn_wifi_tip_more message; any other
     * status or a null result reports the scan-fail message.
     */
    public void checkSn(final CallbackContext callbackContext, final String sn, String lc, final boolean hasWifi) {
        //开始获取
        SnCodeBean
                .getInstance()
                .createSnRestClient(cordova.getActivity())
                .getSn("checkSN", sn, lc)
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Runs on the io thread, before observeOn, so the page learns of request
                        // failures even though the subscribe error consumer below does nothing.
                        callbackContext.error(cordova.getActivity().getResources().getString(R.string.sn_wifi_tip_scan_fail));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SnRequestResult>() {

            @Override
            public void accept(SnRequestResult snRequestResult) throws Exception {

                if (snRequestResult == null) {
                    callbackContext.error(cordova.getActivity().getResources().getString(R.string.sn_wifi_tip_scan_fail));
                    return;
                }

                if ("3".equals(snRequestResult.getCallbackStatus()) || "1".equals(snRequestResult.getCallbackStatus())) {
                    buildWifiAp(sn, hasWifi);
                } else if ("2".equals(snRequestResult.getCallbackStatus())) {
                    callbackContext.error(cordova.getActivity().getResources().getString(R.string.sn_wifi_tip_more));
                } else if ("1".equals(snRequestResult.getCallbackStatus())) {
                    callbackContext.error(cordova.getActivity().getResources().getString(R.string.sn_wifi_tip_scan_fail));
                } else {
                    callbackContext.error(cordova.getActivity().getResources().getString(R.string.sn_wifi_tip_scan_fail));
                }
            }
        }, new Consumer<Throwable>() {
            // The error is already reported in doOnError; this empty consumer still has to be
            // supplied so Rx does not treat the error as unhandled.
            @Override
            public void accept(Throwable throwable) throws Exception {
                //错误已在 doOnError 中回调
            }
        });
    }

    /**
     * If the printer plugin declines the action, CordovaPlugin's default parses rawArgs into a
     * JSONArray and calls the execute below.
     */
    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        if(printerPlugin.execute(action, rawArgs, callbackContext)){
            return true;
        }

        return super.execute(action, rawArgs, callbackContext);
    }

    /**
     * Dispatches on action and returns true for each handled one, even when the reply comes later
     * or not at all; false, which is also returned for a null callback or empty action, lets
     * Cordova report an unknown action.
     */
    @Override
    @SuppressLint("CheckResult")
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        MLog.i("action:" + action);
        if (callbackContext == null || TextUtils.isEmpty(action)) {
            return false;
        }

        //获取base64
        if (action.equals("getBase64s")) {
            // With null args nothing is sent to the page, yet true is still returned.
            if (args != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("base64", getBase64s(args));
                    callbackContext.success(jsonObject);
                } catch (IOException e) {
                    callbackContext.error(e.getMessage());
                    e.printStackTrace();
                }
            }
            return true;
        } else if (action.equals("showFeedback")) {
            //启动原生界面
            Intent intent = new Intent(cordova.getActivity().getPackageName() + ".FeedbackActiviy");
            // The feedback screen is opened by an implicit action named after the package.
            cordova.getActivity().startActivity(intent);
            return true;
        }

        else if (TextUtils.equals("snDecode", action)) {

            String sn;
            String ssid = "";
            if (args != null) {
                // optString gives "" when there is no first argument, and isQRCodeValid rejects
                // that.
                sn = args.optString(0);

                boolean valid = isQRCodeValid(sn);

                if (valid) {
                    ssid = getSsidFromQRCode(sn);

                    sn = getSnFromQRCode(sn);

                    // A 40-character serial is passed through SNCDecryptor.Decode and replaced by
                    // the decoded value.
                    if (sn.length() == 40) {
                        sn = new SNCDecryptor().Decode(sn, true).getValue();
                    }
                }

                // An invalid code still succeeds: ssid stays empty and sn is the raw input,
                // upper-cased like every returned serial.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ssid", ssid);
                jsonObject.put("sn", sn.toUpperCase());

                callbackContext.success(jsonObject);
            } else {
                callbackContext.error("");
            }
            return true;
        }

        //扫描WIFI
        else if (action.equals("scanWifi")) {
            if (args != null) {
                String sn = args.optString(0);
                boolean hasWifi = args.optBoolean(1);

                // Default lc, kept when the third argument is missing or empty.
                String lc = "123456";

                if (!TextUtils.isEmpty(args.optString(2))) {
                    lc = args.optString(2);
                }

                // The reply comes asynchronously from checkSn, and only an error is ever sent to
                // this callback.
                checkSn(callbackContext, sn, lc, hasWifi);
            } else {
                callbackContext.error("缺少必要参数");
            }
            return true;
        }
        //保存打卡数据
        else if (action.equals("savePunchData")) {
            // The location permissions are requested on the UI thread; if they are denied nothing
            // is sent back to the page.
            cordova.getActivity().runOnUiThread(() ->
                    new RxPermissions(cordova.getActivity())
                            .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                            .subscribe(granted -> {
                                if (granted) {
                                    //通过aidl 和宿主通信，定位
                                    WebAidlManger.getInterface().getIMap().location(new IMapOnceCallback.Stub() {

                                        @Override
                                        public void onFail(int errCode, String errMsg, String city, String countryName) throws RemoteException {
                                            callbackContext.error("Location error");
                                        }

                                        @Override
                                        public void onResult(ILocation location, double longitude, double latitude, String
                                                city, String landmark, String scene, String POIId, String street, String adCode, String coorType, int floor, String campusCode) throws RemoteException {
                                            // Load, append, store: the list under punchData is
                                            // read (or started empty), the new record is added and
                                            // the whole list is written back, so records
                                            // accumulate until deletePunchData.
                                            McPreferences sp = McPreferences.Companion.newInstance("Punch", 2);
                                            PunchDataList list = sp.getParcelable("punchData", PunchDataList.class);
                                            if (list == null) {
                                                list = new PunchDataList();
                                            }
                                            PunchData data = new PunchData();
                                            data.setLatitude(latitude);
                                            data.setLongitude(longitude);
                                            data.setUid(WebAidlManger.getInterface().getIApplication().getLastUid());
                                            // The punch time uses the device's default time zone.
                                            data.setPunchTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                            data.setModel(Build.MODEL);
                                            list.add(data);
                                            sp.putParcelable("punchData", list);
                                            callbackContext.success();
                                        }
                                    }, 3);
                                }
                            }));
            return true;
        } else if (action.equals("readPunchData")) {
            McPreferences sp = McPreferences.Companion.newInstance("Punch", 2);
            PunchDataList list = sp.getParcelable("punchData", PunchDataList.class);
            if (list != null) {
                // The list's toString text is parsed as a JSON array; if that text is not array
                // JSON, a JSONException leaves execute. With nothing stored the callback succeeds
                // with no payload.
                callbackContext.success(new JSONArray(list.toString()));
            } else {
                callbackContext.success();
            }
            return true;
        } else if (action.equals("deletePunchData")) {
            McPreferences sp = McPreferences.Companion.newInstance("Punch", 2);
            // Clears every stored record at once; no reply is sent to the callback.
            sp.remove("punchData");
            return true;
        }
        return false;
    }
}
