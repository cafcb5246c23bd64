/*
 * Hosts a Cordova web view that shows a module's pages, with a native loading overlay, a retry
 * button, a share menu and an image long-press sheet. onViewCreated reads the extras and waits for
 * the main thread to go idle before initCordova builds and configures the WebView.
 * WebServiceConnector waits for the AIDL web service to connect, fills the i* interface fields,
 * and then calls doAfterWebServiceBinding, which starts loadModule. PageWebViewClient sends each
 * navigation through overrideUrlLoading and then fillInUrl, which puts the user id and token into
 * the URL. The share menu runs jsStr to read page metadata, and handlerJsResult merges it into the
 * share fields that share() sends.
 */
package com.drarezo.ccs.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.exmidea.R;
import com.google.zxing.Result;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.log.MLog;
import com.drarezo.scan.MideaScanCallback;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.RxBus;
import com.drarezo.util.ToastUtils;
import com.drarezo.webcore.McWebView;
import com.drarezo.webcore.McWebViewChromeClient;
import com.drarezo.webcore.McWebViewClient;
import com.drarezo.webcore.McWebViewEngine;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.ConnectApplication;
import com.branoro.IApplication;
import com.branoro.map.sdk.util.SystemUtil;
import com.drarezo.util.URLParser;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.event.WebViewOnResumeEvent;
import com.branoro.events.AidlAppBackGroundEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.RefreshWebEvent;
import com.branoro.fragment.MCShareFragment;
import com.branoro.fragment.MideaCordovaFragment;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.utils.AppUtil;
import com.branoro.utils.GalleryUtil;
import com.branoro.web.IAttachment;
import com.branoro.web.IMap;
import com.branoro.web.IModule;
import com.branoro.web.IMop;
import com.branoro.web.IPlugin;
import com.branoro.web.IServiceNo;
import com.branoro.web.McModuleWeb;
import com.branoro.web.ModuleWebLoadEvent;
import com.branoro.web.WebAidlManger;
import com.branoro.web.WebServiceConnectEvent;
import com.branoro.web.cb.IGetServiceInfoCallBack;
import com.branoro.web.events.OpenWebviewEvent;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import app.prefs.JsCallHelper;
import app.qrcode.QrDecoder;
import app.network.signal.ModuleHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:     抽象的baseWebfragment, 提供基础web容器
 */

@NBSInstrumented
public abstract class CcsBaseModuleWebFragment extends CcsBaseFragment implements McModuleWeb {
    /**
     * Assigned from appView in initCordova, which runs from an idle handler, so it is still null
     * while onViewCreated returns.
     */
    public McWebView webView;

    /**
     * Sentinel value for shareRange; handlerJsResult never overwrites a shareRange equal to this,
     * 0 or -1 with the page's value.
     */
    public static final int EXTRA_SHARE_OPT_HIDE = -100;
    /**
     * 加载 js 方法调用
     *  obj.title = document.title获取的是<title></title>标签
     *  obj.wxUrl = document.head.getElementsByClassName('wxUrl')[0].getAttribute('content');
     *  有点像hack的方式
     */
    public static final String jsStr = "(function() {\n" +
            "    var metaArray = document.head.getElementsByTagName('meta'),\n" +
            "    linkArray = document.head.getElementsByTagName('link'),\n" +
            "    obj = {\n" +
            "        title: '',\n" +
            "        description: '',\n" +
            "        shareRange: '2',\n" +
            "        loading: '',\n" +
            "        title: '',\n" +
            "        shortcutIcon: '',\n" +
            "        wxUrl: ''\n" +
            "    };\n" +
            "    for (var i = 0; i < metaArray.length; i++) {\n" +
            "        if (metaArray[i].getAttribute('name') == 'title' || metaArray[i].getAttribute('name') == 'title') {\n" +
            "            obj.title = metaArray[i].getAttribute('content');\n" +
            "        } else if (metaArray[i].getAttribute('name') == 'description') {\n" +
            "            obj.description = metaArray[i].getAttribute('content');\n" +
            "        } else if (metaArray[i].getAttribute('name') == 'shareRange') {\n" +
            "           if(metaArray[i].getAttribute('content'))\n" +
            "               obj.shareRange = metaArray[i].getAttribute('content');\n" +
            "        } else if(metaArray[i].getAttribute('name') == 'loading') {\n" +
            "               obj.loading = metaArray[i].getAttribute('content');\n" +
            "       } \n" +
            "    }\n" +
            "    for (var i = 0; i < linkArray.length; i++) {\n" +
            "        if (linkArray[i].getAttribute('rel') == 'shortcut icon') {\n" +
            "            obj.shortcutIcon = linkArray[i].getAttribute('href');\n" +
            "        }\n" +
            "    }\n" +
            "    obj.title = document.title;" +
            "    if(document.head.getElementsByClassName('wxUrl')&&document.head.getElementsByClassName('wxUrl')[0]){" +
            "    obj.wxUrl = document.head.getElementsByClassName('wxUrl')[0].getAttribute('content');}" +
            "    return JSON.stringify(obj);\n" +
            "})();\n";


    @BindView(com.branoro.wrap.R.id.loading_progress)
    public MaterialProgressBar loading_progress;
    @BindView(com.branoro.connect.R.id.drag_layout)
    public CoordinatorLayout drag_layout;
    @BindView(com.branoro.connect.R.id.goback_iv)
    public ImageView goback_iv;
    @BindView(com.branoro.wrap.R.id.toolbar)
    public Toolbar toolbar;
    /**
     * Filled by the getServiceInfo callback on a binder thread; handlerJsResult falls back to its
     * icon and title when the page supplies none.
     */
    public ServiceInfo serviceInfo;
    /**
     * Parsed from the "sid" query parameter in fillInUrl. getServiceInfo and onPageFinished act
     * only when it is positive, and handlerJsResult branches on whether it is null.
     */
    public Integer serviceNoId;
    public IntentFilter filter;

