/*
 * Exposes barcode features to a Cordova web page: camera scanning, generating a 480x480 QR image
 * with an optional logo, and checking or reading a QR code inside a Base64 image. execute picks
 * the branch by action name. The two scan actions store the callback in mCallbackContext and start
 * an activity with request code FLAG_SCAN. onActivityResult later answers through that stored
 * callback with the scanned text and format. Image generation waits for storage permission, writes
 * a PNG under a DCIM "qrcode" folder and returns its content URI plus its Base64 bytes, while the
 * decode actions answer from QrDecoder callbacks.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.zxing.Result;
import com.drarezo.activity.CssCaptureActivity;
import com.drarezo.log.MLog;
import com.drarezo.scan.MideaScanCallback;
import com.drarezo.util.FileProvider7;
import com.branoro.brcode.activity.ScanFragment;
import com.branoro.brcode.result.AnalyzeCallback;
import com.branoro.commonui.CommonApplication;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.QRCodeUtil;
import com.branoro.web.IPlugin;
import com.branoro.web.WebAidlManger;
import com.branoro.web.bean.MideaCommonPluginImpl;
import com.branoro.wrap.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.qrcode.QrDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MideaBarcodePlugin extends PermissionPlugin {
    /**
     * Request code shared by both scan actions; onActivityResult only treats a result carrying
     * this code as a scan success.
     */
    public static final int FLAG_SCAN = 1;
    /**
     * Overwritten on every execute call, whatever the action, so onActivityResult replies through
     * the most recently stored callback.
     */
    public CallbackContext mCallbackContext;
    public AtomicBoolean flag = new AtomicBoolean();

    /**
     * Flag 0 is Base64.DEFAULT; if the bytes are not an image the decoder returns null, and that
     * null becomes the logo passed to createQRImage.
     */
    public static Bitmap base64ToBitmap(String base64) {
        byte[] decodeByte = Base64.decode(base64, 0);
        return NBSBitmapFactoryInstrumentation.decodeByteArray(decodeByte, 0, decodeByte.length);
    }

    /**
     * Tries the string as a file path first and otherwise parses it as a content URI, which is the
     * form parseUri passes in; the bytes are encoded with NO_WRAP so the result has no line
     * breaks.
     */
    public static String file2Base64(Context context, String path) throws IOException {
        byte[] data = null;
        File file = new File(path);
        if (!file.exists()) {
            // No file exists at that path, so the content resolver opens the URI and the buffer is
            // sized from available().
            Uri uri = Uri.parse(path);
            InputStream in = context.getContentResolver().openInputStream(uri);
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } else {

            FileInputStream in = new FileInputStream(file);
            data = new byte[(int) file.length()];
            in.read(data);
            in.close();
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 获取二维码图片路径
     */
    private String getQrCodePath() {
        // From Android Q the app-specific DCIM directory is used; older versions use the shared
        // public DCIM directory.
        File picture;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picture = cordova.getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        } else {
            picture = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }
        String dirPath;
        if (picture.exists()) {
            dirPath = picture.getPath() + File.separator + "qrcode";
        } else {
            // When the chosen directory does not exist, "/sdcard/" in its path is replaced by
            // "/sdcard-ext/" before "qrcode" is appended, e.g. "/sdcard/DCIM" gives
            // "/sdcard-ext/DCIM/qrcode".
            dirPath = picture.getPath().replace("/sdcard/", "/sdcard-ext/") + File.separator + "qrcode";
        }
        File qrCodeFile = new File(dirPath);
        qrCodeFile.mkdirs();
        // The name is "mc" plus the current time in milliseconds, so calls made in different
        // milliseconds get separate files.
        return dirPath + File.separator + "mc" + System.currentTimeMillis() + ".png";
    }

    /**
     * Builds the success payload with "uri" and "base64". If reading fails, "error" holds the
     * exception message and "base64" is absent, and the method still returns the object instead of
     * throwing.
     */
    public static JSONObject parseUri(String uri) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uri", uri);
            jsonObject.put("base64", file2Base64(CommonApplication.getAppContext(), uri));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                jsonObject.put("error", e.getMessage());
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return jsonObject;
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        final Context context = cordova.getActivity().getBaseContext();
        args.optInt(0);
        if (action.equals("scan")) {
            MideaCommonPluginImpl.requestCameraPermission(cordova.getActivity(), isGranted -> {
                if (isGranted) {
                    // Implicit intent whose action is the package name plus ".CaptureActivity"; it
                    // resolves only to an activity that declares that action.
                    Intent intent = new Intent(context.getPackageName() + ".CaptureActivity");
                    intent.putExtra("from", 1);
                    intent.putExtra("show_manual_input", true);
                    // The reply is not sent here but from onActivityResult. When permission is
                    // denied only a toast is shown.
                    cordova.startActivityForResult(this, intent, FLAG_SCAN);
                } else {
                    Toast.makeText(context, R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        } else if (action.equals("scanNew")) {
            MideaCommonPluginImpl.requestCameraPermission(cordova.getActivity(), isGranted -> {
                if (isGranted) {
                    // With no argument the type stays "hms"; optString(0, "") gives "" for a null
                    // argument, which falls to the default case.
                    String type = "hms";
                    if (args.length() > 0) {
                        type = args.optString(0, "");
                    }
                    Intent intent = new Intent(cordova.getActivity(), CssCaptureActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("show_manual_input", true);
                    int captureRes;
                    // Only "wx" and "old" choose their own config resource; every other value,
                    // including "hms", uses hms_capture_fragment.
                    switch (type) {
                        case "wx":
                            captureRes = com.branoro.connect.R.string.wx_capture_fragment;
                            break;
                        case "old":
                            captureRes = com.branoro.wrap.R.string.default_capture_fragment;
                            break;
                        default:
                            captureRes = com.branoro.connect.R.string.hms_capture_fragment;
                            break;
                    }
                    // CssCaptureActivity reads the chosen string resource id from this extra.
                    intent.putExtra(CssCaptureActivity.EXTRA_CONFIG_RES, captureRes);
                    cordova.startActivityForResult(this, intent, FLAG_SCAN);
                } else {
                    Toast.makeText(context, R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        } else if (action.equals("getScanExtra")) {
            try {
                // The extras come through the AIDL plugin interface and are cleared after being
                // sent, so a second call does not return the same extras.
                IPlugin iPlugin = WebAidlManger.getInterface().getIPlugin();
                callbackContext.success(iPlugin.getScanExtras());
                iPlugin.setScanExtras(null);
            } catch (NullPointerException e) {

            } catch (RemoteException e) {
                MLog.e(e);
            }
            return true;
        } else if ("buildQRcodeImage".equals(action)) {
            // Both storage permissions are requested together, and only the granted branch sends a
            // reply.
            requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(isGranted -> {
                if (isGranted) {
                    try {
                        String content = "";
                        String logo = null;
                        // These defaults apply when argument 0 is not a JSON object. When it is,
                        // optBoolean gives false for a missing "applogo", so the app icon is then
                        // used only if "applogo" is true.
                        boolean applogo = true;
                        try {
                            JSONObject obj = args.getJSONObject(0);
                            content = obj.optString("content");
                            // optString returns "" for a missing key, which the TextUtils.isEmpty
                            // checks below treat as no logo.
                            logo = obj.optString("logo");
                            applogo = obj.optBoolean("applogo");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String imagePath = getQrCodePath();
                        // The logo is chosen in this order: a string starting with "http" is
                        // downloaded, any other non-empty string is read as Base64, otherwise the
                        // launcher icon when applogo is set, otherwise no logo.
                        if (!TextUtils.isEmpty(logo) && logo.startsWith("http")) {
                            // get() blocks until Glide has downloaded the file; the 100x100 size
                            // is passed to downloadOnly.
                            File file = Glide.with(cordova.getActivity()).load(logo).downloadOnly(100, 100).get();
                            if (QRCodeUtil.createQRImage(content, 480, 480, BitmapUtil.loadBitmap(new FileInputStream(file)), imagePath)) {
                                // The PNG is exposed as a content URI through FileProvider7, and
                                // parseUri reads it back through the content resolver to add the
                                // Base64 text.
                                callbackContext.success(parseUri(FileProvider7.getUriForFile(cordova.getActivity(), new File(imagePath)).toString()));
                            } else {
                                callbackContext.error("生成失败");
                            }
                        } else if (!TextUtils.isEmpty(logo)) {
                            if (QRCodeUtil.createQRImage(content, 480, 480, base64ToBitmap(logo), imagePath)) {
                                callbackContext.success(parseUri(FileProvider7.getUriForFile(cordova.getActivity(), new File(imagePath)).toString()));
                            } else {
                                callbackContext.error("生成失败");
                            }
                        } else if (applogo) {
                            Resources res = cordova.getActivity().getResources();
                            if (QRCodeUtil.createQRImage(content, 480, 480, NBSBitmapFactoryInstrumentation.decodeResource(res, com.drarezo.pay.R.drawable.ic_launcher), imagePath)) {
                                callbackContext.success(parseUri(FileProvider7.getUriForFile(cordova.getActivity(), new File(imagePath)).toString()));
                            } else {
                                callbackContext.error("生成失败");
                            }
                        } else {
                            if (QRCodeUtil.createQRImage(content, 480, 480, null, imagePath)) {
                                callbackContext.success(parseUri(FileProvider7.getUriForFile(cordova.getActivity(), new File(imagePath)).toString()));
                            } else {
                                callbackContext.error("生成失败");
                            }
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                        callbackContext.error("生成失败");
                    }
                }
            });
            return true;
        }
        //检测图片中是否包含二维码
        else if (TextUtils.equals(action, "containsQRCodeInImage")) {
            String base64 = args.optString(0);
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // When the bytes do not form an image, the reply is 0 straight away and QrDecoder is
            // not called.
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                callbackContext.success(0);
            } else {
                // The reply is 1 when a code is found and 0 when analysis fails; the
                // activity-result hook just returns false.
                QrDecoder.analyzeBitmap(bitmap, new AnalyzeCallback() {
                    @Override
                    public void onAnalyzeFailed(@Nullable Bitmap bitmap) {
                        callbackContext.success(0);
                    }

                    @Override
                    public void onAnalyzeSuccess(@Nullable Bitmap mBitmap, @NonNull Result result) {
                        callbackContext.success(1);
                    }

                    @Override
                    public boolean onActivityResult(@NonNull ScanFragment fragment, int requestCode, int resultCode, @Nullable Intent data) {
                        return false;
                    }
                });
            }
            return true;
        }
        //识别图片中的二维码的内容
        else if (TextUtils.equals(action, "recognizeQRCodeImage")) {
            String base64 = args.optString(0);
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // Decodes the same way as containsQRCodeInImage but replies with text, an empty string
            // when there is no bitmap or no code.
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                callbackContext.success("");
            } else {
                QrDecoder.analyzeBitmap(bitmap, new AnalyzeCallback() {
                    @Override
                    public void onAnalyzeFailed(@Nullable Bitmap bitmap) {
                        callbackContext.success("");
                    }

                    @Override
                    public void onAnalyzeSuccess(@Nullable Bitmap mBitmap, @NonNull Result result) {
                        // The reply carries only the decoded text, not the barcode format.
                        callbackContext.success(result.getText());
                    }

                    @Override
                    public boolean onActivityResult(@NonNull ScanFragment fragment, int requestCode, int resultCode, @Nullable Intent data) {
                        return false;
                    }
                });
            }
            return true;
        }
        //处理扫码结果
        else if (TextUtils.equals(action, "handleQrScanResult")) {
            String result = args.optString(0);
            // The scanned text goes to a scan callback built on the current activity; no reply is
            // sent to the page's callback.
            MideaScanCallback scanCallback = new MideaScanCallback(cordova.getActivity());
            scanCallback.onAnalyzeText(result);
        }
        // Unknown actions return false to Cordova, and handleQrScanResult also falls through to
        // here after handling its text.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any other request code, or a result that is not RESULT_OK such as a cancel, sends the
        // tips_plugin_barcode_fail string as the error.
        if (requestCode == FLAG_SCAN && resultCode == Activity.RESULT_OK) {
            String result = intent.getStringExtra("SCAN_RESULT");
            String type = intent.getStringExtra("SCAN_RESULT_TYPE");
            try {
                JSONObject jsonObject = new JSONObject();
                // JSONObject.put with a null value removes the key, so a missing "SCAN_RESULT" or
                // "SCAN_RESULT_TYPE" extra leaves that key out of the reply.
                jsonObject.put("text", result);
                jsonObject.put("format", type);
                if (mCallbackContext != null) {
                    mCallbackContext.success(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (null != mCallbackContext) {
                mCallbackContext.error(cordova.getActivity().getString(com.branoro.wrap.R.string.tips_plugin_barcode_fail));
            }
        }
    }
}
