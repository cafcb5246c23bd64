/*
 * Receives JavaScript actions for the web container through execute, which compares the action
 * name against a chain of branches; each matched branch answers its CallbackContext and returns
 * true, and unmatched names go to ConnectCommonPlugin. Some answers arrive later: the bioassay
 * screen replies through onActivityResult using activityResultCallback, which every execute call
 * overwrites. The showWidget actions and listenPasteboard register this object on EventBus and
 * park a callback in widgetCallback or pasteboardCallback for the @Subscribe handlers to answer on
 * the main thread. compressVideo relies on the static URI helpers to turn a content URI into a
 * readable file before compressing.
 */
package com.drarezo.plugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.drarezo.activity.BioassayActivity;
import com.drarezo.activity.CcsModuleWebActivity;
import com.drarezo.base.BaseActivity;
import com.drarezo.event.CopyEvent;
import com.drarezo.event.WebViewActionEvent;
import com.drarezo.event.WidgetResultEvent;
import com.drarezo.log.MLog;
import com.drarezo.util.FileProvider7;
import com.drarezo.utils.WebViewMonitorCallBack;
import com.branoro.ConnectApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.event.WebViewOnResumeEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.outcss.IOutCssAidlInterface;
import com.branoro.utils.TakePhotoUtil;
import com.branoro.web.WebAidlManger;
import com.branoro.web.bean.MideaCommonPluginImpl;
import com.branoro.web.plugin.ConnectCommonPlugin;
import com.branoro.web.plugin.ImagePluginImpl;
import com.drarezo.plugin.PluginCallback;