    /**
     * Sent in WebViewOnResumeEvent on each resume and passed to iPlugin.initScan after binding;
     * empty means no resume event is posted.
     */
    public String identifier;

    /**
     * Script that onResume or fragmentResume evaluates once and then clears, so a callback set
     * before leaving the page runs when the user comes back.
     */
    public String mH5CallbackFunction;

    /**
     * Share target URL; share() replaces it with the WebView's current URL unless getUrl throws,
     * and handlerJsResult checks it for "vendor".
     */
    public String url;
    /**
     * Configured page title; onReceivedTitle shows the H5 title only while this is empty, and
     * handlerJsResult rewrites it as the share title.
     */
    public String title;
    /**
     * Latest title reported by the page, kept even when the toolbar ignores it; it becomes the
     * share content when a service-numbered page has no description.
     */
    public String titleWeb;
    public String content;
    public String imageUrl;
    public String sharePageTitle;
    /**
     * Decides how onReceivedTitle treats page titles; setFrom only switches between WEB and
     * WEB_NO_TITLE.
     */
    public From from = From.MAIN;
    /**
     * Default 2 matches jsStr's default of '2'; the value -1 stops the share sheet from opening in
     * onOptionsItemSelected.
     */
    public int shareRange = 2;
    /**
     * True until closeLoading runs; reLoadWebView shows the retry button only while this holds, so
     * errors after the first display are ignored.
     */
    public boolean isLoading = true;
    public String wxUrl;
    /**
     * When true, fillInUrl adds no token and onReceivedTitle keeps the toolbar hidden.
     */
    public boolean mideaPay = false;

    /**
     * Set by a file-not-found load error; reloadModule then forces iModule.update instead of a
     * plain reload and clears the flag.
     */
    public boolean isReloadWebFile = false;
    /**
     * Supplies a format string that takes the app version name and the language, in that order,
     * and that is appended to the default user agent.
     */
    public UserAgentType userAgentType = UserAgentType.Unknown;


    @BindView(com.branoro.connect.R.id.layout_loading)
    public LinearLayout layout_loading;
    @BindView(com.branoro.connect.R.id.re_loading_btn)
    public Button re_loading_btn;
    @BindView(com.branoro.connect.R.id.loading_bg)
    public RelativeLayout loading_bg;
    @BindView(com.branoro.connect.R.id.loading_tv)
    public TextView loading_tv;
    @BindView(R.id.container)
    public RelativeLayout container;
    @BindView(com.branoro.out.css.R.id.progress_bar)
    public ProgressBar progress_bar;
    @BindView(com.branoro.connect.R.id.loading_img)
    public ImageView loading_img;

    /**
     * AIDL interfaces that stay null until WebServiceConnector receives its connect event, so any
     * call before binding throws NullPointerException or is caught.
     */
    public IServiceNo iServiceNo;
    public IAttachment iAttachment;
    public IApplication iApplication;
    public IModule iModule;
    public IMap iMap;
    public IMop iMop;
    public IPlugin iPlugin;

    /**
     * Module whose update, existence check and use count go through iModule in reloadModule,
     * isModuleExits, monitor and onDestroy.
     */
    public ModuleInfo moduleInfo;


    /**
     * Called once after the web service binds and again each time the loading text is tapped.
     */
    public abstract void loadModule();

    /**
     * Runs first in onViewCreated, before the WebView exists, so the fields it sets (url,
     * identifier, from and others) are ready for initCordova and the binding step.
     */
    public abstract void getIntentExtras();

