/*
 * Cordova plugin that gives H5 pages native actions: clipboard, dialer and SMS, navigation-bar and
 * status-bar control, system settings, sharing, media capture and compression, key-value storage,
 * cache cleaning and local H5 module packages. The string-args execute offers each action first to
 * the embedded WifiPlugin, then to BluetoothPlugin (both built in initialize), then to the
 * superclass. The JSONArray execute captures activity, context and listener on its first call,
 * then dispatches on the action name. Answers go to the caller's callback or, for activity-result
 * flows, to mCallbackContext in onActivityResult. getPackageRoot registers this object on
 * EventBus, and the onEvent handlers stream module download progress back as keep-callback
 * results.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.drarezo.activity.CcsMainActivity;
import com.drarezo.base.BaseActivity;
import com.drarezo.base.ITipsDialog;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.util.AlgorithmUtils;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.FileProvider7;
import com.branoro.utils.FileUtil;
import com.drarezo.util.KeyboardUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.ConnectApplication;
import com.branoro.IApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.common.sdk.util.IOUtils;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.widget.watermark.WaterMarkDrawable;
import com.branoro.events.TitleBarEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.FileCacheUtils;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.map.sdk.util.PreferencesUtil;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.utils.CookieUtil;
import com.branoro.utils.GalleryUtil;
import com.branoro.web.IModule;
import com.branoro.web.IPlugin;
import com.branoro.web.ISetting;
import com.branoro.web.WebAidlManger;
import com.branoro.web.bean.MideaCommonPluginImpl;
import com.branoro.web.bean.PluginCallBackBean;
import com.branoro.web.cb.IAfterGetWidgets;
import com.branoro.web.cb.IOpenFileCallBack;
import com.branoro.web.cb.IShakeCallBack;
import com.branoro.web.events.OpenWebviewEvent;
import com.branoro.web.finace.utils.AesPrivateKey;
import com.branoro.web.inter.ICommon;
import com.branoro.web.util.ImageUtil;
import com.branoro.wrap.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.aspect.StatusBarAspect;
import app.display.StatusBarHelper;
import app.common.media.picker.util.ImageUriUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;

public class MideaCommonPlugin extends PermissionPlugin {
    /**
     * Name of the action passed to the first successful init call; onDestroy compares it with
     * "shake" to decide whether to stop shaking.
     */
    public String action;
    public Activity activity;
    /**
     * Base context of the Cordova activity, set in init; used for system services, preferences and
     * string resources.
     */
    public Context context;
    /**
     * The host activity when it implements MideaCommonListener, otherwise null; most navigation
     * actions skip their listener call when it is null.
     */
    public MideaCommonListener listener;
    /**
     * Callback of the call that ran init. It is not replaced later, so showMenu, callPhone, exit,
     * goBack, sendSms failures and every onActivityResult answer go to that first callback, not
     * the current caller's.
     */
    public CallbackContext mCallbackContext;
    /**
     * Callback of the most recent getPackageRoot call; both onEvent handlers send keep-callback
     * results to it, so one JS callback can receive several progress messages.
     */
    public CallbackContext getPackageRootCallbackContext;
    /**
     * Request codes for cordova.startActivityForResult; onActivityResult branches on these same
     * values, so a new code needs a matching branch there.
     */
    public static final int FLAG_WIDGET = 1;
    public static final int FLAG_PATTERN = 101;
    public static final int REQUEST_ENABLE_BLE = 17230;
    public static final int REQUEST_RECORD = 18232;
    public static final int REQUEST_SERVICE_NO = 18233;
    /**
     * Boolean extra read from the FLAG_PATTERN result; true answers "1", anything else answers
     * "0".
     */
    public static final String EXTRA_UNLOCK="unlock";
    /**
     * Module looked up by getPackageRoot or AfterGetWidget; onEvent uses its identifier to decide
     * whether a progress event belongs to the pending request.
     */
    public ModuleInfo mModuleInfo;
    /**
     * Set inside init, so the lazy setup in execute runs only once, even when that first call then
     * returns false.
     */
    public boolean isInit = false;
    /**
     * Static join-point descriptor for setColorForSwipeBack, filled by initJoinPoints from the
     * static initializer before any instance exists.
     */
    public static JoinPoint.StaticPart setColorJoinPoint;


    /**
     * Sub-plugins that share this plugin's service name, web view and preferences; execute(String,
     * String, ...) tries them before this class.
     */
    public WifiPlugin wifiPlugin;
    public BluetoothPlugin bluetoothPlugin;

    /**
     * Log prefix for the getPackageRoot flow; also used inside AfterGetWidget and the onEvent
     * handlers.
     */
    public String TAG ="getPackageRoot";
    /**
     * Casts the Cordova activity to ICommon before checking the label, so the host activity must
     * implement ICommon even when the label is empty; an empty label draws nothing.
     */
    private void addWaterMark(String label,String color,float textSize) {
        ICommon iCommon = (ICommon) cordova.getActivity();
        if (!TextUtils.isEmpty(label)) {
            WaterMarkDrawable drawable = new WaterMarkDrawable(label,color,textSize,cordova.getActivity());
            iCommon.showWaterMark(drawable);
        }
    }


    /**
     * AIDL callback passed to IModule.getWidgets when getPackageRoot finds no local record for the
     * identifier. After the widget list is fetched, doAfter repeats the lookup and either answers
     * with the module path, starts an update (progress then arrives through onEvent) or reports an
     * error.
     */
    public class AfterGetWidget extends IAfterGetWidgets.Stub {

        /**
         * Weak reference so a pending remote callback does not keep a destroyed plugin alive;
         * doAfter gives up when it has been cleared.
         */
        public WeakReference<MideaCommonPlugin> pluginRef;
        public String identifier;
        public IModule iModule;
        public CallbackContext callback;
        public String modulePath;

        public AfterGetWidget(MideaCommonPlugin plugin, String identifier, IModule iModule, CallbackContext callback) {
            this.pluginRef = new WeakReference<>(plugin);
            this.identifier = identifier;
            this.iModule = iModule;
            this.callback = callback;
            // Path is fixed at construction as the external files dir plus "/www/<identifier>/";
            // for identifier "abc" it ends in "/www/abc/", the same form getPackageRoot returns.
            modulePath = cordova.getActivity().getExternalFilesDir("").getAbsolutePath() + "/www/" + this.identifier + "/";
        }

        @Override
        public void doAfter() {
            try {
                // Checked both before and after queryForIdentifier because the remote lookup can
                // take time while the plugin is collected.
                if (pluginRef == null || pluginRef.get() == null) {
                    return;
                }
                ModuleInfo moduleInfo = iModule.queryForIdentifier(identifier);
                if (pluginRef == null || pluginRef.get() == null) {
                    return;
                }
                // Stores the result on the plugin so onEvent can match later progress events
                // against this module's identifier.
                pluginRef.get().mModuleInfo = moduleInfo;
                // Still no record after the widget refresh: the callback gets an error string and
                // the path is never sent.
                if (moduleInfo == null) {
                    if (iModule != null) {
                        iModule.refreshModule(moduleInfo);
                    }
                    MLog.e( TAG + ":没权限");
                    callback.error("没权限");
                } else if (moduleInfo.getWidgetType() == 0) {
                    //版本没变化
                    if (!moduleInfo.isUpdatable() && iModule.isExits(moduleInfo)) {
                        // Widget type 0 counts as a local package; the path is sent only when no
                        // update is pending and the files exist, otherwise update runs and onEvent
                        // reports the result.
                        callback.success(modulePath);
                    } else {
                        iModule.update(moduleInfo);
                        MLog.e( TAG  + mModuleInfo.getIdentifier() + ":开始update");
                    }
                } else {
                    MLog.e(TAG + mModuleInfo.getIdentifier() + ":非本地包");
                    callback.error("不支持");
                }

            } catch (Exception e) {
                MLog.e( TAG + ":抛出异常：" + e.getMessage());
            }
        }
    }


    /**
     * Builds the static part describing setColorForSwipeBack(Activity, int); setColorForSwipeBack
     * combines it with the runtime arguments into the join point handed to the advice.
     */
    public static void initJoinPoints() {
        Factory factory = new Factory("MideaCommonPlugin.java", MideaCommonPlugin.class);

        setColorJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "setColorForSwipeBack", "com.branoro.web.plugin.MideaCommonPlugin", "android.app.Activity:int", "activity:color", "", "void"), 1854);
    }
    static {
        initJoinPoints();
    }
    /**
     * Reads the first line of /proc/cpuinfo and returns the text after the first colon and its
     * following whitespace; for "Processor\t: ARMv7 rev 1" the split gives ["Processor\t", "ARMv7
     * rev 1"]. Returns null when the file cannot be opened or read.
     */
    public static String getCpuName() {
        String path = "/proc/cpuinfo";
        String[] fields;
        try {
            FileReader fr = new FileReader(path);
            BufferedReader reader = new BufferedReader(fr);
            String line = reader.readLine();
            // Limit 2 keeps any later colons in the value; the line must contain a colon followed
            // by whitespace, or fields[1] throws an exception that is not caught here.
            fields = line.split(":\\s+", 2);
            for (int i = 0; i < fields.length; i++) {
            }
            fr.close();
            return fields[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void getDeviceInfo(CallbackContext callbackContext) {
        MideaCommonPluginImpl.sendDeviceInfo(activity, callbackContext);
    }


    /**
     * Used by startApp for branded packages: an installed package is launched, otherwise a toast
     * is shown and the download URL is opened with ACTION_VIEW. An empty name does nothing.
     */
    private void newVersion(String name, String downloadUrl) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (checkPackage(name)) {
            runApp(name);
        } else {
            String down_tip = "正在准备下载..";
            Toast.makeText(cordova.getActivity(), down_tip, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            Uri uri = Uri.parse(downloadUrl);
            intent.setData(uri);
            cordova.getActivity().startActivity(intent);
        }
    }

    /**
     * Resolves ACTION_MAIN activities of the package and launches the first match as a single-top
     * explicit intent; a package that is not installed is only logged.
     */
    private void runApp(String packageName) {
        try {
            PackageInfo packageInfo = cordova.getActivity().getPackageManager().getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(packageInfo.packageName);

            List<ResolveInfo> resolveinfoList = cordova.getActivity().getPackageManager()
                    .queryIntentActivities(resolveIntent, 0);
            ResolveInfo resolveinfo = resolveinfoList.iterator().next();
            if (resolveinfo != null) {
                String currentPackageName = resolveinfo.activityInfo.packageName;
                String className = resolveinfo.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName component = new ComponentName(currentPackageName, className);
                intent.setComponent(component);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                cordova.getActivity().startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty names are reported as not installed. GET_UNINSTALLED_PACKAGES also matches
     * packages uninstalled with their data kept, so those count as present too.
     */
    public boolean checkPackage(String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            cordova.getActivity().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Order matters: the first handler that returns true consumes the action, so a name claimed by
     * WifiPlugin or BluetoothPlugin never reaches the JSONArray execute below.
     */
    @Override
    public boolean execute(String thisAction, String args, CallbackContext callbackContext) throws JSONException {
        if (wifiPlugin.execute(thisAction, args, callbackContext)) {
            return true;
        }
        if (bluetoothPlugin.execute(thisAction, args, callbackContext)) {
            return true;
        }
        return super.execute(thisAction, args, callbackContext);
    }

    /**
     * Captures everything later actions depend on; it must run before any branch that reads
     * activity, context, listener or mCallbackContext.
     */
    public void init(CallbackContext callbackContext, String thisAction) {
        this.mCallbackContext = callbackContext;
        this.context = cordova.getActivity().getBaseContext();
        this.action = thisAction;
        this.activity = cordova.getActivity();
        this.listener = initMideaCommonListener(this.activity);
        isInit = true;
    }

    /**
     * Sub-plugins are created after super.initialize so they receive the same cordova, webView and
     * preferences that this plugin was given.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        wifiPlugin = new WifiPlugin();
        wifiPlugin.privateInitialize(getServiceName(), cordova, webView, preferences);
        bluetoothPlugin = new BluetoothPlugin();
        bluetoothPlugin.privateInitialize(getServiceName(), cordova, webView, preferences);
    }

    private MideaCommonListener initMideaCommonListener(Activity activity) {
        if (activity instanceof MideaCommonListener) {
            return (MideaCommonListener) activity;
        }
        return null;
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // First call only: init needs a callback and an action name. isInit becomes true inside
        // init, so if the activity does not implement MideaCommonListener only this first call
        // returns false, and later calls skip this block and run with a null listener.
        if (!isInit) {
            if (callbackContext != null && !TextUtils.isEmpty(action)) {
                init(callbackContext, action);
            } else {
                return false;
            }
            if (this.activity != null && this.listener != null) {

            } else {
                return false;
            }
        }
        // Answers success but has no return, so it ends at the final return false;
        // remoteTestToast, openMimeType, showShare, closeWaitView and openWXMiniProgram end the
        // same way.
        if (action.equals("deleteCookies")) {
            CookieUtil.INSTANCE.cleanAllCookie();
            callbackContext.success();
        }else if(action.equals("remoteTestToast")){
            String msg=args.getString(0);
            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            callbackContext.success("接收成功!");
        } else if (action.equals("copy")) {
            if (args != null) {
                String text = args.getString(0);
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(text);
                callbackContext.success();
            }
            return true;
        } else if (action.equals("paste")) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Reads the clipboard through the older getText API and sends its text as the success
            // string.
            String result = cmb.getText().toString();
            callbackContext.success(result);
            return true;
        } else if (action.equals("showWidget")) {
            if (args != null) {
                try {
                    String identifier = args.optString(0);
                    if (TextUtils.isEmpty(identifier)) {
                        callbackContext.error(context.getString(R.string.tips_module_id_null));
                        return true;
                    }
                    IModule iModule = WebAidlManger.getInterface().getIModule();
                    ModuleInfo info = iModule.queryForIdentifier(identifier);
                    if (info == null) {
                        callbackContext.error(context.getString(R.string.tips_module_id_null));
                        return true;
                    }
                    if(args.length()==2){
                        String showWidgetKey=args.getString(1);
                        JSONObject extraJson = new JSONObject();
                        extraJson.put("showWidgetKey", showWidgetKey);
                        IPlugin plugin = WebAidlManger.getInterface().getIPlugin();
                        plugin.setExtra(extraJson.toString());
                    }
                    WebHelper.intent(context).identifier(identifier).updateCheck(true).from(From.MAIN).start();
                    callbackContext.success();
                } catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }
            }
            return true;
        } else if (action.equals("sendSms")) {
            if (args != null) {
                String phone = args.optString(0);
                String body = args.optString(1);
                sendSms(phone, body);
                callbackContext.success();
            } else {
                callbackContext.error(context.getString(R.string.tips_plugin_send_sms_fail));
            }
            return true;
        } else if (action.equals("callPhone")) {
            // ACTION_DIAL opens the dialer with the number filled in without placing the call. The
            // resolve check only logs, startActivity runs either way, and success goes to
            // mCallbackContext.
            if (args != null && args.length() > 0) {
                String phone = args.optString(0);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + phone));
                try {
                    if (intent.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
                    } else {
                        MLog.i( " Handle the case where no activity can handle the dial intent");
                    }
                } catch (Exception e) {
                    MLog.e(e.getMessage());
                }
                cordova.getActivity().startActivity(intent);
                mCallbackContext.success();
            } else {
                callbackContext.error(context.getString(R.string.tips_plugin_call_phone_fail)); //打电话失败
            }
            return true;
        } else if (action.equals("language")) {
            try {
                IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                String language = iApplication.getLanguage();
                JSONObject jsonObject = new JSONObject();
                // Checks run top to bottom and the suffix tests come first: "zh" gives "cn",
                // "vi_VN" gives "vi", "en_TH" gives "th" before any prefix test, "zh_HK" fails
                // every suffix test and reaches the exact match "hk", "tl_PH" gives "fil", and
                // anything unmatched gives "en".
                if (language.endsWith("zh")) {
                    jsonObject.put("language", "cn");
                } else if (language.endsWith("ja")) {
                    jsonObject.put("language", "ja");
                } else if (language.endsWith("VN")) {
                    jsonObject.put("language", "vi");
                } else if (language.endsWith("ID")) {
                    jsonObject.put("language", "id");
                } else if (language.endsWith("TH")) {
                    jsonObject.put("language", "th");
                } else if (language.startsWith("es")) {
                    jsonObject.put("language", "es");
                } else if (language.equals("zh_HK")) {
                    jsonObject.put("language", "hk");
                } else if (language.startsWith("pt")) {
                    jsonObject.put("language", "pt");
                } else if (language.startsWith("ru")) {
                    jsonObject.put("language", "ru");
                } else if (language.startsWith("fr")) {
                    jsonObject.put("language", "fr");
                } else if (language.startsWith("de")) {
                    jsonObject.put("language", "de");
                } else if (language.startsWith("it")) {
                    jsonObject.put("language", "it");
                } else if (language.startsWith("ms")) {
                    jsonObject.put("language", "ms");
                } else if (language.startsWith("tl")) {
                    jsonObject.put("language", "fil");
                } else if (language.startsWith("my")) {
                    jsonObject.put("language", "my");
                } else if (language.startsWith("ar")) {
                    jsonObject.put("language", "ar");
                } else {
                    jsonObject.put("language", "en");
                }
                callbackContext.success(jsonObject);

            } catch (RemoteException e) {
                MLog.e(e);
            }
            return true;
        } else if (action.equals("showMenu")) {
            if (listener != null) {
                listener.showMenu();
            }
            mCallbackContext.success();
            return true;
        } else if (action.equals("showNav")) {
            if (listener != null) {
                listener.showTitle();
                listener.setFrom(false);
            } else {
                // Without a listener the title state is posted as a sticky event, so a subscriber
                // that registers later still receives the last value.
                EventBus.getDefault().postSticky(new TitleBarEvent(true, null));
            }
            mCallbackContext.success();
            return true;
        } else if (action.equals("hideNav")) {
            if (listener != null) {
                listener.hideTitle();
                listener.setFrom(true);
            } else {
                EventBus.getDefault().postSticky(new TitleBarEvent(false, null));
            }
            mCallbackContext.success();
            return true;
        } else if (TextUtils.equals(action,"exit")||TextUtils.equals(action,"exitPreWidgetWeb")) {
            // The stored AES key is reset before the page exits, on both exit action names.
            AesPrivateKey.INSTANCE.reSetKey();
            if (listener != null) {
                listener.exit();
            }
            mCallbackContext.success();
            return true;
        } else if (TextUtils.equals(action,"moveToHome")) {
            if (listener != null) {
                listener.moveToHome();
            }
            return true;
        }else if (action.equals("goBack")) {
            if (listener != null) {
                listener.goBack();
            }
            mCallbackContext.success();
            return true;
        } else if (action.equals("logout") || action.equals("h5logOutSucceed")) {
            // Success is sent before listener.logout runs, so the page gets its answer before the
            // host acts.
            callbackContext.success();
            if (listener != null) {
                listener.logout();
            }
            return true;
        } else if (action.equals("webview")) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("webviewWidth", outMetrics.widthPixels);
            jsonObject.put("webviewHeigh", outMetrics.heightPixels);
            callbackContext.success(jsonObject);
            return true;
        } else if (action.equals("screen")) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("width", outMetrics.widthPixels);
            jsonObject.put("height", outMetrics.heightPixels);
            callbackContext.success(jsonObject);
            return true;
        } else if (action.equals("getExtra")) {
            try {
                // Reads the extra stored for the identifier first; when its "result" flag is not
                // true, asks getExtra2 with the whole args array as JSON text and returns that
                // instead.
                String identifier = args.optString(0);
                    IPlugin plugin = WebAidlManger.getInterface().getIPlugin();
                String extar = plugin.getExtraByIdentifier(identifier);
                JSONObject extarJsonObject = new JSONObject(extar);
                if (!extarJsonObject.optBoolean("result")) {
                    extar = plugin.getExtra2(args.toString());
                    extarJsonObject = new JSONObject(extar);
                    callbackContext.success(extarJsonObject);
                } else {
                    callbackContext.success(extarJsonObject);
                }
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("authPassword")) {
            final ISetting iSetting = WebAidlManger.getInterface().getISetting();
            try {
                // Pattern lock enabled and not blocked by five failed attempts: LockActivity is
                // started with mode 6 and the answer comes back through onActivityResult under
                // FLAG_PATTERN. Otherwise a non-cancelable password dialog is shown.
                if (iSetting.isLockPatternEnable() && !iSetting.isVerifyPwdPattern5Times()) {
                    Intent intent = new Intent(context.getPackageName() + ".LockActivity");
                    intent.putExtra("mode", 6);
                    cordova.startActivityForResult(this, intent, FLAG_PATTERN);
                } else {
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.view_plugin_dialog, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
                    builder.setTitle(R.string.midea_plugin_auth_password);
                    builder.setView(dialogView);
                    builder.setCancelable(false);
                    final EditText passwordEditText = (EditText) dialogView.findViewById(R.id.input_password);
                    // Cancel always answers "-1" through onCancelError.
                    builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {onCancelError(callbackContext, dialog, which);});
                    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        try {
                            IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                            // With no user id the OK handler returns without answering the
                            // callback.
                            if (TextUtils.isEmpty(iApplication.getMapUid())) {
                                return;
                            }
                            String inputPassword = passwordEditText.getEditableText().toString().trim();
                            String oldPassword = iApplication.getUserPassword();
                            // Both the typed and the stored password must be non-empty; a match
                            // answers "1" and clears the verify-pattern flag, anything else
                            // answers "0".
                            if (TextUtils.isEmpty(inputPassword) || TextUtils.isEmpty(oldPassword)) {
                                callbackContext.error("0");
                                return;
                            }
                            if (inputPassword.equals(oldPassword)) {
                                iSetting.setVerifyPwdPattern(false);
                                callbackContext.success("1");
                            } else {
                                callbackContext.error("0");
                            }
                        } catch (RemoteException e) {
                            MLog.e(e);
                        }
                    });
                    builder.create().show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("0");
            }
            return true;
        } else if (action.equals("shake")) {
            try {
                IPlugin plugin = WebAidlManger.getInterface().getIPlugin();
                // Success is sent only when the remote side calls OnFinish; shakeStop and
                // onDestroy end the shake session.
                IShakeCallBack.Stub callback = new IShakeCallBack.Stub() {
                    @Override
                    public void OnFinish() throws RemoteException {
                        callbackContext.success();
                    }
                };
                plugin.shakeStart(callback);
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("shakeStop")) {
            try {
                IPlugin plugin = WebAidlManger.getInterface().getIPlugin();
                plugin.shakeStop();
                callbackContext.success();
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("getDeviceInfo")) {
            getDeviceInfo(callbackContext);
            return true;
        } else if (action.equals("getVoicePermission")) {
            // Both outcomes are sent as success, with the string "true" or "false", so the page
            // must check the value rather than rely on the error path.
            MideaCommonPluginImpl.requestRecordAudioPermission(activity, new MideaCommonPluginImpl.OnPermissionListener() {
                @Override
                public void callBack(boolean result) {
                    if (result) {
                        callbackContext.success("true");
                    } else {
                        callbackContext.success("false");
                    }
                }
            });
            return true;
        } else if (action.equals("orientation")) {
            if (args != null) {
                // 0 portrait, 1 landscape, 2 turns system auto-rotate on and follows the sensor, 3
                // turns it off and ignores the sensor; any other value changes nothing and no
                // callback is sent. Writing Settings.System needs the WRITE_SETTINGS permission.
                int orientation = args.optInt(0);
                if (orientation == 0) {//portrait
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == 1) { //landscape
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == 2) {
                    android.provider.Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else if (orientation == 3) {
                    android.provider.Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                }

            }
            return true;
        } else if (action.equals("openSysBrowser")) {
            if (args != null) {
                String isTrustSee = "com.mideadc.dc";
                // When the host package name contains the fixed marker, the URL is opened as a
                // file through IPlugin.openFile after storage permission, with a loading dialog
                // that onFinish hides. That path never sends success; other hosts open the URL
                // with ACTION_VIEW and answer success.
                if (cordova.getActivity().getPackageName().contains(isTrustSee)) {
                    if (cordova.getActivity() instanceof ITipsDialog) {
                        ((ITipsDialog) cordova.getActivity()).showLoading(false);
                    }
                    final String url = args.optString(0);
                    requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(granted -> {
                                if (granted) {
                                    try {
                                        IPlugin plugin = WebAidlManger.getInterface().getIPlugin();
                                        IOpenFileCallBack.Stub callback = new IOpenFileCallBack.Stub() {
                                            @Override
                                            public void onFinish() {
                                                if (cordova.getActivity() instanceof ITipsDialog) {
                                                    ((ITipsDialog) cordova.getActivity()).hideTipsDialog();
                                                }
                                            }
                                        };
                                        plugin.openFile(url, callback);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    callbackContext.error("permission denied");
                                }
                            });
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.parse(args.optString(0));
                    intent.setData(uri);
                    activity.startActivity(intent);
                    callbackContext.success();
                }
            }
            return true;
        } else if (action.equals("showFloat")) {
            if (listener != null) {
                listener.showFloat();
            }
            callbackContext.success();
            return true;
        } else if (action.equals("hideFloat")) {
            if (listener != null) {
                listener.hideFloat();
            }
            callbackContext.success();
            return true;
        } else if (action.equals("apk")) {
            if (args != null) {
                String packageName = args.optString(0);
                // Answers "true" or "false" as a string from SystemUtil.isPkgInstalled.
                callbackContext.success(String.valueOf(SystemUtil.isPkgInstalled(context, packageName)));
            }
            return true;
        } else if (action.equals("startApp")) {
            if (args != null) {
                String packageName = args.optString(0);
                String appKey = args.optString(1);
                try {
                    // Packages with the branded prefix go to newVersion: launched when installed,
                    // otherwise downloaded from a URL whose first segment is "appstest" when the
                    // name contains "test" and "map" otherwise. No callback result is sent on
                    // either path.
                    if (packageName.indexOf("com.branoro.") != -1) {
                        String version = packageName.contains("test") ? "appstest" : "map";
                        String downloadUrl = String.format("http://%1$s.vendor.example/map/mam/apps/download/%2$s/android?appKey=%3$s", version, packageName, appKey);
                        newVersion(packageName, downloadUrl);
                    } else {
                        IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                        String password = iApplication.getUserPassword();
                        // SSO hand-off: the stored password is decrypted with MdCipher, then
                        // DES-encrypted with appKey as the key, and sent with the last uid to the
                        // target package's SsoActivity.
                        password = AlgorithmUtils.MdCipher.decryptString(password);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", iApplication.getLastUid());
                        bundle.putString("password", AlgorithmUtils.DES.encryptString(appKey, password));
                        Intent intent = new Intent();
                        intent.setClassName(packageName, "com.branoro.api.SsoActivity");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                } catch (RemoteException e) {
                    MLog.e(e);
                }

            }
            return true;
        } else if (action.equals("showSetView")) {
            Intent intent = new Intent();
            intent.setAction(cordova.getActivity().getPackageName() + ".SettingActivity");
            cordova.getActivity().startActivity(intent);
            callbackContext.success();
            return true;
        } else if (action.equals("exitToLoginPage")) {
            final FragmentActivity activity = cordova.getActivity();
            final IApplication iApplication = WebAidlManger.getInterface().getIApplication();
            // Confirmation dialog built on the application's current activity and shown on the
            // Cordova activity's fragment manager; success is sent at once, before the user
            // chooses, and failures of exitToLoginPage are ignored.
            McDialogFragment.newInstance(new AlertDialog.Builder(ConnectApplication.getInstance().getCurrentActivity())
                    .setTitle(R.string.sn_dialog_title)
                    .setMessage(R.string.logout_tips)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        try {
                            iApplication.exitToLoginPage();
                        } catch (Exception e) {
                            //DO NOTHING
                        }
                    })
                    .create()).show(activity.getSupportFragmentManager());
            callbackContext.success();
            return true;
        } else if (action.equals("saveH5Info")) {
            try {
                if (args != null) {
                    // optString gives "" for a missing argument, so a missing key stores, removes
                    // or reads the value under the empty key.
                    String key = args.optString(0);
                    String value = args.optString(1);
                    PreferencesUtil.setValue(this.context, key, value);
                    callbackContext.success();
                } else {
                    callbackContext.error("args can not be null");
                }
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("cleanH5Info")) {
            try {
                if (args != null) {
                    String key = args.optString(0);
                    PreferencesUtil.removeValue(this.context, key);
                    callbackContext.success();
                } else {
                    callbackContext.error("args can not be null");
                }
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("getH5Info")) {
            try {
                if (args != null) {
                    String key = args.optString(0);
                    String value = PreferencesUtil.getValue(this.context, key);
                    callbackContext.success(value);
                } else {
                    callbackContext.error("args can not be null");
                }
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("showAppView")) {
            try {
                if (args != null) {
                    String key = args.optString(0);
                    // "aboutView" and "main" start activities named from the package name; "main"
                    // needs MAP login, otherwise its exception message becomes the error. Other
                    // keys still answer success.
                    if (TextUtils.equals(key, "aboutView")) {
                        Intent intent = new Intent();
                        intent.setAction(context.getPackageName() + ".AboutActivity");
                        cordova.getActivity().startActivity(intent);
                    } else if (TextUtils.equals(key, "messageView")) {

                    } else if (TextUtils.equals(key, "messageListView")) {
                        String identifier = args.optString(1);
                        IModule iModule = WebAidlManger.getInterface().getIModule();
                        ModuleInfo moduleInfo = iModule.queryForIdentifier(identifier);
                    } else if (TextUtils.equals(key, "main")) {
                        IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                        if (iApplication.isMapLogin()) {
                            Intent intent = new Intent();
                            intent.setAction(context.getPackageName() + ".MainActivity");
                            cordova.getActivity().startActivity(intent);
                        } else {
                            throw new Exception("尚未登录");
                        }
                    }
                    callbackContext.success();
                } else {
                    callbackContext.error("args can not be null");
                }
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (action.equals("statusBarColor4Android") || action.equals("statusBarColor")) {
            // Args are [r, g, b, alpha] with alpha clamped to 0–1 and scaled to 0–255; [255, 255,
            // 255, 0.5] gives Color.argb(127, 255, 255, 255). When all three channels are above
            // 230 the light status bar style is applied. No callback result is sent.
            if (args != null && args.length() == 4) {
                double alpha = args.optDouble(3);
                if (alpha > 1) {
                    alpha = 1f;
                } else if (alpha < 0) {
                    alpha = 0f;
                }
                final int color = Color.argb((int) (255 * alpha), args.optInt(0), args.optInt(1), args.optInt(2));
                Activity activity = cordova.getActivity();
                if (activity != null) {
                    // The status bar is changed on the UI thread; setColorForSwipeBack goes
                    // through the StatusBarAspect advice rather than setting the color directly.
                    activity.runOnUiThread(() -> {
                        setColorForSwipeBack(activity, color);
                        if (args.optInt(0) > 230 && args.optInt(1) > 230 && args.optInt(2) > 230) {
                            StatusBarHelper.setLightStatusBar(activity);
                        } else {
                            StatusBarHelper.setDarkStatusBar(activity);
                        }
                    });
                }
            }
            return true;
        } else if (action.equals("toggleInput")) {
            // Keyboard toggle and show are posted to the decor view 200 ms later and run on the UI
            // thread; hideInput runs at once. None of the three answers the callback.
            cordova.getActivity().getWindow().getDecorView().postDelayed(() -> {
                KeyboardUtils.toggleSoftInput(cordova.getActivity());
            }, 200);
            return true;
        } else if (action.equals("showInput")) {
            cordova.getActivity().getWindow().getDecorView().postDelayed(() -> {
                KeyboardUtils.showSoftInput(cordova.getActivity());
            }, 200);
            return true;
        } else if (action.equals("hideInput")) {
            KeyboardUtils.hideSoftInput(cordova.getActivity());
            return true;
        } else if (action.equals("getBase64s")) {
            // Result is {"base64": [...]} with one string per input path in input order; any read
            // failure sends the exception message as the error.
            if (args != null) {
                JSONObject result = new JSONObject();
                try {
                    result.put("base64", getBase64s(args));
                    MLog.i("getBase64s result=" + result.toString());
                    callbackContext.success(result);
                } catch (Exception e) {
                    callbackContext.error(e.getMessage());
                    MLog.e(e.getMessage());
                }
            }
            return true;
        } else if (action.equals("openMimeType")) {
            try {
                if (args != null) {
                    if (args.length() > 0) {
                        // Expects [{"url": ...}]; an exception becomes an error object {"result":
                        // false, "msg": exception}.
                        JSONObject jsonObject = args.getJSONObject(0);
                        String url = jsonObject.optString("url");
                        openMimeType(url);
                    }
                } else {
                    callbackContext.error("args can not be null");
                }
            } catch (Exception e) {
                MLog.e(e);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", false);
                jsonObject.put("msg", e);
                callbackContext.error(jsonObject);
            }
        } else if (action.equals("gotoSystemSetting")) { //打开系统设置
            // "Ble" is compared case-sensitively before uppercasing. An existing adapter that is
            // off triggers the enable request, answered in onActivityResult under
            // REQUEST_ENABLE_BLE. Other flags are uppercased, so "wifi" opens Wi-Fi settings,
            // while "ble" becomes "BLE", matches nothing and opens general settings.
            String flag = args.optString(0);
            if (!TextUtils.isEmpty(flag)) {
                if (flag.equals("Ble")) {
                    final BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bleAdapter == null) {//不支持蓝牙
                        callbackContext.error("设备不支持蓝牙");
                    } else if (bleAdapter.isEnabled()) {//蓝牙已开
                        callbackContext.success("蓝牙已打开");
                    } else {
                        Intent bleEnable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        cordova.startActivityForResult(this, bleEnable, REQUEST_ENABLE_BLE);
                    }
                } else {
                    flag = flag.toUpperCase();
                    Intent intent = null;
                    if (flag.equals("WIFI".toUpperCase())) {
                        intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    } else if (flag.equals("CellularNetWork".toUpperCase())) {
                        intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
                    } else if (flag.equals("GPS")) {
                        intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    } else if (flag.equals("Development".toUpperCase())) {
                        intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                    }
                    if (intent != null) {
                        activity.startActivity(intent);
                    } else {
                        intent = new Intent(Settings.ACTION_SETTINGS);
                        activity.startActivity(intent);
                    }
                }
            } else {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                activity.startActivity(intent);
            }
            return true;
        } else if ("openServiceNo".equals(action)) {
            // The chat screen's result comes back under REQUEST_SERVICE_NO; a returned "msg" extra
            // becomes an error on mCallbackContext.
            final int sid = args.optInt(0);
            Intent intent = new Intent(context, ServiceChatActivity.class);
            intent.putExtra("sid", sid);
            cordova.startActivityForResult(this, intent, REQUEST_SERVICE_NO);
            return true;
        } else if (action.equals("openUrl")) {
            // The callback is kept in the PluginCallBackBean singleton so the opened page can
            // answer it later through openUrlResult.
            PluginCallBackBean.INSTANCE.setCallbackContext(callbackContext);
            String url = args.optString(0);
            JSONObject all = args.optJSONObject(1);
            if (all==null){
                all=new JSONObject();
            }
            MLog.i("openUrl:" + url);
            // title defaults to 1 (show title bar) and only 0 hides it; shareRange defaults to 2;
            // the placeholder mtitle is passed on only when the page supplied a different title.
            int hideTitle = all.optInt("title", 1);//默认显示标题栏
            int shareRange = all.optInt("shareRange", 2);
            String sharePageTitle = all.optString("mtitle", "这里是标题");
            FragmentActivity currentActivity = cordova.getActivity();
            if (currentActivity instanceof ModuleWebActivity) {
                ModuleWebActivity moduleWebActivity = (ModuleWebActivity) currentActivity;
                String funName = all.optString("H5CallBackFunction");
                if (!TextUtils.isEmpty(funName)) {
                    moduleWebActivity.setH5CallbackFunction(funName);
                }
            }

            WebHelper.Builder builder = WebHelper.intent(cordova.getActivity()).url(url);
            if (hideTitle == 0) {
                builder.from(From.WEB_NO_TITLE);
            } else {
                builder.from(From.WEB);
            }
            if (!"这里是标题".equals(sharePageTitle)) {
                builder.sharePageTitle(sharePageTitle);
            }
            builder.shareRange(shareRange);
            // Started for result with request code 1001 from the Cordova activity.
            builder.startDirectlyForResult(cordova.getActivity(), 1001);
            return true;
        } else if (action.equals("openUrlResult")) {
            try {
                // Answers the callback stored by openUrl with the first argument object, sets
                // RESULT_OK carrying the args text as "data", then clears the stored callback.
                // With no args the stored callback gets an empty error.
                CallbackContext openCallback = PluginCallBackBean.INSTANCE.getCallbackContext();
                if (args != null && args.length() > 0) {
                    if (openCallback != null) {
                        openCallback.success(args.optJSONObject(0));
                        Intent intent = new Intent();
                        intent.putExtra("data", args.toString());
                        cordova.getActivity().setResult(Activity.RESULT_OK, intent);
                    }
                } else {
                    if (openCallback != null) {
                        openCallback.error("");
                    }
                }
                callbackContext.success();
                PluginCallBackBean.INSTANCE.setCallbackContext(null);
            } catch (Exception e) {
                MLog.e(e);
                callbackContext.error(e.getMessage());
            } finally {
                // The finally block exits the page through the listener on every path, including
                // errors, after the result has been set.
                MideaCommonListener listener = (MideaCommonListener) cordova.getActivity();
                if (listener != null) {
                    listener.exit();
                }
            }
            return true;
        } else if (action.equals("showShare")) {

            try {
                // showShare may already have sent an error before this success is sent, because it
                // reports its own validation failures.
                showShare(args, callbackContext);
                callbackContext.success();
            } catch (Exception e) {
                callbackContext.error("分享出错");
                ToastUtils.showShort(cordova.getActivity(), "分享出错:" + e.getMessage());
                MLog.e(e);
            }
        } else if (action.equals("setBounces")) {
            // Accepted and answered without doing anything.
            callbackContext.success();
            return true;
        } else if (action.equals("saveToGallery")) {
            MideaCommonPluginImpl.requestStoragePermission(cordova.getActivity(), new MideaCommonPluginImpl.OnPermissionListener() {
                @Override
                public void callBack(boolean permissionGranted) {
                    // Denied permission becomes an error "-1". The Glide download blocks until the
                    // file is cached, so it runs on the io scheduler, and saving to the gallery
                    // runs on the main thread.
                    Observable.just(permissionGranted)
                            .concatMap(permission -> {
                                if (permission) {
                                    return Observable.just(args.getString(0));
                                } else {
                                    return Observable.error(new Exception("-1"));
                                }
                            })
                            .observeOn(Schedulers.io())
                            .map(url -> Glide.with(cordova.getActivity().getApplicationContext()).download(Uri.parse(url)).submit().get())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(target -> GalleryUtil.saveImageToGallery(cordova.getActivity(), target.getAbsolutePath()))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aBoolean -> callbackContext.success(), e -> callbackContext.error(e.getMessage()));
                }
            });
            return true;
        } else if (action.equals("videoRecord")) {
            // optInt gives 0 for a missing limit, so the extra is then set to 0; only a negative
            // limit leaves it out. The result (101 video, 102 photo) is handled in
            // onActivityResult.
            final int limit = args.optInt(0);
            MideaCommonPluginImpl.requestCameraAndVoicePermission(context, new MideaCommonPluginImpl.OnPermissionListener() {
                @Override
                public void callBack(boolean permissionGranted) {
                    if (permissionGranted) {
                        Intent intent = new Intent(cordova.getActivity().getPackageName() + ".VideoRecordActivity");
                        if (limit >= 0) {
                            intent.putExtra("record_time_limit", limit);
                        }
                        cordova.startActivityForResult(MideaCommonPlugin.this, intent, REQUEST_RECORD);
                    } else {
                        Toast.makeText(context, R.string.permission_camera_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return true;
        } else if (TextUtils.equals(action, "uploadUserActionData")) {
            try {
                // Forwards the first argument string to the remote IMop; any failure answers a
                // fixed error message.
                WebAidlManger.getInterface().getIMop().h5ExtraAction(args.optString(0));
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error("report h5action error");
            }
            return true;
        } else if (action.equals("launchExternalAPP")) {
            String packageName = args.optString(0);
            if (TextUtils.isEmpty(packageName)) {
                callbackContext.error("请传递包名");
            } else {
                doStartApplicationWithPackageName(callbackContext, packageName);
            }
            return true;
        } else if (action.equals("photoBrowser")) {
            // Index greater than the image count resets to 0; 3 images with index 5 start at 0,
            // while index 3 is kept. An empty array answers an error and returns false.
            JSONArray images = args.optJSONArray(0);
            int index = args.optInt(1);
            if (images.length() > 0) {
                if (index > images.length()) {
                    index = 0;
                }
                String[] imgs = new String[images.length()];
                for (int i = 0; i < images.length(); i++) {
                    String url = images.optString(i);
                    imgs[i] = url;
                }
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(cordova.getActivity(), "com.branoro.activity.PicViewerActivity"));
                intent.putExtra("urls", imgs);
                intent.putExtra("url_pos", index);
                cordova.getActivity().startActivity(intent);
            } else {
                callbackContext.error("请传入图片");
                return false;
            }
            return true;
        } else if ("closeWaitView".equals(action)) {
            // Posts a non-sticky event for a subscriber to close the waiting view; no callback
            // result is sent.
            EventBus.getDefault().post(new OpenWebviewEvent());
        } else if ("getCacheSize".equals(action)) {
            // Cache size is computed on the io scheduler and sent as a decimal string on the main
            // thread.
            Observable.fromCallable(() -> {
                return FileCacheUtils.calcFileTotalCacheSize(activity);
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> callbackContext.success(aLong.toString()), throwable -> {
                        MLog.e(throwable);
                        callbackContext.error(throwable.getMessage());
                    });
            return true;
        } else if ("cleanCache".equals(action)) {
            try {
                // File cache and Glide disk cache are cleared on the io scheduler because Glide
                // requires clearDiskCache off the main thread; the memory cache is cleared on the
                // main thread, where Glide requires it. The answer is the remaining size of
                // URL.CACHE_PATH, and cookies are cleared afterwards.
                Observable.just(args)
                        .subscribeOn(Schedulers.io())
                        .map(json -> {
                            FileCacheUtils.cleanFileTotalCacheSize(activity);
                            GlideApp.get(cordova.getActivity()).clearDiskCache();
                            return true;
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            GlideApp.get(cordova.getActivity()).clearMemory();
                            callbackContext.success(Long.toString(FileUtil.getAllSize(URL.CACHE_PATH)));
                            CookieUtil.INSTANCE.cleanAllCookie();
                        }, MLog::e);
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("addWaterMark".equals(action)){
            // Expects [{"waterMark", "textColor"?, "textSize"?}]; a missing waterMark answers an
            // error and returns false. textSize is read as an int and defaults to 14, and success
            // is never sent.
            JSONObject data = args.getJSONObject(0);
            if (!data.has("waterMark")){
                callbackContext.error("no necessary parma: waterMark");
                return false;
            }
            String color = data.has("textColor") ? data.getString("textColor") : "#1E010101";
            float textSize = data.has("textSize") ? data.getInt("textSize") : 14;
            addWaterMark(data.getString("waterMark"),color,textSize);
            return true;
        }else if ("getPackageRoot".equals(action)){
            // Registered only once, so repeated calls do not add duplicate EventBus subscribers;
            // registration is what delivers the onEvent results below.
            if (!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
            String id = args.optString(0);
            String modulePath = cordova.getActivity().getExternalFilesDir("").getAbsolutePath() + "/www/" + id + "/";
            this.getPackageRootCallbackContext =callbackContext;
            IModule iModule = WebAidlManger.getInterface().getIModule();
            ModuleInfo temp = null;
            try {
                temp = iModule.queryForIdentifier(id);
                mModuleInfo = temp;
                // No local record: the widget list is refreshed and AfterGetWidget finishes the
                // request. Local type-0 package, current and on disk: the path is sent now.
                // Otherwise update runs and the path arrives later through onEvent. Other widget
                // types answer "不支持".
                if (mModuleInfo == null) {
                    MLog.i(TAG + ":不存在，就全部下载");
                    iModule.getWidgets(new AfterGetWidget(this, id, iModule, callbackContext), true);
                } else if (mModuleInfo.getWidgetType() == 0) {
                    //版本没变化
                    if (!mModuleInfo.isUpdatable() && iModule.isExits(mModuleInfo)) {
                        MLog.i(TAG + ":已是最新，返回地址");
                        callbackContext.success(modulePath);
                    } else {
                        //由于万一出现升级或者让本地包被删除
                        MLog.i(TAG + ":有更新或本地H5包被删除时");
                        iModule.update(mModuleInfo);
                    }
                } else {
                    MLog.i(TAG+":非本地包");
                    callbackContext.error("不支持");
                }
            } catch (RemoteException e) {
                // A RemoteException is logged and the callback gets no answer.
                MLog.e(TAG+":抛出异常："+e.getMessage());
                e.printStackTrace();
            }
            return true;
        }else if (action.equals("onBackPressed")){
            // Sends a HOME intent, so the app moves to the background instead of closing the
            // activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            cordova.getActivity().startActivity(intent);
            return true;
        }else if (action.equals("compress")) {
            Observable.just(args)
                    .subscribeOn(Schedulers.io())
                    .map(array -> {
                        // Each argument URI is resolved through ImageUriUtils on the io scheduler,
                        // and the resulting list is given to Luban in the same order.
                        List<Object> uris = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            String uriPath = array.optString(i);
                            MLog.e("compress uriPath=" + uriPath);
                            Object uri = ImageUriUtils.resolve(cordova.getActivity(), Uri.parse(uriPath));
                            uris.add(uri);
                        }
                        return uris;
                    })
                    .map(uris -> {
                        File dir = cordova.getActivity().getExternalCacheDir();
                        String targetDir = dir.getPath();
                        // Luban writes compressed copies into the external cache dir;
                        // ignoreBy(200) sets the size threshold, in kilobytes, below which Luban
                        // does not compress.
                        return Luban.with(cordova.getActivity())
                                .load(uris)
                                .setTargetDir(targetDir)
                                .ignoreBy(200)
                                .get();
                    })
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new McObserver<List<File>>(cordova.getActivity()) {
                        @Override
                        public void onFailed(Throwable e) {
                            MLog.e(e.getMessage());
                            callbackContext.error(e.getMessage());
                        }

                        @Override
                        public void report(Context context, Throwable e) {
                            MLog.e(e.getMessage());
                        }

                        @Override
                        public void onSuccess(List<File> files) throws Exception {
                            // Each compressed file is returned as a file URI; on failure onFailed
                            // answers the error message.
                            JSONArray result = new JSONArray();
                            for (File file : files) {
                                Uri uri = Uri.fromFile(file);
                                result.put(uri);
                            }
                            MLog.e("compress result=" + result.toString());
                            callbackContext.success(result);
                        }
                    });
            return true;
        }else if ("appWifiSettings".equals(action)){
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            cordova.getActivity().startActivity(intent);
            return true;
        }else if ("log".equals(action)){
            // Writes the args serialized by Gson to the info log and answers success.
            MLog.i(new Gson().toJson(args));
            callbackContext.success();
            return true;
        }else if ("openWXMiniProgram".equals(action)) {
            // No args answers an empty error and returns false. The WX request takes userName,
            // path and type from the first object, type defaulting to 0.
            if (args==null||args.length()<1){
                callbackContext.error("");
                return false;
            }
            JSONObject params = args.optJSONObject(0);
            IWXAPI api = WXAPIFactory.createWXAPI(context, BuildConfigHelper.weixinAppId(),false);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = params.optString("userName"); // 填小程序原始id
            req.path = params.optString("path");                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = params.optInt("type",0);// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
            callbackContext.success();
        }else if ("getPackageSource".equals(action)) {
            // Exactly two args are required; any other count returns false without answering.
            if (args.length() != 2) {
                return false;
            } else {
                try {
                    // The two args are joined with no separator: ("abc", "/index.html") reads
                    // PACKAGE_PATH/www/abc/index.html. The canonical path must start with the
                    // canonical www folder plus a separator, so a path containing "../" that
                    // resolves outside it fails with an empty error.
                    Uri uri = Uri.parse("file://" + URL.PACKAGE_PATH + "/www/" + args.get(0) + (args.get(1)));
                    String basePath = new File(URL.PACKAGE_PATH + "/www/").getCanonicalPath();
                    File sourceFile = new File(uri.getPath());
                    if (!sourceFile.getCanonicalPath().startsWith(basePath + File.separator)) {
                        throw new FileNotFoundException(uri.getPath());
                    }
                    String content = IOUtils.toString(new FileInputStream(sourceFile), "UTF-8");
                    callbackContext.success(content);
                } catch (IOException e) {
                    callbackContext.error("");
                    e.printStackTrace();
                }
            }
            return true;
        }
        // Reached when no branch matched, and also after the branches listed above that answer the
        // callback without returning.
        return false;
    }

    /**
     * Image files are encoded by ImageUtil; when that gives an empty string, or for non-image
     * paths, readFile's raw Base64 bytes are used. Output order matches input order, and the first
     * IOException aborts the whole call.
     */
    private JSONArray getBase64s(JSONArray images) throws IOException {
        int count = images.length();
        JSONArray arr = new JSONArray();
        for (int i = 0; i < count; i++) {
            String path = images.optString(i);
            if (ImageUtil.isImageFile(path)) {
                String base64 = ImageUtil.encodeImageToBase64(path);
                if (!TextUtils.isEmpty(base64)) {
                    arr.put(base64);
                } else {
                    arr.put(readFile(cordova.getActivity(), path));
                }
            } else {
                String url = readFile(cordova.getActivity(), path);
                arr.put(url);
            }
        }
        return arr;
    }

    /**
     * A path that exists on disk is read by file length; anything else is parsed as a URI and
     * opened through the content resolver, sized with available(). The result is Base64 with
     * NO_WRAP, so it has no line breaks.
     */
    public static String readFile(Context context, String filePath) throws IOException {
        File file = new File(filePath);
        byte[] bytes;
        if (!file.exists()) {
            Uri uri = Uri.parse(filePath);
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();
        } else {
            FileInputStream fis = new FileInputStream(file);
            bytes = new byte[(int) file.length()];
            fis.read(bytes);
            fis.close();
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private void openMimeType(String url) {
        if (url == null) {
            return;
        }
        url = url.trim();
        try {
            // The decoded URL is used only to look up the MIME type; the intent gets the trimmed,
            // undecoded URL. For ".../a%20b.pdf" the lookup sees "a b.pdf" and finds
            // application/pdf.
            String encodeUrl = URLDecoder.decode(url, "utf-8");
            String mimeType = getMimeType(encodeUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse(url), mimeType);
            cordova.getActivity().startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static String getMimeType(String url) {
        // Lookup goes by the file name extension through URLConnection's file name map and returns
        // null when the extension is unknown.
        return URLConnection.getFileNameMap().getContentTypeFor(url);
    }

    /**
     * Takes the text after the last dot, lowercased, so "CLIP.MP4" is looked up as "mp4"; with no
     * dot the whole string is treated as the extension. "3ga" and "js" get fixed types, everything
     * else goes to MimeTypeMap.
     */
    private String getMimeTypeFromPath(String url) {
        String type = null;
        String extension = url;
        int lastDot = extension.lastIndexOf('.');
        if (lastDot != -1) {
            extension = extension.substring(lastDot + 1);
        }
        // Convert the URI string to lower case to ensure compatibility with
        // MimeTypeMap.
        extension = extension.toLowerCase(Locale.getDefault());
        if (extension.equals("3ga")) {
            type = "audio/3gpp";
        } else if (extension.equals("js")) {
            type = "text/javascript";
        } else {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    private void sendSms(String phone, String body) {
        try {
            // smsto: with the sms_body extra opens the messaging app with recipient and text
            // filled in; it does not send by itself.
            Uri smsToUri = Uri.parse("smsto:" + phone);
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", body);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cordova.getActivity().startActivity(intent);
        } catch (Exception e) {
            mCallbackContext.error("no support sms");
        }
    }

    private void setColorForSwipeBack(Activity ctx, int color) {
        // Combines the static join-point part with this call's arguments and runs the
        // StatusBarAspect advice directly; the advice reads the activity and color back from the
        // join point's args.
        JoinPoint joinPoint = Factory.makeJP(setColorJoinPoint, this, this, ctx, Conversions.intObject(color));
        setColorForSwipeBackAdvice(this, ctx, color, joinPoint, StatusBarAspect.getInstance(), (ProceedingJoinPoint) joinPoint);
    }

    public static final void setColorForSwipeBackBody(MideaCommonPlugin mideaCommonPlugin, Activity ctx, int color, JoinPoint thisJoinPoint) {
        // Direct form without the advice: sets the status bar color through StatusBarHelper only.
        StatusBarHelper.setStatusBarColor(ctx, color);
    }

    public static final void setColorForSwipeBackAdvice(MideaCommonPlugin mideaCommonPlugin, Activity ctx, int color, JoinPoint tjp, StatusBarAspect aspectOf, ProceedingJoinPoint pjp) {
        // Arguments come from the join point, in declaration order (Activity, int), not from the
        // ctx and color parameters.
        Object[] args= pjp.getArgs();
        Activity activity1=(Activity) args[0];
        int colorInt = (int) args[1];

        ViewGroup mContentView = (ViewGroup) activity1.findViewById(android.R.id.content);
        View mContentChild = mContentView.getChildAt(0);
        int statusBarHeight = StatusBarHelper.getStatusBarHeight(activity1);
        // When the content's first child is a CoordinatorLayout, or the activity is
        // CcsMainActivity, the color goes to the coordinator's status bar background. Otherwise
        // the content view is padded down by the status bar height and takes the color as its
        // background, so that color shows behind the status bar.
        if (mContentChild != null && (mContentChild instanceof CoordinatorLayout || activity1 instanceof CcsMainActivity)) {
            CoordinatorLayout coordinatorLayout = null;
            if (mContentChild instanceof CoordinatorLayout) {
                coordinatorLayout = (CoordinatorLayout) mContentChild;
            } else {
                coordinatorLayout = ((CcsMainActivity) activity1).getCoordinatorLayout();
            }
            if (coordinatorLayout != null) {
                coordinatorLayout.setStatusBarBackgroundColor(StatusBarAspect.applyAlpha(aspectOf, colorInt, 0));
            }
        } else {
            mContentView.setPadding(0, statusBarHeight, 0, 0);
            mContentView.setBackgroundColor(StatusBarAspect.applyAlpha(aspectOf, colorInt, 0));
        }
        // Applied last, after the background color is in place.
        StatusBarAspect.applyStatusBar(aspectOf, activity1);
    }


    private void setStatusBarBackgroundColor(int color) {
        // Runs on the UI thread; a BaseActivity uses its own setter, any other activity uses
        // StatusBarHelper.
        cordova.getActivity().runOnUiThread(() -> {
            if (cordova.getActivity() instanceof BaseActivity) {
                ((BaseActivity) cordova.getActivity()).setStatusBarColor(color);
            } else {
                StatusBarHelper.setStatusBarColor(cordova.getActivity(), color);
            }
        });
    }

    private void showShare(JSONArray args, CallbackContext callbackContext) {
        try {
            Bundle bundle = new Bundle();
            // Bundle keys are filled from the first args object, with "subTitle" renamed to
            // "content"; missing fields become "" or 0.
            JSONObject jsonObject = args.getJSONObject(0);
            bundle.putString("title", jsonObject.optString("title"));
            bundle.putString("content", jsonObject.optString("subTitle"));
            bundle.putString("action", jsonObject.optString("action"));
            bundle.putString("widgetId", jsonObject.optString("widgetId"));
            bundle.putString("widgetExtra", jsonObject.optString("widgetExtra"));
            bundle.putString("url", jsonObject.optString("url"));
            String imageUrl = jsonObject.optString("imageUrl");
            bundle.putString("imageUrl", imageUrl);
            bundle.putInt("actionType", jsonObject.optInt("actionType"));
            bundle.putInt("shareRange", jsonObject.optInt("shareRange"));
            bundle.putString("sharePageTitle", jsonObject.optString("sharePageTitle"));
            bundle.putString("sid", jsonObject.optString("sid"));
            // actionType 5 shares an image; a non-http (base64) image may not exceed 300KB
            if (jsonObject.optInt("actionType") == 5) {
                if (TextUtils.isEmpty(imageUrl)) {
                    callbackContext.error("图片地址不对");
                    return;
                }
                // Only image data without "http" in it is measured; 307200 is 300 × 1024, and
                // base64ImageSize estimates the decoded byte count.
                if (!imageUrl.contains("http") && base64ImageSize(imageUrl) > 307200) {
                    callbackContext.error("图片大小不能超过300KB");
                    return;
                }
            }
            // The share fragment is created and shown by reflection
            Class<?> fragmentClass = Class.forName("com.branoro.fragment.MCShareFragment");
            Fragment fragment = (Fragment) fragmentClass.getConstructor().newInstance();
            fragment.setArguments(bundle);
            fragmentClass.getMethod("show", FragmentManager.class)
                    .invoke(fragment, cordova.getActivity().getSupportFragmentManager());
        } catch (JSONException e) {
            ToastUtils.showShort(cordova.getActivity(), "参数格式有误");
            callbackContext.error("参数格式有误");
            e.printStackTrace();
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Sends an empty error to mCallbackContext, if there is one; used for cancelled results and
     * widget-result failures in onActivityResult.
     */
    private void chooseError() {
        if (mCallbackContext != null) {
            mCallbackContext.error("");
        }
    }

    public static void onCancelError(CallbackContext callbackContext, DialogInterface dialog, int which) {
        callbackContext.error("-1");
    }

    /**
     * Drops the first 22 characters, counts the characters before the first '=' (or all of them
     * when there is none) and estimates bytes as length minus two per eight characters. With
     * integer division, a length of 400000 gives 400000 − 100000 = 300000.
     */
    public static Integer base64ImageSize(String base64str) {
        base64str = base64str.substring(22);

        Integer indexEqual = base64str.indexOf("=");
        Integer stringLength;
        if (base64str.indexOf("=") > 0) stringLength = base64str.substring(0, indexEqual).length();
        else stringLength = base64str.length();
        //finally size of our image in "byte"
        Integer sizeOfImage = stringLength - ((stringLength / 8) * 2);

        return sizeOfImage;
    }

    /**
     * Unlike runApp, the query adds the LAUNCHER category and the intent uses NEW_TASK; a package
     * that is not installed answers an error, and success is sent only after the launch intent
     * starts.
     */
    private void doStartApplicationWithPackageName(CallbackContext context, String packagename) {
        if (TextUtils.isEmpty(packagename)) {
            return;
        }
        // 通过包名获取此APP详细信息
        PackageInfo packageinfo = null;
        try {
            PackageManager manager = cordova.getActivity().getPackageManager();
            packageinfo = manager.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            context.error("找不到程序，请确认是否已安装");
            return;
        }
        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);
        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = cordova.getActivity().getPackageManager().queryIntentActivities(resolveIntent, 0);
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cordova.getActivity().startActivity(intent);
            context.success();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees every result first, before the branches below.
        super.onActivityResult(requestCode, resultCode, data);
        // This branch is followed by a separate if chain, so a REQUEST_ENABLE_BLE result also
        // reaches the final else below and, when not OK, chooseError sends a second error.
        if (requestCode == REQUEST_ENABLE_BLE) {
            if (mCallbackContext != null) {
                if (resultCode == Activity.RESULT_OK) {
                    mCallbackContext.success("蓝牙已打开");
                } else {
                    mCallbackContext.error("请打开蓝牙");
                }
            }
        }
        if (requestCode == REQUEST_RECORD) {
            // 102 carries a photo path and 101 a cover path, video path and duration. Paths are
            // turned into FileProvider URIs so the page can load them, and "type" tells the two
            // apart.
            if (resultCode == 102) {
                if (data != null) {
                    String photo = data.getStringExtra("data_picture");
                    JSONObject object = new JSONObject();
                    try {
                        File imageFile = new File(photo);
                        String picture = FileProvider7.getUriForFile(cordova.getActivity(), imageFile).toString();
                        object.put("picture", picture);
                        object.put("type", "photo");
                        mCallbackContext.success(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == 101) {
                if (data != null) {
                    String thumbnail = data.getStringExtra("data_picture");
                    String video = data.getStringExtra("data_video");
                    int duration = data.getIntExtra("data_duration", 0);
                    JSONObject object = new JSONObject();
                    try {
                        File thumbnailFile = new File(thumbnail);
                        File videoFile = new File(video);
                        String coverUri = FileProvider7.getUriForFile(cordova.getActivity(), thumbnailFile).toString();
                        String videoUri = FileProvider7.getUriForFile(cordova.getActivity(), videoFile).toString();
                        object.put("picture", coverUri);
                        object.put("video", videoUri);
                        object.put("duration", duration);
                        object.put("type","video");
                        mCallbackContext.success(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if (requestCode == REQUEST_SERVICE_NO){
            // Only a returned "msg" extra produces an answer; any other return from the chat
            // screen leaves the callback unanswered.
            if (data!=null&&data.hasExtra("msg")){
                mCallbackContext.error(data.getStringExtra("msg"));
            }else {

            }

        }else {
        // Other request codes: RESULT_OK handles FLAG_WIDGET and FLAG_PATTERN, and any non-OK
        // result sends an empty error through chooseError.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FLAG_WIDGET:
                    try {
                        // Expects a serialized ModuleInfo under "widgetInfo" and answers with its
                        // category name, identifier and name; a failure becomes an empty error.
                        if (data.hasExtra("widgetInfo")) {
                            ModuleInfo moduleInfo = (ModuleInfo) data.getSerializableExtra("widgetInfo");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("cname", moduleInfo.getCategoryName());
                            jsonObject.put("wid", moduleInfo.getIdentifier());
                            jsonObject.put("wname", moduleInfo.getName());
                            if (mCallbackContext != null) {
                                mCallbackContext.success(jsonObject);
                            }
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                        chooseError();
                    }
                    break;
                case FLAG_PATTERN:
                    if (mCallbackContext != null) {
                        if (data!=null&&data.getBooleanExtra(EXTRA_UNLOCK,false)){
                            mCallbackContext.success("1");
                        }else {
                            mCallbackContext.error("0");
                        }
                    }
                    break;
            }
        } else {
            chooseError();
        }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sub-plugins are destroyed with this plugin because they are owned here and never
        // registered on their own.
        if (wifiPlugin != null) {
            wifiPlugin.onDestroy();
        }
        if (bluetoothPlugin != null) {
            bluetoothPlugin.onDestroy();
        }
        // Stops shaking only when the initializing action was "shake"; a shake session started by
        // a later call is not stopped here.
        if (!TextUtils.isEmpty(action) && action.equals("shake")) {
            try {
                IPlugin plugin = WebAidlManger.getInterface().getIPlugin();
                plugin.shakeStop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        // Events for the pending module are mapped by state: 3 sends the module path, 2 the text
        // "安装中", 7 the number 100, 0 and 6 only log, and any other state sends the progress when
        // it is 0 or more. Every result keeps the callback open.
        if (mModuleInfo != null && mModuleInfo.getIdentifier().equals(event.getModuleId())) {
            if (event.getState()==3&&getPackageRootCallbackContext!=null) {
                String modulePath = context.getExternalFilesDir("").getAbsolutePath() + "/www/" + mModuleInfo.getIdentifier()+"/";
                MLog.i(TAG+":安装成功，返回路径-->"+modulePath);
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, modulePath);
                pluginResult.setKeepCallback(true);
                getPackageRootCallbackContext.sendPluginResult(pluginResult);
            }else if (event.getState()==2){
                MLog.i(TAG+":安装中-->"+System.currentTimeMillis());
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "安装中");
                pluginResult.setKeepCallback(true);
                getPackageRootCallbackContext.sendPluginResult(pluginResult);
            }else if (event.getState()==6){
                MLog.i(TAG+":等待下载中-->"+System.currentTimeMillis());
            }else if (event.getState()==0){
                MLog.i(TAG+":未下载-->"+System.currentTimeMillis());
            }else if (event.getState()==7){
                MLog.i(TAG+":下载成功-->"+100);
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, 100);
                pluginResult.setKeepCallback(true);
                getPackageRootCallbackContext.sendPluginResult(pluginResult);
            }else {
                MLog.i(TAG+":下载进度-->"+event.getProgress());
                if (event.getProgress()>=0){
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, event.getProgress());
                    pluginResult.setKeepCallback(true);
                    getPackageRootCallbackContext.sendPluginResult(pluginResult);
                }
            }
        }else {
            // An event for any other module, or one arriving while mModuleInfo is null, sends a
            // kept ERROR "下载失败" to the getPackageRoot callback.
            if (getPackageRootCallbackContext!=null){
                PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, "下载失败");
                pluginResult.setKeepCallback(true);
                getPackageRootCallbackContext.sendPluginResult(pluginResult);
            }
            try {
                MLog.i(TAG+":下载失败，"+event.getModuleId()+"不存在-->"+event.getProgress());
            }catch (Exception e){

            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        // Any module failure is reported as a kept ERROR to the getPackageRoot callback, without
        // checking which module failed.
        MLog.i(TAG+":RefreshModuleFailEvent下载失败，"+event.getThrowable());
        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, "下载失败");
        pluginResult.setKeepCallback(true);
        getPackageRootCallbackContext.sendPluginResult(pluginResult);
    }

}