import app.bridge.IdentifierCache;
import app.logupload.LogUploader;
import app.media.VideoCompressor;
import app.network.signal.SignalUtils;
import app.network.signal.UpdateDialogs;
import app.core.picker.util.uri.UriPathResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CssOutCommonPlugin extends ConnectCommonPlugin {
    /**
     * 压缩图片
     */
    public static final String COMPRESS_ACTION = "compress";
    /**
     * h5模块数量
     */
    public static final String H5_MODULE_COUNT_ACTION = "h5ModuleCount";
    /**
     * 活体检测
     */
    public static final String OUT_CSS_BIOASSAY_ACTION = "outCssBioassay";
    /**
     * webview加载状态
     */
    public static final String WEB_VIEW_LOADING_ACTION = "webViewLoadingAction";

    /**
     * h5模块加载状态
     */
    public static final String H5_UPDATE_INFO_ACTION = "h5UpdateInfo";

    /**
     * 请求权限，显示对话框 tips对话框
     */
    public static final String REQUEST_SYSTEM_PERMISSION_ACTION = "requestSystemPermission";

    /**
     * 应用升级
     */
    public static final String UPDATE_APP_VERSION_ACTION = "updateAppVersion";
    //手草图保存路径
    public static final String SKETCH_PATH = "/sketch";

    /**
     * Replaced at the start of every execute call, so if another action runs between launching the
     * bioassay screen and its result, onActivityResult answers that later action's callback
     * instead.
     */
    public CallbackContext activityResultCallback;
    /**
     * Matched in onActivityResult to pick out the result coming back from BioassayActivity.
     */
    public static final int BIOASSAY_REQUEST_CODE = 10001;

    //获取网络信号强度
    public static final String GET_NETWORK_SIGNAL_ACTION = "getNetworkSignal";

    //申请蓝牙权限
    public static final String REQUEST_BLUE_PERMISSION_ACTION = "requestBluePermission";

    // 获取手机内存使用情况
    public static final String GET_MEMORY_INFO_ACTION = "getMemoryInfo";

    // 播放 vacuum 开始/结束提示音
    public static final String PLAY_VACUUM_MUSIC_ACTION = "playVacuumMusic";

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        activityResultCallback = callbackContext;

        // Compression is posted to the UI thread, so execute returns true at once and the result
        // comes later through PluginCallback wrapping callbackContext; null args produce no reply
        // at all.
        if (TextUtils.equals(action, COMPRESS_ACTION)) {
            if (args != null) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> imagePaths = new ArrayList<>();
                        Object o = args.opt(0);
                        // Two argument shapes are accepted: a flat list such as
                        // ["/a.jpg","/b.jpg"], which calls compress(list, cb, 1, 200, 2), or an
                        // object such as {"image_paths":[...],"size":300,"returnBase64":1}, which
                        // calls compress(list, cb, 0, 300, 3). If the first element is neither,
                        // for example an empty array, nothing is called and no reply is sent.
                        if (o instanceof String) {
                            for (int i = 0; i < args.length(); i++) {
                                String path = args.optString(i);
                                // Size is logged in whole kilobytes by integer division, so a
                                // 1500-byte file logs 1kb, and a path with no file behind it logs
                                // 0 because File.length returns 0 then.
                                MLog.i("压缩前file info: path=" + path + ";size= " + (new File(path).length() / 1024) + "kb");
                                imagePaths.add(path);
                            }
                            com.branoro.web.plugin.ImagePluginImpl.obtain(cordova.getActivity().getSupportFragmentManager()).compress(imagePaths, new PluginCallback(callbackContext), 1, 200, 2);
                        } else if (o instanceof JSONObject) {
                            JSONObject param = (JSONObject) o;
                            JSONArray imagePathsJson = param.optJSONArray("image_paths");
                            // Defaults to 200 when size is absent; returnBase64 defaults to 0, and
                            // only the value 1 switches the third compress argument to 0.
                            int byteSize = param.optInt("size", 200);
                            int returnBase64 = param.optInt("returnBase64");
                            // A missing image_paths array is treated as length 0, so compress
                            // still runs, with an empty list.
                            int length = imagePathsJson == null ? 0 : imagePathsJson.length();
                            for (int i = 0; i < length; i++) {
                                String path = imagePathsJson.optString(i);
                                MLog.i("压缩前file info: path=" + path + ";size= " + (new File(path).length() / 1024) + "kb");
                                imagePaths.add(path);
                            }
                            com.branoro.web.plugin.ImagePluginImpl.obtain(cordova.getActivity().getSupportFragmentManager()).compress(imagePaths, new PluginCallback(callbackContext), returnBase64 == 1 ? 0 : 1, byteSize, 3);
                        }
                    }
                });
            }
            return true;
        } else if (TextUtils.equals("h5ModuleCount", action)) {
            // The binder is looked up by the interface's class name; when it is absent,
            // asInterface yields null and the resulting exception is caught, so the page always
            // gets either the count or an error.
            IOutCssAidlInterface iOutCssAident = IOutCssAidlInterface.Stub.asInterface(WebAidlManger.getInterface().getCustom(IOutCssAidlInterface.class.getName()));
            try {
                int count = iOutCssAident.h5ModuleCount();
                callbackContext.success(count);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("获取模块数量失败");
            }
            return true;
        } else if (TextUtils.equals("outCssBioassay", action)) {
            Intent bioassayIntent = new Intent(cordova.getActivity(), BioassayActivity.class);
            // No reply here: the result is delivered in onActivityResult under
            // BIOASSAY_REQUEST_CODE.
            cordova.startActivityForResult(this, bioassayIntent, BIOASSAY_REQUEST_CODE);
            return true;
        } else if (TextUtils.equals(REQUEST_SYSTEM_PERMISSION_ACTION, action)) {
            // getJSONObject throws JSONException when the first argument is missing or not an
            // object, and that exception leaves execute.
            JSONObject jsonObject = args.getJSONObject(0);
            String title = jsonObject.optString("title");
            String message = jsonObject.optString("message");
            // The dialog cannot be cancelled, so the page gets exactly one of the strings "true"
            // or "false", not booleans, once the user presses a button.
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.p_contacts_call_reminder_protocol_agree,
                            (dialog, which) -> onAgreeClick(callbackContext, dialog, which))
                    .setNegativeButton(R.string.p_contacts_call_reminder_protocol_disagree,
                            (dialog, which) -> {
                                callbackContext.success("false");
                            })
                    .create();
            McDialogFragment mcDialogFragment = McDialogFragment.newInstance(alertDialog);
            mcDialogFragment.show(cordova.getActivity().getSupportFragmentManager());
            return true;
        } else if (action.equals("showWidget")) {
            // The identifier must be non-empty and known to the module query; both failures send
            // the same string resource as the error.
            if (args != null) {
                try {
                    String identifier = args.optString(0);
                    if (TextUtils.isEmpty(identifier)) {
                        callbackContext.error(context.getString(com.branoro.wrap.R.string.tips_module_id_null));
                        return true;
                    }
                    if (WebAidlManger.getInterface().getIModule().queryForIdentifier(identifier) == null) {
                        callbackContext.error(context.getString(com.branoro.wrap.R.string.tips_module_id_null));
                        return true;
                    }
                    // Guarded because the bus rejects a second registration of the same subscriber
                    // when the action is called again.
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    // Only one widget callback is held, so a second showWidget before a
                    // WidgetResultEvent replaces the first and the first never receives a reply.
                    widgetCallback = callbackContext;
                    // The extra is forwarded only when exactly two arguments are given; it is
                    // wrapped as {"showWidgetKey": extra} and set before the module starts so that
                    // it is in place when the module opens.
                    if (args.length() == 2) {
                        String extra = args.getString(1);
                        JSONObject extraObject = new JSONObject();
                        extraObject.put("showWidgetKey", extra);
                        WebAidlManger.getInterface().getIPlugin().setExtra(extraObject.toString());
                    }
                    WebHelper.intent(cordova.getActivity())
                            .identifier(identifier)
                            .updateCheck(true)
                            .from(From.MAIN)
                            .start();
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error("");
                }
            }
            return true;
        } else if (action.equals("showWidgetWithLoading")) {
            if (args != null) {
                try {
                    String identifier = args.optString(0);
                    if (TextUtils.isEmpty(identifier)) {
                        callbackContext.error(context.getString(com.branoro.wrap.R.string.tips_module_id_null));
                        return true;
                    }
                    if (WebAidlManger.getInterface().getIModule().queryForIdentifier(identifier) == null) {
                        callbackContext.error(context.getString(com.branoro.wrap.R.string.tips_module_id_null));
                        return true;
                    }
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    widgetCallback = callbackContext;
                    if (args.length() == 2) {
                        String extra = args.getString(1);
                        JSONObject extraObject = new JSONObject();
                        extraObject.put("showWidgetKey", extra);
                        WebAidlManger.getInterface().getIPlugin().setExtra(extraObject.toString());
                    }
                    WebHelper.intent(context)
                            .identifier(identifier)
                            .updateCheck(true)
                            .showWaitView(true)
                            .from(From.MAIN)
                            .start();
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error("");
                }
            }
            return true;
        } else if (action.equals("showWidgetForResult")) {
            try {
                IOutCssAidlInterface iOutCssAident = IOutCssAidlInterface.Stub.asInterface(WebAidlManger.getInterface().getCustom(IOutCssAidlInterface.class.getName()));
                // Success is sent before the binder call, so a failure in showWidgetForResult is
                // only logged and the page has already been told it worked.
                if (args != null && args.length() > 0) {
                    callbackContext.success();
                    iOutCssAident.showWidgetForResult(args.opt(0).toString());
                } else {
                    callbackContext.error("");
                }
            } catch (Exception e) {
                MLog.e(e);
            }
            return true;
        } else if (action.equals(WEB_VIEW_LOADING_ACTION)) {
            // A missing argument becomes 0 through optInt; the value is only posted on the bus and
            // the callback gets no reply.
            int isAction = args.optInt(0);
            EventBus.getDefault().post(new WebViewActionEvent(isAction));
            return true;
        } else if (action.equals("compressVideo")) {
            // The string may be a file path or a content URI; when no file exists at it, the URI
            // is resolved to a real path or copied into app storage first.
            String path = args.getString(0);
            if (TextUtils.isEmpty(path)) {
                callbackContext.error("视频路径不能为空");
                return true;
            }

            File file = new File(path);
            if (!file.exists()) {
                // Copying is used when both the app's target SDK and the device are Android Q or
                // newer; otherwise UriPathResolver is tried, and the copy is the fallback if it
                // throws.
                if (cordova.getActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    path = CssOutCommonPlugin.copyUriToExternalFile(context, Uri.parse(path));
                } else {
                    try {
                        String path1 = UriPathResolver.getPath(cordova.getActivity(), Uri.parse(path));
                        if (!TextUtils.isEmpty(path1)) {
                            path = path1;
                        }
                    } catch (Throwable t) {
                        path = CssOutCommonPlugin.copyUriToExternalFile(context, Uri.parse(path));
                    }
                }
            }
            // The output goes into the external cache directory as VID_ followed by a
            // yyyyMMdd_HHmmss timestamp and .mp4, so two calls within the same second write to the
            // same name.
            String outFile = cordova.getActivity().getExternalCacheDir().getPath() + File.separator + "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", getCurrentLocale()).format(new Date()) + ".mp4";
            // Copied into an effectively final local because path is reassigned above and the
            // anonymous listener must capture a final value.
            String finalPath = path;
            VideoCompressor.compressHigh(finalPath, outFile, new VideoCompressor.VideoCompressListener() {
                @Override
                public void onProgress(float percent) {
                    MLog.i("compressVideo percent=" + percent);
                }

                @Override
                public void onFail() {
                    MLog.i("compressVideo " + "fail");
                    callbackContext.error("视频压缩错误");
                }

                @Override
                public void onStart() {
                    MLog.i("compressVideo " + "start");
                }

                @Override
                public void onSuccess() {
                    MLog.i("compressVideo " + "success");
                    //在外部文件夹
                    callbackContext.success(outFile);
                }
            });
            return true;
        } else if ("moniterViewAppear".equals(action)) {
            // The callback is stored under the container's identifier and answered later by the
            // WebViewOnResumeEvent handler; in any other activity type nothing is stored and the
            // page never gets a reply.
            FragmentActivity activity = cordova.getActivity();
            if (activity instanceof CcsModuleWebActivity) {
                String identifier = ((CcsModuleWebActivity) activity).identifier;
                WebViewMonitorCallBack.Companion.getInstanceLazy().add(identifier, callbackContext);
            } else if (activity instanceof ModuleWebActivity) {
                String identifier = ((ModuleWebActivity) activity).identifier;
                WebViewMonitorCallBack.Companion.getInstanceLazy().add(identifier, callbackContext);
            }
            return true;
        } else if ("loginTag".equals(action)) {
            // Returns the string "0" when no login tag is stored.
            String loginTag = ConfigBean.getInstance().get("LOGIN_TAG", "0");
            callbackContext.success(loginTag);
            MLog.i("-----------------------LOGIN_TAG getLoginTag=" + loginTag);
            return true;
        } else if ("removeLoginTag".equals(action)) {
            ConfigBean.getInstance().clear("LOGIN_TAG");
            callbackContext.success();
            MLog.i("-----------------------LOGIN_TAG removeLoginTag");
            return true;
        } else if ("listenPasteboard".equals(action)) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // The callback is kept open with setKeepCallback so the same JavaScript callback can
            // receive the current clipboard text now and new text on every later CopyEvent; empty
            // text sends nothing.
            pasteboardCallback = callbackContext;
            String text = readClipboardText();
            if (!TextUtils.isEmpty(text)) {
                PluginResult tmp = new PluginResult(PluginResult.Status.OK, text);
                tmp.setKeepCallback(true);
                pasteboardCallback.sendPluginResult(tmp);
            }
            return true;
        } else if ("clearPasteboard".equals(action)) {
            ClipboardManager clipboard = (ClipboardManager) cordova.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Clearing is done by replacing the primary clip with an empty plain-text clip.
            ClipData clip = ClipData.newPlainText("label", "");
            clipboard.setPrimaryClip(clip);
            callbackContext.success();
            return true;
        } else if ("interactivePopGestureRecognizerEnable".equals(action)) {
            // 0, also the result of a missing argument, disables swipe-to-exit; any other number
            // enables it.
            int param = args.optInt(0);
            if (cordova.getActivity() instanceof CcsModuleWebActivity) {
                ((CcsModuleWebActivity) cordova.getActivity()).disableSwipeToExit(param == 0);
                callbackContext.success();
            } else if (cordova.getActivity() instanceof ModuleWebActivity) {
                ((ModuleWebActivity) cordova.getActivity()).disableSwipeToExit(param == 0);
                callbackContext.success();
            } else {
                callbackContext.error("webview容器不对");
            }
            return true;
        } else if ("uploadXLog".equals(action)) {
            // Success is sent as soon as uploadLogs returns, without any result from the upload.
            LogUploader.UploadCompanion.uploadLogs(cordova.getActivity());
            callbackContext.success();
            return true;
        } else if (H5_UPDATE_INFO_ACTION.equals(action)) {
            JSONObject jsonObject = args.getJSONObject(0);
            // Missing fields become 0 and "" through optInt and optString, and are still stored in
            // the cache.
            int updateType = jsonObject.optInt("updateType");//加载状态
            String identifier = jsonObject.optString("identifier");
            IdentifierCache.INSTANCE.putId(identifier, updateType);
            callbackContext.success();
            return true;
        } else if (UPDATE_APP_VERSION_ACTION.equals(action)) {
            // The dialog is built on the UI thread, while success is sent immediately below,
            // before the dialog appears and regardless of the user's choice; a missing first
            // argument only logs.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = args.getJSONObject(0);
                    } catch (JSONException e) {
                        MLog.e(e.getMessage());
                    }
                    if (jsonObject == null) {
                        return;
                    }
                    String updateContent = jsonObject.optString("updateContent");
                    String appUrl = jsonObject.optString("appUrl");
                    String version = jsonObject.optString("version");
                    boolean isForceUpdate = jsonObject.optBoolean("isForceUpdate");
                    UpdateDialogs.Companion.showUpdateDialog((BaseActivity) cordova.getActivity(), updateContent, appUrl, isForceUpdate, version);
                }
            });
            callbackContext.success();
            return true;
        } else if (GET_MEMORY_INFO_ACTION.equals(action)) {
            // Byte counts are turned into megabytes by dividing by 1024*1024, so a totalMem of
            // 4294967296 gives 4096.0; most figures below are only logged, and the reply holds
            // appUsed, h5Used and total.
            ActivityManager activityManager = (ActivityManager) ConnectApplication.getInstance()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // 总运行内存大小（单位M）
            float totalRAM = (float) (memoryInfo.totalMem * 1.0 / (1024 * 1024));
            //可用内存
            float availMem = (float) (memoryInfo.availMem * 1.0 / (1024 * 1024));
            MLog.i("getMemoryInfo totalMem: " + totalRAM);
            MLog.i("getMemoryInfo availMem: " + availMem);

            // 每个程序最大可申请的内存（单位M）
            int memory = activityManager.getMemoryClass();
            //第一种：就是系统给予 该App 的最大内存 当我们的App 的内存大于该值就会OOM
            float maxMemory = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
            //第二种：App运行时当前的总的内存（包括已用内存和空闲内存）
            float totalMemory = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));
            //第三种：当前总内存中空闲的部分
            float freeMemory = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));
            MLog.i("getMemoryInfo memory: " + memory);
            MLog.i("getMemoryInfo maxMemory: " + maxMemory);
            MLog.i("getMemoryInfo totalMemory: " + totalMemory);
            MLog.i("getMemoryInfo freeMemory: " + freeMemory);

            //h5内存
            float totalPss = 0f;
            // getTotalPss reports kilobytes, so a single division by 1024 gives megabytes, for
            // example 204800 KB becomes 200.0; if no info comes back, h5Used stays 0.
            Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            if (memoryInfos.length > 0) {
                totalPss = (float) (memoryInfos[0].getTotalPss() * 1.0 / 1024);
                MLog.i("getMemoryInfo totalPss: " + totalPss);
            }
            //app memory 用 VM Heap 度量
            Runtime info = Runtime.getRuntime();
            // Used Java heap is total minus free, for example 64 MB allocated with 16 MB free
            // gives 48.0.
            float appUsedMemory = (float) ((info.totalMemory() - info.freeMemory()) * 1.0 / (1024 * 1024));
            MLog.i("getMemoryInfo appUsedMemory: " + appUsedMemory);

            JSONObject memJsonObject = new JSONObject();
            memJsonObject.put("appUsed", appUsedMemory);
            memJsonObject.put("h5Used", totalPss);
            memJsonObject.put("total", totalRAM);
            callbackContext.success(memJsonObject);
            return true;
        } else if (GET_NETWORK_SIGNAL_ACTION.equals(action)) {
            // The signal levels are passed straight to success; the lambda returns null because
            // the callback's function type needs a return value.
            SignalUtils.INSTANCE.reportNetworkStatus(this.activity, levels -> {
                callbackContext.success(levels);
                return null;
            });
            return true;
        } else if (REQUEST_BLUE_PERMISSION_ACTION.equals(action)) {
            // The grant result becomes success with no data, or an error string when denied.
            MideaCommonPluginImpl.requestBluetoothPermission(cordova.getActivity(), granted -> {
                if (granted) {
                    callbackContext.success();
                } else {
                    callbackContext.error("blue permission deny");
                }
            });
            return true;
        } else if (PLAY_VACUUM_MUSIC_ACTION.equals(action)) {
            playVacuumSound(args, callbackContext);
            return true;
        }
        // Unmatched actions are handed to ConnectCommonPlugin, which decides whether they are
        // handled.
        return super.execute(action, args, callbackContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the bioassay request is handled here; RESULT_OK with data turns the "image" extra
        // into a FileProvider URI string, and anything else, including a cancelled screen, sends
        // error("").
        if (requestCode == BIOASSAY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String imagePath = intent.getStringExtra("image");
                Uri imgUri = FileProvider7.getUriForFile(cordova.getActivity(), new File(imagePath));
                MLog.d("imagePath=" + imagePath);
                activityResultCallback.success(imgUri.toString());
            } else {
                activityResultCallback.error("");
            }
        }
    }

    /**
     * Set by the showWidget actions and set back to null after one reply, so later
     * WidgetResultEvents are ignored until another widget is requested.
     */
    public CallbackContext widgetCallback;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WidgetResultEvent event) {
        if (widgetCallback != null) {
            // A non-empty result string means success; an empty or missing one is reported as
            // error("").
            if (!TextUtils.isEmpty(event.getArg()))
                widgetCallback.success(event.getArg());
            else widgetCallback.error("");
            widgetCallback = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CopyEvent event) {
        if (pasteboardCallback != null) {
            // The clipboard read is posted to the decor view's message queue rather than done
            // inside the event handler; the static accessors let the anonymous Runnable reach the
            // instance members.
            cordova.getActivity().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    String text = getPasteboardTextOf(CssOutCommonPlugin.this);
                    if (!TextUtils.isEmpty(text)) {
                        PluginResult tmp = new PluginResult(PluginResult.Status.OK, text);
                        tmp.setKeepCallback(true);
                        getPasteboardCallbackOf(CssOutCommonPlugin.this).sendPluginResult(tmp);
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebViewOnResumeEvent event) {
        // Answers the callback that moniterViewAppear stored for this identifier with
        // "viewWillAppear"; events with an empty identifier or no stored callback are ignored.
        String identifier = event.getIdentifier();
        if (!TextUtils.isEmpty(identifier)) {
            CallbackContext callbackContext = WebViewMonitorCallBack.Companion.getInstanceLazy().getCallback(identifier);
            if (callbackContext != null) {
                callbackContext.success("viewWillAppear");
            }
        }
    }

    private String readClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) cordova.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Returns null when there is no clip, the clip has no items, or its first item carries no
        // text.
        if (null != clip && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
            return clip.getItemAt(0).getText().toString();
        }
        return null;
    }

    /**
     * Set only by listenPasteboard and kept after each result, so every later CopyEvent keeps
     * reporting to the same callback.
     */
    public CallbackContext pasteboardCallback;

    public static void onAgreeClick(CallbackContext callbackContext, DialogInterface dialog, int which) {
        // Sends the string "true", matching the "false" string sent by the negative button.
        callbackContext.success("true");
    }

    public static CallbackContext getPasteboardCallbackOf(CssOutCommonPlugin plugin) {
        return plugin.pasteboardCallback;
    }

    public static String getPasteboardTextOf(CssOutCommonPlugin plugin) {
        return plugin.readClipboardText();
    }

    /**
     * A null input stream returns before the output file is created; an IOException is printed and
     * not rethrown, so callers get no sign that the copy failed.
     */
    public static void copyUriToFile(Context context, Uri uri, File file) {
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            if (is == null) return;
            OutputStream os = new FileOutputStream(file);
            TakePhotoUtil.copyStream(is, os);

            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String copyUriToExternalFile(Context context, Uri uri) {
        String fileName = getFileNameFromUri(uri);
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(context.getExternalFilesDir("").getPath() + File.separator + fileName);
            copyUriToFile(context, uri, file);
            // The absolute path is returned even when copyUriToFile stopped early, while null is
            // returned only when no name can be taken from the URI.
            return file.getAbsolutePath();
        }
        return null;
    }

    public static String getFileNameFromUri(Uri uri) {
        // Returns null for a null URI or a path without '/', and an empty string for a path ending
        // in '/'.
        if (uri == null)
            return null;
        String path = uri.getPath();
        String fileName = null;
        int i = path.lastIndexOf('/');
        if (i != -1)
            fileName = path.substring(i + 1);
        return fileName;

    }

    @SuppressWarnings("deprecation")
    private Locale getCurrentLocale() {
        Configuration configuration = cordova.getActivity().getResources().getConfiguration();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? getLocaleFromConfigApi24(configuration)
                : getLocaleLegacy(configuration);
    }

    /*检查文件是否存在，不存在则新建文件夹*/
    private String ensureSketchDir() {
        // mkdirs returns false both when the directory already exists and when it cannot be made,
        // and the path is returned in either case.
        String sketchDir = URL.PACKAGE_PATH + SKETCH_PATH + File.separator;
        if (new File(sketchDir).mkdirs()) {
        }
        return sketchDir;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocaleFromConfigApi24(Configuration configuration) {
        return configuration.getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    public static Locale getLocaleLegacy(Configuration configuration) {
        return configuration.locale;
    }

    private void playVacuumSound(JSONArray args, CallbackContext callbackContext) {
        try {
            if (args.length() > 0) {
                // Defaults to -1 so a missing or non-numeric first argument fails the 0 or 1
                // check; 0 picks the start sound and 1 the end sound.
                int action = args.optInt(0, -1);
                if (action == 0 || action == 1) {
                    MediaPlayer mediaPlayer = MediaPlayer.create(this.cordova.getActivity(), action == 0 ? com.branoro.connect.R.raw.vacuum_start : com.branoro.connect.R.raw.vacuum_end);
                    AudioManager audioManager = (AudioManager) this.cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
                    if (mediaPlayer != null) {
                        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        MLog.i("audioManager volume:" + volume + ";maxVolume:" + maxVolume);
                        // The music stream is set to its maximum with the system volume UI shown;
                        // the volume read beforehand is only logged.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
                        mediaPlayer.start();
                        // The player is released when playback completes; success is sent once
                        // playback has started, not when it ends.
                        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                        callbackContext.success();
                    } else {
                        callbackContext.error("mediaPlayer == null");
                    }
                } else {
                    callbackContext.error("Invalid action parameter: " + args);
                }
            } else {
                callbackContext.error("Invalid action because param can not empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("playVacuumMusicError:" + e.getMessage());
        }
    }
}