    /**
     * The stored script runs on the next resume, then is cleared.
     */
    public void setH5CallbackFunction(String functionName) {
        this.mH5CallbackFunction = functionName;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Performance-agent session hooks bracket the inflation; they do not change the returned
        // view.
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(com.branoro.connect.R.layout.activity_css_module_web,container,false);
        // Fills every @BindView field from the inflated layout; the bound views are null until
        // this runs.
        ButterKnife.bind(this,view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Extras are read before the title is hidden, so later code can rely on the values they
        // set.
        getIntentExtras();
        hideTitle();
        // 主线程空闲时再初始化 WebView
        Looper.myQueue().addIdleHandler(() -> {
            initCordova();
            return false;
        });
    }

    /**
     * Builds the Cordova view, attaches it with custom clients, applies web settings, starts
     * waiting for the web service and installs the long-press handler.
     */
    private void initCordova() {
        progress_bar.setVisibility(View.VISIBLE);
        // Cordova's init creates appView; getView below needs it, so this call must stay first.
        super.init();
        //appView 即 CordovaWebView
        webView = (McWebView) appView.getView();

        // Kept invisible behind the loading background until closeLoading shows it.
        webView.setVisibility(View.INVISIBLE);

        // Both clients wrap the Cordova engine so the base client behaviour still runs through the
        // super calls.
        webView.setWebViewClient(new PageWebViewClient(webView.getParentEngine()));

        webView.setWebChromeClient(new ProgressTitleChromeClient(webView.getParentEngine()));
        //启用硬件加速
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The WebView fills the container, which openLoading and closeLoading show and hide
        // together with it.
        container.addView(webView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        WebSettings webSettings = webView.getSettings();
        //允许获取地理位置
        webSettings.setGeolocationEnabled(true);
        //开启DOM Storage API 功能(HTML5 提供的一种标准的接口，主要将键值对存储在本地，在页面加载完毕后可以通过Javascript来操作这些数据。)
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setTextZoom(100);
        //支持缩放，默认为true。
        webSettings.setSupportZoom(true);
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setBuiltInZoomControls(true);
        //隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false);
        //设置定位数据库的存储路径
        webSettings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());
        //自定义UA
        String ua = String.format(userAgentType.getAgent(), SystemUtil.getVersionName(getContext()), LocaleHelper.getLanguage(getContext()));
        // Appended to the default agent string, so pages still see the system WebView agent at the
        // front.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + String.format("/mideaConnect %s", ua));
        CookieManager.getInstance().setAcceptCookie(true);


        //设置图片加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        // The instance registers itself with EventBus in its constructor, and that registration
        // keeps it alive until the connect event arrives.
        new WebServiceConnector();//webview 与 module的连接器(不要删除)

        //debug 包下设置 WebView 调试开关
        if ((0 != (webView.getContext().getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                enableRemoteDebugging();
            }
        }

        // Long presses on images open a save or QR action sheet; see ImageLongClickHandler.
        webView.setOnLongClickListener(new ImageLongClickHandler());

        // isNeedNativeLoading always returns false, so this block always runs and wires the
        // loading image, the tap-to-load area and the retry button.
        if (!isNeedNativeLoading()) {
            Glide.with(loading_img.getContext()).load(com.branoro.connect.R.drawable.mc_out_ccs_loading).into(loading_img);
            ((View)loading_tv.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    loadModule();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            loading_tv.setText("努力加载中...");
            // Hides itself first so one tap triggers one reloadModule; a later load error shows it
            // again through reLoadWebView.
            re_loading_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    re_loading_btn.setVisibility(View.GONE);
                    reloadModule();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }


    }

    /**
     * 需不需要原生loading视图覆盖
     */
    private boolean isNeedNativeLoading(){
        // A constant false, which turns on the loading-view setup in initCordova.
        return false;
    }


    /**
     * WebView容器显示
     */
    public void closeLoading() {
        // Also runs when an OpenWebviewEvent arrives; clears isLoading so later load errors no
        // longer show the retry button.
        isLoading = false;
        webView.setVisibility(View.VISIBLE);
        loading_bg.setVisibility(View.GONE);
        re_loading_btn.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * WebView容器隐藏, 显示加载视图
     */
    public void openLoading() {
        // Hides the WebView and its container and shows the loading background; isLoading is left
        // as it is.
        webView.setVisibility(View.INVISIBLE);
        loading_bg.setVisibility(View.VISIBLE);
        container.setVisibility(View.INVISIBLE);
    }

    /**
     * Drives the thin progress bar from page progress and picks the toolbar title from H5 titles
     * according to from.
     */
    public class ProgressTitleChromeClient extends McWebViewChromeClient {

        public ProgressTitleChromeClient(McWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            try {
                // At 100 the bar is hidden; below that the value is set and the bar is shown again
                // if a new load starts after it was hidden.
                if (newProgress >= 100) {
                    progress_bar.setVisibility(View.GONE);
                } else {
                    progress_bar.setProgress(newProgress);
                    if (progress_bar.isShown()) {
                    } else {
                        progress_bar.setVisibility(View.VISIBLE);
                    }
                }
            }catch (Exception e){
                MLog.e(e);
            }
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // For WEB_WALLET the base client handles the title; every other source goes through
            // the checks below.
            switch (from) {
                case WEB_WALLET:
                    //钱包主页面显示原始标题
                    super.onReceivedTitle(view, title);
                    break;
                default:
                    //如果没有配置标题信息,同时不是会话中页面,则标题用H5标题
                    titleWeb = title;
                    // Example: from is WEB, no configured title and no service-number title, and
                    // the page reports "Orders", so the toolbar shows "Orders"; any configured or
                    // sharePageTitle value blocks it.
                    if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(CcsBaseModuleWebFragment.this.title) && from == From.WEB &&
                            TextUtils.isEmpty(sharePageTitle)) {
                        toolbar.setTitle(title);
                        if (!TextUtils.isEmpty(title)) {
                            toolbar.setVisibility(View.VISIBLE);
                        }
                    }
                    // Payment pages hide the toolbar whatever title arrived.
                    if (mideaPay) {
                        toolbar.setVisibility(View.GONE);
                    }
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableRemoteDebugging() {
        try {
            WebView.setWebContentsDebuggingEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after binding because the receiver keeps iAttachment; onDestroy unregisters it when
     * it is non-null.
     */
    private void registerAttachmentReceiver() {
        attachmentReceiver = new AttachmentBroadcastReceiver(iAttachment);
        getActivity().registerReceiver(attachmentReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public BroadcastReceiver attachmentReceiver;

    /**
     * Static nested class, so it refers to the IAttachment it is given and not to the fragment.
     */
    public static class AttachmentBroadcastReceiver extends BroadcastReceiver {
        public IAttachment mIAttachment;

        public AttachmentBroadcastReceiver(IAttachment iAttachment) {
            mIAttachment = iAttachment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    // A missing extra gives 0; only ids that iAttachment accepts as valid get a
                    // status query, and every other completed download is ignored.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    if (mIAttachment.isValidDownloadId(downloadId)) {
                               mIAttachment.queryDownloadStatus(downloadId);
                    }
                }
            } catch (RemoteException e) {
                MLog.e(e);
            }


        }
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * 模块中有该模块信息
     */
    public boolean isModuleExits(ModuleInfo moduleInfo) {
        // Returns false on a RemoteException as well, so callers cannot tell a missing module from
        // a failed call.
        try {
            return iModule.isExits(moduleInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }


    /** A local page (no host) or the company's own host may be given the user's token. */
    private static boolean isFillInAllowed(String url) {
        String host = Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) || host.equalsIgnoreCase("vendor.example") || host.toLowerCase().endsWith(".vendor.example");
    }

    /**
     * Rewrites a URL before loading. Vendor or article URLs go through a parser that reads "sid"
     * and, when allowed, sets token and username without encoding; other URLs only have existing
     * username or token parameters replaced. Then $-placeholders are substituted, and the result
     * goes through addFlavorTokenForWeb.
     */
    private String fillInUrl(String url) throws RemoteException {
        if (url != null) {
            String rawUrl = url;
            // This substring test covers the whole URL, query included, so isFillInAllowed below
            // decides by host whether the token is actually added.
            if (rawUrl.contains("vendor.example") || rawUrl.contains("articleDetail")) {
                try {
                    URLParser parser = new URLParser(rawUrl);
                    String sid = parser.getParam("sid");
                    // A non-numeric sid makes parseInt throw; the catch below then leaves url as
                    // it came in for this branch.
                    if (!TextUtils.isEmpty(sid))
                        serviceNoId = Integer.parseInt(sid);
                    if (!mideaPay && isFillInAllowed(rawUrl)) {
                        parser.updateParamsWithOutEncode("token", iApplication.getAccessToken());
                        parser.updateParamsWithOutEncode("username", iApplication.getLastUid());
                    }
                    url = parser.toStringWithOutEncode();
                } catch (Exception e) {
                    MLog.e(e);
                    e.printStackTrace();
                }
            } else {
                // Replaces username and token only when those words already appear; the second
                // parser starts from the url the first one produced, so both changes are kept.
                if (rawUrl.contains("username")) {
                    //匹配带username字符的链接的用户id
                    try {
                        URLParser parser = new URLParser(rawUrl);
                        parser.updateParams("username", iApplication.getLastUid());
                        url = parser.toStringWithOutEncode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (rawUrl.contains("token") && !mideaPay) {
                    try {
                        URLParser parser = new URLParser(url);
                        parser.updateParams("token", iApplication.getAccessToken());
                        url = parser.toStringWithOutEncode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Placeholders are searched for in the original URL but replaced in the rewritten one.
            // Example: "...?u=$username" becomes "...?u=" followed by the last uid.
            if (rawUrl.contains("$username")) {
                url = url.replace("$username", iApplication.getLastUid());
            }
            if (rawUrl.contains("$mam_token")) {
                url = url.replace("$mam_token", iApplication.getAccessToken());
            }
            if (rawUrl.contains("$base_appkey")) {
                url = url.replace("$base_appkey", iApplication.getAppkey());
            }
            //国际化，穿透语言
            if (rawUrl.contains("$language")) {
                try {
                    String language = iApplication.getLanguage();
                    if (TextUtils.isEmpty(language)) {
                        language = "zh";
                    }
                    language = language.toLowerCase();
                    url = url.replace("$language", language);
                } catch (Exception ex) {
                    MLog.e(ex);
                }
            }
        }

        // A null URL skips every step above and is passed straight on.
        return addFlavorTokenForWeb(url);
    }

    /**
     * Marked with McAspect; in this class it returns the URL unchanged.
     */
    @McAspect
    private String addFlavorTokenForWeb(String url) {
        return url;
    }


    /**
     * Marked with McAspect and empty here; shouldInterceptRequest calls it for each intercepted
     * request.
     */
    @McAspect
    private void addFlavorCookieForWebRequest(WebView view, String url) {
    }

    /**
     * Returns true when the URL is handled natively and the WebView must not load it. The checks
     * run in a fixed order and the first match wins; any exception is logged and returns false, so
     * the URL then loads normally.
     */
    private boolean overrideUrlLoading(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String lowerCaseUrl = url.toLowerCase();
                // The mc_ markers and download paths are matched without case, but tel:, sms: and
                // the mcwidgetidentifier prefix follow their own rules below.
                if (lowerCaseUrl.contains("mc_exit")) {
                    MLog.e("------------------------------finish() 944");
                    getActivity().finish();
                    return true;
                } else if (lowerCaseUrl.contains("mc_open_file")) {
                    //附件下载
                    String attachmentName = url.substring(url.indexOf("mc_open_file") + 12 + 1);

                    iAttachment.downloadFile1(attachmentName);
                    return true;
                } else if (lowerCaseUrl.contains("mc_widget_identifier")) {
                    //跳转
                    JSONObject jsonObject = new JSONObject(iPlugin.getUrlExtras(url));
                    WebHelper.intent(getActivity())
                            .identifier(jsonObject.optString("mc_widget_identifier"))
                            .from(From.MAIN).start();
                    return true;
                } else if (lowerCaseUrl.contains("com/map/mam/apps/download")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    return true;
                } else if (url.contains("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.contains("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (lowerCaseUrl.startsWith("mcwidgetidentifier:")) {
                    //打开其他模块
                    String[] parts = url.split(":");
                    String identifier = null;
                    if (parts.length >= 2) {
                        identifier = parts[1];
                    }
                    if (TextUtils.isEmpty(identifier)) {
                        return false;
                    }
                    WebHelper.intent(getActivity())
                            .identifier(identifier)
                            .from(From.MAIN).start();
                    // Tells the page that the other module was opened, calling back into its
                    // mcWidgetIdentifierSucceed function.
                    JsCallHelper.evaluate(webView, "mcWidgetIdentifierSucceed('Succeed')",
                            value -> MLog.i("mcwidgetidentifier" + value));
                    return true;
                } else if (!TextUtils.isEmpty(isOfficeFileType(url))) {
                    String type = isOfficeFileType(url);
                    try {
                        Intent openIntent = new Intent();
                        openIntent.setAction("android.intent.action.VIEW");
                        Uri contentUrl = Uri.parse(url);
                        openIntent.setDataAndType(contentUrl, type);
                        startActivity(openIntent);
                    } catch (Exception e) {
                        ToastUtils.showShort(getContext(), com.branoro.wrap.R.string.can_not_open_file);
                    }

                    return true;
                } else if (isDownloadType(url)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    return true;
                } else if (lowerCaseUrl.contains("mc_close")) {
                    MLog.e("------------------------------finish() 1003");
                    getActivity().finish();
                    return true;
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return false;
    }

    /**
     * 检查是否是office文件格式
     */
    public static String isOfficeFileType(String url) {
        String[] fileTypes =
                {
                        "application/pdf",
                        "application/msword",
                        "application/vnd.ms-powerpoint",
                        "application/vnd.ms-excel",
                };
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        for (int i = 0; i < 4; i++) {
            if (TextUtils.equals(fileTypes[i], mimetype)) {
                return mimetype;
            }
        }
        return null;

    }

    /**
     * Same lookup as isOfficeFileType; for example, an ".apk" or ".zip" extension maps to one of
     * these types and returns true, and the URL is then handed to an external viewer.
     */
    public static boolean isDownloadType(String url) {
        String[] fileTypes =
                {
                        "application/vnd.android.package-archive",
                        "application/vnd.android",
                        "application/zip",
                };
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        for (int i = 0; i < 3; i++) {
            if (TextUtils.equals(fileTypes[i], mimetype)) {
                //文件下载
                return true;
            }
        }
        return false;
    }

    /**
     * 接收到sdk登出广播,关闭页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlKickedEvent event) {
        MLog.e("------------------------------finish() 1221");
        getActivity().finish();
    }

    /**
     * 接收到mam前后台切换的aidl消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlAppBackGroundEvent event) {
        MLog.d(MideaCordovaFragment.TAG, "AidlAppBackGroundEvent", new Object[0]);
        // The script is loaded as a URL; when webView is a View, the performance agent's wrapper
        // does the load.
        String js = ModuleHelper.getBackgroundScript(event);
        if (!(webView instanceof View)) {
            webView.loadUrl(js);
        } else {
            NBSWebLoadInstrument.loadUrl((View) webView, js);
        }
    }

    /**
     * 刷新页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshWebEvent event) {
        try {
            // Exceptions, for example when webView is not yet set, are printed and the event is
            // dropped.
            webView.reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听位置变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatingMapLocationEvent event) {
        MLog.d("locationing CcsModuleWebActivity onEvent UpdatingMapLocationEvent " + AppUtil.getProcessName());
        // appView becomes null in onDestroy, so events arriving after teardown are skipped.
        if (event != null && appView != null) {
            CordovaWebView v = appView;
            // The event's JSON object is placed straight into the call as the argument of
            // mideaUpdateLocation.
            v.sendJavascript("javascript:mideaUpdateLocation(" + event.getJsonObject() + ")");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenWebviewEvent event) {
        // Any OpenWebviewEvent shows the WebView, whether or not the page has finished.
        closeLoading();
    }

    /**
     * 统计模块使用次数并上报
     */
    public void monitor(ModuleInfo moduleInfo) {
        // No scheduler is set, so the callable runs on the calling thread during subscribe. If
        // increaseCount fails, usedCount stays 0, and usedCount <= 1 then reports the visit as a
        // first use.
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int usedCount = 0;
                try {
                    usedCount = iModule.increaseCount(moduleInfo);
                } catch (Exception e) {
                }
                return usedCount;
            }
        }).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer usedCount) throws Exception {
                try {
                    iMop.h5Action("login", moduleInfo.getIdentifier(), moduleInfo.getName(), moduleInfo.getVersion(), usedCount <= 1);
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        });
    }


    /**
     * Replaces the literal token text anywhere in the URL with "$mam_token", the placeholder
     * fillInUrl fills in, so shared links carry the placeholder; an empty token or a failed call
     * returns the URL as it is.
     */
    private String removeToken(String url) {
        try {
            String token = iApplication.getAccessToken();
            return TextUtils.isEmpty(token) ? url : url.replace(token, "$mam_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public void updateModule(ModuleInfo moduleInfo) {
        try {
            iModule.update(moduleInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }


    /**
     * Posts the resume event and runs the pending H5 callback once, between the performance-agent
     * hooks.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        if (!TextUtils.isEmpty(identifier))
            EventBus.getDefault().post(new WebViewOnResumeEvent(identifier));
        if (!TextUtils.isEmpty(mH5CallbackFunction)) {
            String js = mH5CallbackFunction;
            JsCallHelper.evaluate(webView, js, value -> MLog.d("H5CallbackFunction callback"));
            mH5CallbackFunction = null;
        }
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    @Override
    public void fragmentResume() {
        if (!TextUtils.isEmpty(identifier))
            EventBus.getDefault().post(new WebViewOnResumeEvent(identifier));
        if (!TextUtils.isEmpty(mH5CallbackFunction)) {
            String js = mH5CallbackFunction;
            JsCallHelper.evaluate(webView, js, value -> MLog.d("H5CallbackFunction callback"));
            mH5CallbackFunction = null;
        }
    }

    @Override
    public void onDestroy() {
        MLog.v(MideaCordovaFragment.TAG, "onDestroy", new Object[0]);
        if (iModule != null) {
            try {
                iModule.refreshModule(moduleInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        try {
            if (attachmentReceiver != null) {
                getActivity().unregisterReceiver(attachmentReceiver);
            }
            if (iPlugin != null) {
                iPlugin.shakeStop();
            }
            if (iMap != null) {
                iMap.stopUpdatingLocation();
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        try {
            container.removeAllViews();
            if (appView != null) {
                appView.handleDestroy();
                appView = null;
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            super.onDestroy();
        }
    }

    /**
     * Updates the module when it is updatable, missing, or had a file-not-found error; otherwise
     * it just reloads the page. Errors, including null interfaces before binding, are logged.
     */
    public void reloadModule() {
        try {
            if (moduleInfo.isUpdatable() || !iModule.isExits(moduleInfo) || isReloadWebFile) {
                //更新模块
                isReloadWebFile = false;
                iModule.update(moduleInfo);
            } else {
                webView.reload();
            }
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
    }

    @Override
    public void setFrom(boolean showTitle) {
        if (from == From.WEB || from == From.WEB_NO_TITLE) {
            if (showTitle) {
                from = From.WEB_NO_TITLE;
            } else {
                from = From.WEB;
            }
        }
    }

    /**
     * Runs once per connector after the interfaces are set. The order is scan init, module load,
     * receiver registration, then the service-info fetch, which runs synchronously inside
     * subscribe because no scheduler is set.
     */
    public synchronized void doAfterWebServiceBinding() {
        try {
            iPlugin.initScan(identifier);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        loadModule();
        registerAttachmentReceiver();
        Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                getServiceInfo();
                return true;
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        }).subscribe();

    }

    @NotNull
    @Override
    public String getIdentifier() {
        return identifier;
    }

    @NotNull
    @Override
    public CoordinatorLayout getCoordinatorLayout() {
        return drag_layout;
    }

    /**
     * Starts the login screen before calling iApplication.logout; a RemoteException from logout is
     * printed after the screen has already opened.
     */
    public void logout() {
        try {
            //登录主界面
            LoginActivity.intent(getContext()).start();
            iApplication.logout();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a positive serviceNoId. The AIDL callback runs on a binder thread, so
     * the toolbar update is posted to the UI thread.
     */
    public void getServiceInfo() throws RemoteException {
        if (serviceNoId != null && serviceNoId > 0) {
            iServiceNo.fetchSubscribe(serviceNoId, new IGetServiceInfoCallBack.Stub() {

                @Override
                public void callBack(ServiceInfo info) throws RemoteException {
                    serviceInfo = info;
                    if (serviceInfo != null) {
                        sharePageTitle = serviceInfo.getTitle();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toolbar.setTitle(sharePageTitle);
                                if (!TextUtils.isEmpty(sharePageTitle)) {
                                    toolbar.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 解析页面 meta 信息, 填充分享内容后执行 runnable
     */
    public void handlerJsResult(String result, Runnable runnable) {
        try {
            if (!TextUtils.isEmpty(result)) {
                try {
                    String json = result.replace("\\\"", "\"");
                    json = json.substring(1, json.length() - 1);
                    JSONObject jsonObject = new JSONObject(json);
                    // A page with loading meta "1" only gets a toast; the JSON's empty loading
                    // value gives optInt 0, so normal pages continue.
                    if (jsonObject.optInt("loading") != 1) {
                        wxUrl = jsonObject.optString("wxUrl");
                        if (!TextUtils.isEmpty(jsonObject.optString("title"))) {
                            title = jsonObject.optString("title");
                        }
                        if (!TextUtils.isEmpty(jsonObject.optString("description"))) {
                            content = jsonObject.optString("description");
                        }
                        if (!TextUtils.isEmpty(jsonObject.optString("shortcutIcon"))) {
                            String icon = jsonObject.optString("shortcutIcon");
                            // Only icons whose URL ends in png or jpg become the share image.
                            if (icon.endsWith("png") || icon.endsWith("jpg")) {
                                imageUrl = jsonObject.optString("shortcutIcon");
                            }
                        }
                        // Example: shareRange is 2, the intent has no "shareRange" extra and the
                        // page's meta says "5", so it becomes 5. A missing or non-numeric value
                        // gives 0, which then blocks every later overwrite.
                        if (shareRange != 0 && shareRange != -1 && shareRange != EXTRA_SHARE_OPT_HIDE
                                && (getActivity().getIntent().getExtras() == null
                                || !getActivity().getIntent().getExtras().containsKey("shareRange"))) {
                            shareRange = jsonObject.optInt("shareRange");
                        }
                        // For service-number pages the service info fills in the image, title and
                        // page title, and the H5 title is used as content when there is no
                        // description.
                        if (serviceNoId != null) {
                            if (TextUtils.isEmpty(imageUrl) && serviceInfo != null) {
                                imageUrl = serviceInfo.getIcon();
                            }
                            if (TextUtils.isEmpty(title) && serviceInfo != null) {
                                title = serviceInfo.getTitle();
                            }
                            if (serviceInfo != null) {
                                sharePageTitle = serviceInfo.getTitle();
                            }
                            if (TextUtils.isEmpty(content)) {
                                content = titleWeb;
                            }
                        }
                        // An empty title falls back to the WebView's current title.
                        if (TextUtils.isEmpty(title)) {
                            title = webView.getTitle();
                        }
                        // Without a service number, or when url lacks "vendor", the title is set
                        // back to the page's title value, even if that is empty.
                        if (serviceNoId == null || (!TextUtils.isEmpty(url) && !url.contains("vendor"))) {
                            title = jsonObject.optString("title");
                        }
                    } else {
                        ToastUtils.showShort(getContext(), com.branoro.news.R.string.loading);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The runnable runs even after a JSON error, so sharing goes ahead with
                    // whatever values the fields held before.
                    runnable.run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item);
        if (item.getItemId() == com.branoro.wrap.R.id.action_more) {
            JsCallHelper.evaluate(webView, jsStr, value -> handlerJsResult(value, () -> {
                if (shareRange != -1) {
                    share();
                }
            }));
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return handled;
    }

    /**
     * Sends the share fields to MCShareFragment. A null serviceNoId becomes the text "null" for
     * sid, and a successful share shows a centred custom toast.
     */
    private void share() {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("url", removeToken(url));
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("wxUrl", wxUrl);
        bundle.putString("sid", serviceNoId + "");
        bundle.putString("sharePageTitle", sharePageTitle);
        bundle.putInt("shareRange", shareRange);
        try {
            // Overrides the url put above with the WebView's current address, with the token
            // removed; if getUrl throws, the field value is kept.
            bundle.putString("url", removeToken(webView.getUrl()));
        } catch (Exception e) {

        }
        MCShareFragment.Companion.newInstance(bundle)
                .listener(() -> {
                    //自定义分享成功动画
                    View view = getLayoutInflater().inflate(com.branoro.connect.R.layout.mc_share_result, null);
                    //分享动画
                    Toast toast = new Toast(getActivity().getApplicationContext());
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(view);
                    toast.show();
                }).show(getChildFragmentManager());
    }

    /**
     * Does nothing once closeLoading has run, so only errors during the first load show the retry
     * button and message.
     */
    private void reLoadWebView(String text) {
        if (isLoading) {
            re_loading_btn.setVisibility(View.VISIBLE);
            loading_tv.setText(text);
        }
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        super.onReceivedError(errorCode, description, failingUrl);
    }

    @Override
    public void showFloat() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                goback_iv.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void hideFloat() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                goback_iv.setVisibility(View.GONE);
            }
        });


    }

    @Override
    public void hideTitle() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void showTitle() {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Adds native URL handling, error-to-retry mapping, service-number JS handshakes and load
     * events on top of the base Cordova client.
     */
    @SuppressLint("CheckResult")
    public class PageWebViewClient extends McWebViewClient {
        /**
         * Set to true on main-frame load errors and reset on each page start.
         */
        public boolean pageErrored = false;

        public PageWebViewClient(McWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Any tips dialog is hidden before the base client finishes the page.
            hideTipsDialog();
            super.onPageFinished(view, url);
            try {
                // Re-enables images that initCordova turned off below API 19.
                if (webView.getSettings() != null && !webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                } else {
                }
                // Example: base appkey "k1" and serviceNoId 12 give the script
                // sendAppkeyAndSid('k1','12');.
                if (serviceNoId != null && serviceNoId > 0) {
                    MLog.i("has call sendAppkeyAndSid");
                    String baseAppkey = ConnectApplication.getInstance().getBaseAppKey();
                    String js = "sendAppkeyAndSid('" + baseAppkey
                            + "','" + String.valueOf(serviceNoId) + "');";
                    JsCallHelper.evaluate(webView, js, value -> MLog.i("sendAppkeyAndSid onReceiveValue" + value));
                }
            } catch (Exception e) {
                MLog.i("CcsModuleWebActivity onPageFinished：" + e.getMessage());
            }
            MLog.i("CcsModuleWebActivity onPageFinished 加载完成");
            // Posted after every finished page, including pages that reported errors.
            RxBus.Companion.getDefault().post(new ModuleWebLoadEvent(ModuleWebLoadEvent.ACTION.PAGE_FINISH));
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            // On the payment return address the result goes back under the extra name "retrun_url"
            // and the activity finishes; the base start handling and event still run afterwards.
            if (url.startsWith("http://jr.vendor.example/vendorpayreturnurlh5")) { //支付回调地址
                Intent intent = new Intent();
                intent.putExtra("retrun_url", url);
                getActivity().setResult(Activity.RESULT_OK, intent);
                MLog.e("------------------------------finish() 733");
                getActivity().finish();
            }
            super.onPageStarted(view, url, favicon);
            RxBus.Companion.getDefault().post(new ModuleWebLoadEvent(ModuleWebLoadEvent.ACTION.PAGE_START));
            // Cleared after super, so an error from the previous page does not carry over to this
            // one.
            pageErrored = false;
        }


        /**
         * API 23+ overload; it reports every error, but only main-frame requests set pageErrored.
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                pageErrored = true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MLog.i("CcsModuleWebActivity onReceivedError 加载失败：" + error.getDescription().toString());
            }
            // A missing local file makes the next reloadModule re-fetch the module files.
            if (TextUtils.equals("net::ERR_FILE_NOT_FOUND", error.getDescription())) {
                isReloadWebFile = true;
            }
            // A connection reset shows the unstable-network text; every other error shows the
            // generic failure text.
            if (TextUtils.equals("net::ERR_CONNECTION_RESET", error.getDescription())) {
                reLoadWebView("网络不稳定,请稍等");
            } else {
                reLoadWebView("加载失败");
            }
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                return;
            // Only these error codes, on the URL currently loaded in the view, count as a page
            // error.
            boolean loadError = (errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                    errorCode == WebViewClient.ERROR_CONNECT ||
                    errorCode == WebViewClient.ERROR_TIMEOUT ||
                    errorCode == WebViewClient.ERROR_BAD_URL ||
                    errorCode == WebViewClient.ERROR_FILE ||
                    errorCode == WebViewClient.ERROR_FILE_NOT_FOUND);

            if (TextUtils.equals(failingUrl, view.getUrl()) && loadError) {
                pageErrored = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            if (TextUtils.equals("net::ERR_FILE_NOT_FOUND", description)) {
                isReloadWebFile = true;
            }
            if (TextUtils.equals("net::ERR_CONNECTION_RESET", description)) {
                reLoadWebView("网络不稳定,请稍等");
            } else {
                reLoadWebView("加载失败");
            }
            MLog.i("CcsModuleWebActivity onReceivedError 加载失败：" + description);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            MLog.i("CcsModuleWebActivity onReceivedHttpError 加载失败：code = " + errorResponse.getStatusCode());
            reLoadWebView("加载失败");
        }



        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            addFlavorCookieForWebRequest(view, url);
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MLog.i("overrideUrlLoading:" + url);
            try {
                if (!overrideUrlLoading(url)) {
                    url = fillInUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            } catch (RemoteException e) {
                MLog.e(e.getMessage());
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the request, so pages with certificate problems fail to
            // load.
            handler.cancel();
        }
    }


    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, resultCallback);
        } else {
            String url = "javascript:" + script;
            if (!(webView instanceof View)) {
                webView.loadUrl(url);
            } else {
                NBSWebLoadInstrument.loadUrl((View) webView, url);
            }
        }
    }

    /**
     * Waits for the AIDL web service. The sticky event is delivered on register if it was posted
     * earlier, and the constructor also calls onEvent directly when the service is already
     * connected.
     */
    public class WebServiceConnector {
        /**
         * Guards against running twice when both the direct call and the sticky delivery happen.
         */
        public boolean connected = false;

        public WebServiceConnector() {
            EventBus.getDefault().register(this);
            if (WebAidlManger.isConnected()) {
                onEvent(new WebServiceConnectEvent(null));
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
        public void onEvent(WebServiceConnectEvent event) {
            if (connected) {
                return;
            }
            connected = true;
            iModule = WebAidlManger.getInterface().getIModule();
            iApplication = WebAidlManger.getInterface().getIApplication();
            iServiceNo = WebAidlManger.getInterface().getIServiceNo();
            iAttachment = WebAidlManger.getInterface().getIAttachment();
            iMap = WebAidlManger.getInterface().getIMap();
            iMop = WebAidlManger.getInterface().getIMop();
            iPlugin = WebAidlManger.getInterface().getIPlugin();
            // Unregisters right after the first connection; doAfterWebServiceBinding runs last,
            // after every interface field is set.
            EventBus.getDefault().unregister(this);
            doAfterWebServiceBinding();
        }
    }

    /**
     * Action-sheet item. equals compares only resId, so actionItems.remove(qrItem) removes any
     * item with the QR string id; toString gives the localized label.
     */
    public class ResourceItem {
        public int resId;

        public ResourceItem(int resId) {
            this.resId = resId;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ResourceItem)) {
                return false;
            }
            return ((ResourceItem) obj).resId == resId;
        }

        @Override
        public String toString() {
            return getString(resId);
        }
    }

    @NBSInstrumented
    @SuppressWarnings("deprecation")
    public class ImageLongClickHandler implements View.OnLongClickListener {
        /**
         * Added to actionItems only after decoding succeeds, and removed again at the start of
         * each image long press.
         */
        public final ResourceItem qrItem = new ResourceItem(com.branoro.connect.R.string.photo_view_action_more_qr);
        public String imageUrl;
        public Result qrResult;
        public ArrayList<ResourceItem> actionItems;
        public McActionSheet.ListAdapter<ResourceItem> sheetAdapter;

        public ImageLongClickHandler() {
            actionItems = new ArrayList<>();
            actionItems.add(new ResourceItem(com.branoro.connect.R.string.photo_view_action_more_save));
            sheetAdapter = new McActionSheet.ListAdapter<>(actionItems);
            // Dispatches on the item's string id; the QR item hands the stored result to the scan
            // callback, and the save item asks for storage permission first.
            sheetAdapter.setOnItemClickListener((sheet, v, item) -> {
                switch (item.resId) {
                    case com.branoro.connect.R.string.photo_view_action_more_qr:
                        if (qrResult != null) {
                            MideaScanCallback callback = new MideaScanCallback(getContext());
                            callback.onAnalyzeSuccess(null, qrResult);
                        }
                        break;
                    case com.branoro.connect.R.string.photo_view_action_more_save:
                        // saveImage runs only if the permission is granted; a refusal does
                        // nothing, and errors are logged.
                        new com.tbruyelle.rxpermissions2.RxPermissions(getActivity())
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(granted -> {
                                    if (granted) {
                                        saveImage();
                                    }
                                }, MLog::e);
                        break;
                }
            });
        }

        @SuppressLint("MissingPermission")
        @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        private void saveImage() {
            Observable.just(imageUrl)
                    .subscribeOn(Schedulers.io())
                    .map(imageUrl -> {
                        FutureTarget<File> target = Glide.with(getContext())
                                .download(Uri.parse(imageUrl))
                                .submit();
                        return target.get();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(file -> GalleryUtil.saveImageToGallery(getContext(), file.getAbsolutePath()))
                    .compose(bindToLifecycle())
                    .subscribe(file -> {
                        showTips(2, getString(com.branoro.connect.R.string.p_session_save_to_gallery_success));
                    }, throwable -> {
                        MLog.e(throwable);
                        showTips(3, getString(com.branoro.connect.R.string.p_session_save_to_gallery_failed));
                    });
        }

        @Override
        public boolean onLongClick(View v) {
            NBSActionInstrumentation.onLongClickEventEnter(v);
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result == null) {
                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }
            // Only image hits open the sheet; any other hit type returns false so the default
            // long-press handling applies.
            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                imageUrl = result.getExtra();
                // Remove QR item first
                actionItems.remove(qrItem);
                new McActionSheet.Builder()
                        .setAdapter(sheetAdapter)
                        .build()
                        .show(getChildFragmentManager());
                // Decoding starts after the sheet is shown, so the QR item appears in it later if
                // a code is found.
                decodeQrFromUrl(imageUrl);
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
            NBSActionInstrumentation.onLongClickEventExit();
            return false;
        }

        private void decodeQrFromUrl(String from) {
            // Loads the image at up to 1000 by 1000 on an io thread; a drawable that is not a
            // BitmapDrawable throws, the error is logged, and no QR item is added.
            Observable.fromCallable(() -> {
                Drawable d = GlideApp.with(getActivity())
                        .load(from)
                        .submit(1000, 1000)
                        .get();
                return ((BitmapDrawable) d).getBitmap();
            }).subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .map(bmp -> {
                        // Try our best to aim recognition
                        qrResult = QrDecoder.decodeWithZbar(bmp);
                        if (qrResult == null) {
                            qrResult = QrDecoder.decodeWithZxing(bmp);
                        }
                        return qrResult;
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(qrResult -> {
                        // The QR item goes at the end of the list and the adapter is told about
                        // that single insert.
                        int curCount = sheetAdapter.getItemCount();
                        actionItems.add(qrItem);
                        sheetAdapter.notifyItemInserted(curCount);
                    }, MLog::e);

        }
    }
}
