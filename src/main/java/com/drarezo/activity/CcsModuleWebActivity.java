/*
 * Hosts either a downloaded H5 module package or a web URL inside a Cordova-based WebView, and
 * connects the page to native services reached over AIDL. Start-up goes from onCreate to
 * initCordova, which runs on the first main-thread idle or in onResume, whichever comes first.
 * initCordova builds the WebView and a WebServiceBinder. Once the remote interfaces arrive,
 * doAfterWebServiceBinding calls handleLoadModuleOrURL: module identifiers go through
 * handleLoadModule, loadModule and loadModuleWeb, while plain URLs go through loadUrlWeb, where
 * fillInUrl adds credentials and placeholders. Module install progress, failures, location updates
 * and other app-wide signals reach the page through EventBus subscribers, and CcsWebViewClient
 * sends navigations to external apps, downloads or native actions before the WebView handles them.
 * The i* AIDL fields stay null until binding completes, so code that uses them has to run after
 * doAfterWebServiceBinding.
 */
package com.drarezo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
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

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.ccs.fragment.StartupDialogManager;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.main.MainHelper;
import com.drarezo.main.update.PatchDownloadWorker;
import com.drarezo.mam.MamSdk;
import com.drarezo.scan.MideaScanCallback;
import com.drarezo.session.bean.V5SessionBean;
import com.drarezo.start.activity.LoginActivity;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.ResUtils;
import com.drarezo.util.RxBus;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.ToastUtils;
import com.drarezo.webcore.McWebView;
import com.drarezo.webcore.McWebViewChromeClient;
import com.drarezo.webcore.McWebViewClient;
import com.drarezo.webcore.McWebViewEngine;
import com.drarezo.widget.dialog.McActionSheet;
import com.branoro.ConnectApplication;
import com.branoro.IApplication;
import com.branoro.activity.MideaCordovaActivity;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.map.sdk.util.SystemUtil;
import com.drarezo.util.URLParser;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.event.WebViewOnResumeEvent;
import com.branoro.events.AidlAppBackGroundEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.RefreshWebEvent;
import com.branoro.fragment.MCShareFragment;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.service.ScannerService;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.utils.GalleryUtil;
import com.branoro.utils.RangersAppLogUtil;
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
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;

import app.aspect.ConnectAspect;
import app.chat.util.FileTypeUtil;
import app.display.StatusBarHelper;
import app.log.core.EventTracker;
import app.network.signal.ModuleHelper;
import app.permission.PermissionRequester;
import app.prefs.JsCallHelper;
import app.qrcode.QrDecoder;
import app.config.rx.transformer.BindingTransformer;
import app.startup.StartupFlags;
import app.view.ViewClicks;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for H5 modules and web pages; it implements the web-module callbacks so page plugins
 * can show or hide the title bar and the floating back button, log out, exit or move the task to
 * the background.
 */
@NBSInstrumented
public class CcsModuleWebActivity extends MideaCordovaActivity implements MideaCommonListener, McModuleWeb {
    /**
     * 如果要隐藏分享按钮，则将 shareRange 设置为该值
     */
    public static final int EXTRA_SHARE_OPT_HIDE = -100;

    // AspectJ 连接点
    public static JoinPoint.StaticPart ON_CREATE_JOIN_POINT;
    public static JoinPoint.StaticPart ON_DESTROY_JOIN_POINT;

    static {
        // Runs when the class loads, so both join-point fields are set before any instance's
        // onCreate or onDestroy reads them.
        initJoinPoints();
    }

    /**
     * Describes onCreate and onDestroy as method-execution join points; onCreate and onDestroy
     * pair each static part with the instance through Factory.makeJP before handing it to
     * ConnectAspect.
     */
    public static void initJoinPoints() {
        Factory factory = new Factory("CcsModuleWebActivity.java", CcsModuleWebActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreate", "com.drarezo.activity.CcsModuleWebActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 292);
        ON_DESTROY_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onDestroy", "com.drarezo.activity.CcsModuleWebActivity", "", "", "",
                        "void"), 590);
    }

    public boolean updateCheck = false;
    public boolean autoUpdate;
    public boolean isSigning;
    /**
     * When true, fillInUrl leaves out the access token and the chrome client hides the action bar
     * every time a title is received.
     */
    public boolean mideaPay = false;//是否启用中台支付

    public String h5File;
    public String identifier;
    public boolean isFromChainWork;
    /**
     * Current page address, rewritten in place by handleLoadModuleOrURL (scheme prefix),
     * loadModuleWeb (foreign module URL), replaceUrl (signature) and loadUrlWeb (fillInUrl); after
     * loading it holds the credential-filled form.
     */
    public String url;
    public String title;
    public String content;
    public String imageUrl;
    /**
     * Comes from the sid extra, from a sid query parameter read by fillInUrl, or from a restore;
     * after onRestoreInstanceState it is never null, because an absent id is saved and read back
     * as 0.
     */
    public Integer serviceNoId;
    /**
     * EXTRA_SHARE_OPT_HIDE removes the share menu, -1 keeps the menu but makes a tap do nothing,
     * and any other value goes to the share fragment; handlerJsResult may replace it with the
     * page's own shareRange meta.
     */
    public int shareRange = 2;
    public String sharePageTitle;
    /**
     * Last title reported by the chrome client; handlerJsResult uses it as the share text when a
     * service number is set and the page gave no description.
     */
    public String titleWeb;
    /**
     * Chooses the path in handleLoadModuleOrURL and loadUrlWeb; it is forced to MAIN whenever a
     * module identifier is known.
     */
    public From from = From.MAIN;
    public UserAgentType userAgentType = UserAgentType.Unknown;

    public H5WalletInfo h5WalletInfo;
    /**
     * Set when the WebView reports net::ERR_FILE_NOT_FOUND; the retry button then downloads the
     * module again instead of only reloading the page, and clears the flag.
     */
    public boolean isReloadWebFile = false;

    //获取服务号信息
    public ServiceInfo serviceInfo;
    public String wxUrl;
    /**
     * Script name set through setH5CallbackFunction; the next onResume evaluates it once and then
     * sets it to null.
     */
    public String mH5CallbackFunction;

    /**
     * Evaluated in the page when the share menu is tapped. It returns a JSON string with title
     * (document.title overrides the title meta), description, shareRange (the string '2' unless a
     * non-empty shareRange meta exists), loading, shortcutIcon from a link with rel 'shortcut
     * icon', and wxUrl from the first head element of class wxUrl.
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
            "    obj.title = document.title;    if(document.head.getElementsByClassName('wxUrl')&&document.head.getElementsByClassName('wxUrl')[0]){    obj.wxUrl = document.head.getElementsByClassName('wxUrl')[0].getAttribute('content');}    return JSON.stringify(obj);\n" +
            "})();\n";


    /**
     * These views are bound by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(com.branoro.connect.R.id.drag_layout)
    public CoordinatorLayout drag_layout;

    @BindView(com.branoro.connect.R.id.layout_loading)
    public LinearLayout layout_loading;


    @BindView(com.branoro.connect.R.id.loading_tv)
    public TextView loading_tv;

    @BindView(com.branoro.connect.R.id.loading_img)
    public ImageView loading_img;

    @BindView(com.branoro.connect.R.id.re_loading_btn)
    public Button re_loading_btn;

    @BindView(com.branoro.connect.R.id.goback_iv)
    public ImageView goback_iv;

    @BindView(com.branoro.connect.R.id.loading_bg)
    public RelativeLayout loading_bg;

    @BindView(com.exmidea.R.id.container)
    public RelativeLayout container;

    @BindView(com.branoro.wrap.R.id.loading_progress)
    public MaterialProgressBar loading_progress;

    @BindView(com.branoro.out.css.R.id.progress_bar)
    public ProgressBar progress_bar;

    /**
     * Taken from the Cordova appView by initCordova; it is null until then, and event handlers
     * that touch it depend on that having happened.
     */
    public McWebView webView;

    /**
     * Looked up on an io thread in handleLoadModule; the module event handlers compare identifiers
     * against it and ignore events while it is still null.
     */
    public ModuleInfo moduleInfo;

    /**
     * When true, the loading overlay stays up after a module opens, reLoadWebView may show the
     * retry button, and the module is queried with queryForIdentifier instead of getWidget.
     */
    public boolean showWaitView = false;

    /**
     * 是否在检查应用更新
     */
    public boolean checkAppUpdate = false;
    /**
     * Stays true until closeLoading runs; reLoadWebView only shows the retry button while it is
     * still true.
     */
    public boolean isLoading = true;

    /**
     * 需要交给第三方应用打开的链接前缀
     */
    public final String[] filterURL = {
            "weixin://", //微信
            "alipays://", //支付宝
            "com.icbc.androidclient://", //工商银行
            "bankabc://", //农业银行
            "bocmbciphone://h5://", //中国银行
            "ccbapp://main.ccb.com://", //建设银行
            "bocom://", //交通银行
            "cmbmobilebank://", //招商银行
            "com.pingan.paces.ccms://anydoor://", //平安银行
            "psbc://mainpage://" //邮政储蓄
    };

    /**
     * Swaps the overlay for the WebView and hides the retry button; clearing isLoading here is
     * what keeps later load errors from bringing the retry UI back.
     */
    private void closeLoading(){
        isLoading = false;
        webView.setVisibility(View.VISIBLE);
        loading_bg.setVisibility(View.GONE);
        re_loading_btn.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the page and its container behind the loading background without touching isLoading or
     * the retry button.
     */
    public void openLoading() {
        webView.setVisibility(View.INVISIBLE);
        loading_bg.setVisibility(View.VISIBLE);
        container.setVisibility(View.INVISIBLE);
    }

    /**
     * Hands this activity's context to the session singleton during onCreate, before any page is
     * loaded.
     */
    private void configIM() {
        Context context = getContext();
        V5SessionBean.getInstance().setContext(context);
    }

    /**
     * AIDL interfaces to the service process, all assigned together in WebServiceBinder.onEvent;
     * they stay null until that runs.
     */
    public IModule iModule;
    public IApplication iApplication;
    public IServiceNo iServiceNo;
    public IAttachment iAttachment;
    public IMap iMap;
    public IMop iMop;
    public IPlugin iPlugin;

    public boolean isPrivacyShow = false;

    /**
     * Returns false, so initCordova never calls showLoading.
     */
    private boolean isNeedNativeLoading(){
        return false;
    }

    /**
     * The orientation and the restore check run before super.onCreate, and the finally block
     * always passes the join point to ConnectAspect and closes the instrumentation, even when
     * setup throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        try {
            {
                // Only API 26 gets an unspecified orientation; every other level is locked to
                // portrait.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {//8.0
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                Bundle bundle = savedInstanceState;
                // A non-null bundle means the system recreated the activity, and that is reported
                // through RangersAppLogUtil.
                if (bundle != null) {
                    RangersAppLogUtil.webViewTerminate();
                }

                super.onCreate(savedInstanceState);// 确保此行代码位于bundle !=null 下面！！！
                MLog.i("CcsModuleWebActivity onCreate");
                setContentView(com.branoro.connect.R.layout.activity_css_module_web);
                ButterKnife.bind(this);
                configIM();
                // Extras are read after setContentView, so the toolbar that removeMenu and the
                // disableToolbarElevation branch touch already exists.
                getIntentExtras();
                // The navigation button goes back through the page history first, while the
                // layout's close button, if present, finishes outright.
                getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view);
                        goBack();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                View findViewById = getToolbar().findViewById(com.exmidea.R.id.actionbar_close);
                if (findViewById != null) {
                    findViewById.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSActionInstrumentation.onClickEventEnter(view);
                            finish();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
                // The action bar starts hidden; loadUrlWeb, getServiceInfo or a received page
                // title show it later.
                hideTitle();

                // 主线程空闲时初始化 Cordova
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        if (!cordovaInitFlag) {
                            initCordova();
                        }
                        return false;
                    }
                });
                // The flag is cleared before posting, so the upgrade check is queued once per
                // create and runs 2000 ms later.
                if (checkAppUpdate) {
                    checkAppUpdate = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MLog.i("checkForUpgrade");
                            MainHelper.Companion.getInstance(CcsModuleWebActivity.this).checkUpdate(CcsModuleWebActivity.this, null, true);
                        }
                    }, 2000);
                }
                // Queues a patch download every time the activity is created.
                testTinkerPatch();
            }
        } finally {
            ConnectAspect.getInstance().initScannerOnCreate(joinPoint);
            NBSAppInstrumentation.activityCreateEndIns();
        }

    }

    private void testTinkerPatch() {
        PatchDownloadWorker.enqueueDownload(this);
    }


    /**
     * Copies known extras into fields, and an absent key leaves the field default. Example: extras
     * from=WEB plus a non-empty identifier end with from=MAIN, because the identifier check runs
     * after the from check.
     */
    private void getIntentExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            if (extras.containsKey("from")) {
                from = (From) extras.getSerializable("from");

                // A null value for from falls back to MAIN.
                if (from == null) {
                    from = From.MAIN;
                }
            }

            if (extras.containsKey("identifier")) {
                identifier = extras.getString("identifier");
                if (!TextUtils.isEmpty(identifier)) {
                    from = From.MAIN;
                }
            }

            if (extras.containsKey("url")) {
                url = extras.getString("url");
            }

            if (extras.containsKey("title")) {
                title = extras.getString("title");
            }

            if (extras.containsKey("h5File")) {
                h5File = extras.getString("h5File");
            }
            if (extras.containsKey("content")) {
                content = extras.getString("content");
            }

            if (extras.containsKey("imageUrl")) {
                imageUrl = extras.getString("imageUrl");
            }

            if (extras.containsKey("shareRange")) {
                // Passing EXTRA_SHARE_OPT_HIDE hides the share menu at once, and any shareRange
                // extra also stops handlerJsResult from taking the page's value later.
                shareRange = extras.getInt("shareRange");
                if (shareRange == EXTRA_SHARE_OPT_HIDE) {
                    removeMenu();
                }
            }

            if (extras.containsKey("sid")) {
                serviceNoId = ((Integer) extras.getSerializable("sid"));
            }

            if (extras.containsKey("sharePageTitle")) {
                sharePageTitle = extras.getString("sharePageTitle");
            }

            if (extras.containsKey("h5WalletInfo")) {
                h5WalletInfo = extras.getParcelable("h5WalletInfo");
            }

            if (extras.containsKey("userAgent")) {
                userAgentType = (UserAgentType) extras.getSerializable("userAgent");
            }

            if (extras.containsKey("updateCheck")) {
                updateCheck = extras.getBoolean("updateCheck");
            }

            if (extras.containsKey("mideaPay")){
                mideaPay = extras.getBoolean("mideaPay");
            }

            if (extras.containsKey("showWaitView")){
                showWaitView = extras.getBoolean("showWaitView");
            }

            if (extras.containsKey("checkAppUpdate")){
                checkAppUpdate = extras.getBoolean("checkAppUpdate");
            }

            MLog.i("checkAppUpdate="+checkAppUpdate);

            // Only the presence of the key matters; the extra's value is never read.
            if (extras.containsKey("disableToolbarElevation")) {
                disableToolbarElevation();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Toolbar toolbar = getToolbar();
                    if (toolbar != null) {
                        toolbar.setElevation(0.0F);
                    }
                }
            }
        }
    }

    /**
     * 在工具栏上添加关闭按钮
     *
     * @param toolbar
     */
    @Override
    public void initActionbar(@NonNull Toolbar toolbar) {
        // After the base setup, a 40 dp close button tinted with the theme's actionbarIconColor is
        // added at the start of the toolbar; it finishes the activity without walking back through
        // the history.
        super.initActionbar(toolbar);
        AppCompatImageButton closeButton = new AppCompatImageButton(getContext(), null, com.exmidea.R.attr.toolbarNavigationButtonStyle);
        closeButton.setImageResource(com.branoro.connect.R.drawable.ic_chat_org_close);
        @ColorInt int iconColor = ResUtils.getAttrColor(getContext(), com.exmidea.R.attr.actionbarIconColor);
        closeButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(SizeUtils.dp2px(getContext(), 40), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        toolbar.addView(closeButton, lp);
    }

    /**
     * Builds the WebView through the Cordova base init, applies settings, starts the AIDL binding
     * and wires the retry controls. Its two callers guard it with cordovaInitFlag so it runs once.
     */
    private void initCordova() {
        if (from != From.MAIN && WebHelper.isWebUrl(url)) {
            if (isNeedNativeLoading()){
                showLoading();
            }
        }
        progress_bar.setVisibility(View.VISIBLE);


        // super.init creates appView, whose view is cast to McWebView; both clients are replaced
        // before anything loads, so navigation, errors and titles go through the inner classes
        // below.
        super.init();
        webView = (McWebView) appView.getView();
        // Stays invisible until a load path calls closeLoading or makes it visible itself.
        webView.setVisibility(View.INVISIBLE);
        webView.setWebViewClient(new CcsWebViewClient(webView.getParentEngine()));
        webView.setWebChromeClient(new CcsWebChromeClient(webView.getParentEngine()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        container.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        WebSettings webSettings = webView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
        }

        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        }

        // A fixed 100 percent text zoom keeps the page layout independent of the system font-size
        // setting.
        webSettings.setTextZoom(100);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // 去掉缩放按钮
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }

        webSettings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());

        // The userAgentType template is filled with the app version name and then the language,
        // and appended after '/corpConnect ' to the WebView's default user agent.
        String format = String.format(userAgentType.getAgent(), SystemUtil.getVersionName(getContext()), LocaleHelper.getLanguage(getContext()));
        String ua = webSettings.getUserAgentString() + String.format("/corpConnect %s", format);
        MLog.i("ModuleWebActivity#UserAgent : %s", ua);
        webSettings.setUserAgentString(ua);
        CookieManager.getInstance().setAcceptCookie(true);
        // Below API 19 images are not loaded automatically; onPageFinished switches this back on
        // after the first page.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        // Created only for its side effects: it registers on EventBus and either handles an
        // existing connection at once or starts binding, and loading continues in
        // doAfterWebServiceBinding.
        new WebServiceBinder();

        // 可调试包开启 WebView 远程调试
        if ((webView.getContext().getApplicationContext().getApplicationInfo().flags &
                ApplicationInfo.FLAG_DEBUGGABLE) != 0
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is turned on only when the application flags include
            // FLAG_DEBUGGABLE and the device runs API 19 or later.
            enableRemoteDebugging();
        }

        // Long presses on page images open the save and QR action sheet handled by
        // ImageLongClickListener.
        webView.setOnLongClickListener(new ImageLongClickListener());


        Glide.with(loading_img.getContext()).load(Integer.valueOf(com.branoro.connect.R.drawable.mc_out_ccs_loading)).into(loading_img);

        // Tapping the loading text's parent runs the whole load decision again; throttleFirst
        // drops further taps for one second after each accepted tap, and bindToLifecycle ends the
        // stream with the activity.
        Disposable disposable = ViewClicks.clicks((View) loading_tv.getParent())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        MLog.i("点击重新加载H5模块");
                        handleLoadModuleOrURL();
                    }
                });

        loading_tv.setText("努力加载中...");

        // The retry button hides itself first, so a second failure has to show it again through
        // reLoadWebView or the module failure event.
        Disposable btnClick = ViewClicks.clicks(re_loading_btn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        MLog.i("点击重新加载按钮");
                        re_loading_btn.setVisibility(View.GONE);
                        try {
                            // The module is fetched again when it is updatable and ModuleHelper
                            // says an update is due, when its package is missing, or after a
                            // file-not-found error; otherwise only the page reloads. Example:
                            // after ERR_FILE_NOT_FOUND with the package present, isReloadWebFile
                            // is true, so update runs and the flag returns to false.
                            if ((moduleInfo.isUpdatable() && ModuleHelper.isUpdateRequired(moduleInfo)) || !iModule.isExits(moduleInfo) || isReloadWebFile) {
                                MLog.i("重新加载模块");
                                isReloadWebFile = false;
                                iModule.update(moduleInfo);
                            } else {
                                MLog.i("网页重载");
                                webView.reload();
                            }
                        } catch (Exception e) {
                            MLog.e(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Turns on WebView contents debugging for the whole process; failures are only printed.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableRemoteDebugging() {
        try {
            WebView.setWebContentsDebuggingEnabled(TextUtils.equals("true", "true"));
            WebView.setWebContentsDebuggingEnabled(TextUtils.equals("true", "true"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Continues start-up once the AIDL interfaces are set, in this order: scanner init, load
     * decision, download receiver, service-number lookup. The lookup Observable has no
     * subscribeOn, so getServiceInfo runs on the calling thread inside subscribe, and its errors
     * are logged by doOnError.
     */
    public synchronized void doAfterWebServiceBinding() {
        try {
            iPlugin.initScan(identifier);
        } catch (RemoteException e) {
            MLog.i(e.getMessage());
        }
        MLog.i("远程服务绑定");
        handleLoadModuleOrURL();
        registerAttachmentReceiver();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                getServiceInfo();
                return true;
            }
        }).doOnError(MLog::e).subscribe();
    }

    /**
     * 返回按钮执行的事件
     */
    @Override
    public void goBack() {
        // Posted to the UI thread because WebView history may only be touched there; when
        // backHistory finds no earlier page, the activity exits.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!appView.backHistory()) {
                    exit();
                }
            }
        });


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * 显示浮动按钮
     */
    @Override
    public void showFloat() {
        // Posted to the UI thread so plugin callbacks arriving on other threads can call it;
        // hideFloat, showTitle and hideTitle follow the same pattern.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                goback_iv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 隐藏浮动按钮
     */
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
    public void showTitle() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSupportActionBar().show();
            }
        });
    }

    @Override
    public void hideTitle() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSupportActionBar().hide();
            }
        });
    }

    /**
     * 退出登录并跳转到登录页
     */
    @Override
    public void logout() {
        // The login screen starts before the remote logout; a RemoteException skips only the
        // logout call, and the activity finishes either way.
        runOnUiThread(() -> {
            try {
                LoginActivity.intent(CcsModuleWebActivity.this).start();
                iApplication.logout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            CcsModuleWebActivity.this.finish();
        });
    }

    @Override
    public void showMenu() {
        MLog.d(MideaCordovaActivity.TAG, "showMenu");
    }

    public boolean adapterScreenSize() {
        return false;
    }

    @Override
    public void umengEvent(HashMap<String, String> kv, int type) {
    }

    /**
     * Counts the open, then picks by module type on the UI thread: 0 loads the local package, 1
     * loads the module's foreign URL, and any other type is handed to another app. Example: a
     * foreign URL with only $LoginName$ skips signing and goes straight to loadUrlWeb, and
     * fillInUrl does not replace that placeholder.
     */
    private void loadModuleWeb(final ModuleInfo info) {
        //统计模块打开次数
        monitor(info);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ModuleInfo module = info;
                setToolbarTitle(module.getName());
                if (module.getModType() == 0) {
                    loadModuleWebInit(module.getIdentifier());
                } else if (module.getModType() == 1) {
                    url = info.getForeignUrl();
                    // Signing needs both placeholders; with either one missing, the URL goes
                    // through loadUrlWeb unsigned.
                    if (url.contains("$Timestamp$") && url.contains("$LoginName$")) {
                        // isSigning blocks a second signing request while one is in flight, and in
                        // that case this call loads nothing.
                        if (!isSigning) {
                            try {
                                replaceUrl();
                            } catch (RemoteException e) {
                                MLog.e(e);
                            }
                        }
                    } else {
                        loadUrlWeb();
                        webView.setVisibility(View.VISIBLE);
                    }
                } else {
                    ModuleUIHelper.callForeignApp(CcsModuleWebActivity.this, info);
                }
            }
        });
    }

    /**
     * 替换链接中的时间戳和登录名，并向服务端获取签名后加载
     */
    private void replaceUrl() throws RemoteException {
        // Expects '?' and then '&SecKey=' in the URL: after placeholder substitution, the text
        // between them is sent to getSecKey and the reply replaces $SecKey$. Example:
        // p?a=1&b=$LoginName$&SecKey=$SecKey$ with uid 7 sends 'a=1&b=boe_7'. On failure the
        // unsigned URL is loaded anyway and isSigning is cleared.
        isSigning = true;
        String url = this.url;
        if (url.contains("$Timestamp$")) {
            // The timestamp uses the device clock and default time zone in yyyyMMddHHmmss form,
            // which is 14 digits.
            url = url.replace("$Timestamp$", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        }
        if (url.contains("$LoginName$")) {
            url = url.replace("$LoginName$", "boe_" + iApplication.getLastUid());
        }
        String query = url.substring(url.indexOf("?") + 1, url.indexOf("&SecKey="));
        final String signedUrl = url;
        // The request runs on an io thread and the result comes back on the main thread, so the
        // callbacks may touch the WebView; bindToLifecycle drops them once the activity ends.
        MamSdk.restClient().getSecKey(query)
                .subscribeOn(Schedulers.io())
                .compose(new BindingTransformer<>())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result>() {
                    @Override
                    public void onFailed(Throwable e) {
                        loadUrlWeb();
                        webView.setVisibility(View.VISIBLE);
                        MLog.e(e);
                        isSigning = false;
                    }

                    @Override
                    public void onSuccess(Result result) {
                        if (signedUrl.contains("$SecKey$")) {
                            CcsModuleWebActivity.this.url = signedUrl.replace("$SecKey$", String.valueOf(result.getData()));
                            loadUrlWeb();
                            webView.setVisibility(View.VISIBLE);
                            isSigning = false;
                        }
                    }
                });
    }

    /**
     * Increments the module's open counter and reports an h5 'login' action with a first-open
     * flag. No scheduler is set, so both remote calls run on the calling thread. Example: a count
     * of 1 gives true and 4 gives false; a failed count returns 0 and is reported as a first open.
     */
    private void monitor(ModuleInfo module) {
        Observable.fromCallable(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                try {
                    return iModule.increaseCount(module);
                } catch (Exception e) {
                    return 0;
                }

            }
        }).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer count) throws Exception {
                try {
                    iMop.h5Action("login", module.getIdentifier(), module.getName(), module.getVersion(), count <= 1);
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        });
    }

    /**
     * Loads the local package by passing the string that getSDFile2 returns for the identifier and
     * h5File straight to loadUrl. A missing package shows the missing-package text through
     * reLoadWebView, which only has an effect while the overlay is up and showWaitView is set.
     */
    private void loadModuleWebInit(String id) {
        try {
            if (iModule.isExits(moduleInfo)) {
                try {
                    MLog.i("CcsModuleWebActivity loadUrl 开始加载");
                    String content = WebAidlManger.getInterface().getIModule().getSDFile2(id, h5File);
                    loadUrl(content);

                } catch (Exception e) {
                    MLog.e("CcsModuleWebActivity 加载错误" + e.getMessage());
                }
            } else {
                MLog.e("CcsModuleWebActivity 本地包不存在");
                reLoadWebView("本地包不存在");
            }
        } catch (Exception e) {
            MLog.e("CcsModuleWebActivity 加载错误" + e.getMessage());
        }

    }

    /** A local page (no host) or the company's own host may be given the user's token. */
    private static boolean isFillInAllowed(String url) {
        // Only the host part counts, compared without regard to case. An empty or absent host, as
        // in a file: URL, passes, and so do the configured domain and its subdomains. Because the
        // suffix check includes the leading dot, a host that ends in the same letters without a
        // dot before them fails.
        String host = Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) || host.equalsIgnoreCase("corp.example") || host.toLowerCase().endsWith(".corp.example");
    }

    /**
     * Rewrites a URL before loading: query parameters first, then placeholder tokens, then the
     * flavor hook. URLs containing the configured domain text or 'articleDetail' copy their sid
     * into serviceNoId and, when mideaPay is off and isFillInAllowed passes, set token and
     * username without encoding. Other URLs only overwrite username or token parameters. A null
     * URL skips all of this and reaches the hook as null.
     */
    private String fillInUrl(String url) throws RemoteException {
        if (url != null) {
            if (url.contains("corp.example")||url.contains("articleDetail")) {
                try {
                    URLParser parser = new URLParser(url);
                    // A non-numeric sid throws into the catch below, which also discards every
                    // parameter change made to this URL, since the field is reassigned only at the
                    // end of the try.
                    if (!TextUtils.isEmpty(parser.getParam("sid"))){
                        serviceNoId = Integer.parseInt(parser.getParam("sid"));
                    }
                    if (!mideaPay && isFillInAllowed(url)) {
                        parser.updateParamsWithOutEncode("token", iApplication.getAccessToken());
                        parser.updateParamsWithOutEncode("username", iApplication.getLastUid());
                    }
                    url = parser.toStringWithOutEncode();
                } catch (Exception e ) {
                    MLog.e(e);
                    e.printStackTrace();
                }
            } else {
                // The contains checks look at the whole URL text, not parameter names, so the word
                // anywhere in the URL triggers the rewrite.
                if (url.contains("username")) {
                    try {
                        URLParser parser = new URLParser(url);
                        String username = iApplication.getLastUid();
                        parser.updateParams("username", username);
                        url = parser.toStringWithOutEncode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (url.contains("token") && !mideaPay) {
                    try {
                        URLParser parser = new URLParser(url);
                        parser.updateParams("token", iApplication.getAccessToken());
                        url = parser.toStringWithOutEncode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Placeholders are replaced literally at every occurrence: $username with the last
            // uid, $mam_token with the access token (the reverse of removeToken), $base_appkey
            // with the app key, ${locale} with the device locale, and $language with the remote
            // language in lower case, or 'zh' when it is empty.
            if (url.contains("$username")) {
                url = url.replace("$username", iApplication.getLastUid());
            }

            if (url.contains("$mam_token")) {
                url = url.replace("$mam_token", iApplication.getAccessToken());
            }

            if (url.contains("$base_appkey")) {
                url = url.replace("$base_appkey", iApplication.getAppkey());
            }

            if (url.contains("${locale}")) {
                url = url.replace("${locale}", LocaleHelper.getLocale(getContext()).toString());
            }

            if (url.contains("$language")) {
                try {
                    String lan = iApplication.getLanguage();
                    if (TextUtils.isEmpty(lan)) {
                        lan = "zh";
                    }
                    url = url.replace("$language", lan.toLowerCase());
                } catch (Exception e) {
                    MLog.e(e);
                }

            }
        }
        // The flavor hook runs last, so nothing it adds is touched by the substitutions above.
        return addFlavorTokenForWeb(url);
    }

    /**
     * Carries the McAspect annotation; as written, it returns its argument unchanged.
     */
    @McAspect
    private String addFlavorTokenForWeb(String url) {

        return url;
    }

    /**
     * Carries the McAspect annotation and has an empty body; shouldInterceptRequest calls it for
     * every request URL.
     */
    @McAspect
    private void addFlavorCookieForWebRequest(WebView view, String url) {
    }

    /**
     * Builds the share arguments from the fields handlerJsResult has just filled. The url key is
     * first set from the field, then overwritten with the WebView's current URL with the token
     * replaced; if that second read throws, the field value stays. A null serviceNoId is sent as
     * the text 'null'.
     */
    private void share() {
        String url = this.url;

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
            bundle.putString("url", removeToken(webView.getUrl()));
        } catch (Exception e) {

        }
        MCShareFragment.Companion.newInstance(bundle).listener(new MCShareFragment.OnShareListener() {
            @Override
            public void onSuccess() {

                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(com.branoro.connect.R.layout.mc_share_result, null);
                Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        }).show(getSupportFragmentManager());
    }

    /**
     * Replaces every occurrence of the current access token with the $mam_token placeholder, which
     * fillInUrl turns back into a token when the shared link is opened; an empty token or a remote
     * failure returns the URL unchanged.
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

    /**
     * Parses the jsStr result and merges it into the share fields. finallyRunnable runs from the
     * finally block, so it runs even after the loading early return or a JSON error; an empty
     * value runs nothing at all.
     */
    public void handlerJsResult(String value, Runnable finallyRunnable) {
        try {
            if (!TextUtils.isEmpty(value)) {
                try {
                    // evaluateJavascript returns the JSON as a quoted JS string, so escaped quotes
                    // are unescaped and the outer quotes dropped. Example: the returned text
                    // "{\"a\":1}" becomes {"a":1}.
                    String substring = value.replace("\\\"", "\"").substring(1, value.replace("\\\"", "\"").length() - 1);
                    JSONObject jsonObject = new JSONObject(substring);
                    // A page that declares loading=1 only gets a toast and leaves every share
                    // field as it was.
                    if (jsonObject.optInt("loading") == 1) {
                        ToastUtils.showShort(this, com.branoro.news.R.string.loading);
                        return;
                    }
                    wxUrl = jsonObject.optString("wxUrl");
                    if (!TextUtils.isEmpty(jsonObject.optString("title"))) {
                        title = jsonObject.optString("title");
                    }
                    if (!TextUtils.isEmpty(jsonObject.optString("description"))) {
                        content = jsonObject.optString("description");
                    }
                    if (!TextUtils.isEmpty(jsonObject.optString("shortcutIcon"))) {
                        String imageEnd = jsonObject.optString("shortcutIcon");
                        // Only icons whose path ends in png or jpg replace imageUrl.
                        if (imageEnd.endsWith("png") || imageEnd.endsWith("jpg")) {//要求结尾必须png/jpg图片
                            imageUrl = jsonObject.optString("shortcutIcon");
                        }
                    }
                    // The page's shareRange is taken only when the current value is not 0, -1 or
                    // hidden and the intent carried no shareRange. optInt turns the meta string
                    // into a number, so the default '2' gives 2, while a non-numeric value gives
                    // 0, and later taps then keep 0.
                    if (shareRange != 0
                            && shareRange != -1
                            && shareRange != EXTRA_SHARE_OPT_HIDE
                            && (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("shareRange"))) {//传入了分享配置时不使用页面的配置
                        shareRange = jsonObject.optInt("shareRange");
                    }

                    // With a service number set, blanks are filled from serviceInfo, which
                    // getServiceInfo may still be fetching, and the share text falls back to the
                    // last received page title.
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
                    if (TextUtils.isEmpty(title)) {
                        title = webView.getTitle();
                    }

                    // Unless a service number is set and the URL is empty or contains 'corp',
                    // title ends as the page's title value, even when that value is empty; the
                    // fallbacks above only survive in the service-number case.
                    if (serviceNoId != null && (TextUtils.isEmpty(url) || url.contains("corp"))) {
                        // 保留当前标题
                    } else {
                        title = jsonObject.optString("title");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    finallyRunnable.run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 移除分享按钮
     */
    public void removeMenu() {
        // supportInvalidateOptionsMenu makes onCreateOptionsMenu run again, and that skips
        // inflating the menu for the hidden value.
        shareRange = EXTRA_SHARE_OPT_HIDE;
        supportInvalidateOptionsMenu();
    }


    /**
     * 设置页面的标题样式
     *
     * @param noTitle 是否隐藏标题栏
     */
    @Override
    public void setFrom(boolean noTitle) {
        // Only switches between WEB and WEB_NO_TITLE; MAIN and WEB_WALLET pages keep their mode.
        if (from == From.WEB || from == From.WEB_NO_TITLE) {
            if (noTitle) {
                from = From.WEB_NO_TITLE;
            } else {
                from = From.WEB;
            }
        }
    }

    @Override
    public void h5LoginCallBack(String responseCol) {

    }

    /**
     * 设置状态栏颜色
     *
     * @param color
     */
    @Override
    public void setStatusBarColor(int color) {
        StatusBarHelper.setColor(this, color);
    }

    /**
     * A change to this activity's own module reloads the local package; the null checks let events
     * that arrive before the module lookup finishes pass harmlessly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        if (moduleInfo != null && event.getModule() != null && moduleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
            loading_tv.setVisibility(View.VISIBLE);
            loading_img.setVisibility(View.GONE);
            loadModuleWebInit(moduleInfo.getIdentifier());
        }
    }

    /**
     * 模块下载安装进度
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        // States are compared as raw numbers: 3 opens the module and closes the overlay unless
        // showWaitView is set, 2 shows the installing text, 6 only shows the text view, and other
        // values show a percentage when progress is not negative. The two branches differ only for
        // state 1, which keeps the current text under fH5QuickEnter and is otherwise shown as
        // progress. Example: state 4 with progress 35 shows the loaded text with 35%.
        MLog.i("CcsModuleWebActivity RefreshModuleProgressEvent:" + event.getState());
        if (moduleInfo != null && moduleInfo.getIdentifier().equals(event.getModuleId())) {
            if (BuildConfigHelper.fH5QuickEnter()) {
                if (event.getState() == 3) {
                    if (!showWaitView){
                        closeLoading();
                    }
                    loading_tv.setText(("安装成功..."));
                    loadModuleWeb(moduleInfo);
                } else if (event.getState() == 2) {
                    loading_tv.setVisibility(View.VISIBLE);
                    loading_tv.setText(("安装中..."));
                } else if (event.getState() == 6) {
                    loading_tv.setVisibility(View.VISIBLE);
                } else if (event.getState() == 1) {
                    loading_tv.setVisibility(View.VISIBLE);
                } else {
                    loading_tv.setVisibility(View.VISIBLE);
                    re_loading_btn.setVisibility(View.GONE);
                    if (event.getProgress() >= 0) {
                        loading_tv.setText(("已加载") + event.getProgress() + "%");
                    } else {
                        loading_tv.setText(("加载中..."));
                    }
                }
            } else {
                if (event.getState() == 3) {
                    if (!showWaitView){
                        closeLoading();
                    }
                    loading_tv.setText(("安装成功..."));
                    loadModuleWeb(moduleInfo);
                } else if (event.getState() == 2) {
                    loading_tv.setVisibility(View.VISIBLE);
                    loading_tv.setText(("安装中..."));
                } else if (event.getState() == 6) {
                    loading_tv.setVisibility(View.VISIBLE);
                } else {
                    loading_tv.setVisibility(View.VISIBLE);
                    re_loading_btn.setVisibility(View.GONE);
                    if (event.getProgress() >= 0) {
                        loading_tv.setText(("已加载") + event.getProgress() + "%");
                    } else {
                        loading_tv.setText(("加载中..."));
                    }
                }
            }
        }
    }

    /**
     * 模块加载失败
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        // Shows the retry button and reports the failure through EventTracker with time, message,
        // module id, platform and a fixed app version string; tracking errors are ignored.
        if (moduleInfo != null && moduleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
            re_loading_btn.setVisibility(View.VISIBLE);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("trace_time", System.currentTimeMillis());
                jsonObject.put("errorMsg", (event.getThrowable() != null ?
                        ("RefreshModuleFailEvent:" + event.getThrowable().getMessage()) : ""));
                jsonObject.put("module", event.getModule().getIdentifier());
                jsonObject.put("platform", "android");
                jsonObject.put("appVersion", "5.4.0.250410001");
                EventTracker.trackEvent("refresh_module_failed", jsonObject);
            } catch (Exception e) {

            }
        }
    }

    //------------------------js处理-----------------------------------

    /**
     * 加载失败时显示重新加载按钮
     *
     * @param error
     */
    private void reLoadWebView(String error) {
        // Only has an effect while the overlay is still up and showWaitView is set; once
        // closeLoading has run, load errors leave the screen as it is.
        if (isLoading && showWaitView){
            re_loading_btn.setVisibility(View.VISIBLE);
            loading_tv.setText(error);
        }
    }


    /**
     * webView打开模块
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenWebviewEvent event) {
        // Receiving OpenWebviewEvent only removes the loading overlay.
        closeLoading();
    }

    /**
     * 回退到后台运行
     */
    @Override
    public void moveToHome() {
        // moveTaskToBack with false only moves the task when this activity is its root.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                moveTaskToBack(false);
            }
        });
    }

    /**
     * 定位事件监听
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatingMapLocationEvent event) {
        // Pushes the location JSON into the page through mideaUpdateLocation; when the payload has
        // a non-zero errorCode it is also logged through RangersAppLogUtil, and a payload that is
        // not valid JSON is only logged.
        if (event == null || appView == null) {
            if (event == null) {
                MLog.e("event is null");
            }
            if (appView == null) {
                MLog.e("appView is null");
            }
            return;
        }
        appView.sendJavascript("javascript:mideaUpdateLocation(" + event.getJsonObject()
                + ")");
        if (event.getJsonObject() != null && event.getJsonObject().contains("errorCode")) {
            try {
                JSONObject location = new JSONObject(event.getJsonObject());
                if (location.getInt("errorCode") != 0) {
                    RangersAppLogUtil.locationInfo(location);
                }
            } catch (Exception e) {
                MLog.e(e.getMessage());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshWebEvent event) {
        try {
            // Before initCordova the WebView is null; the resulting exception is caught and
            // printed.
            webView.reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlKickedEvent event) {
        // A kicked-session event closes this screen.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlAppBackGroundEvent event) {
        MLog.i(MideaCordovaActivity.TAG, "AidlAppBackGroundEvent");
        // Runs the background script that ModuleHelper builds from the event, as a javascript:
        // URL.
        webView.loadUrl(ModuleHelper.getBackgroundScript(event));
    }


    /**
     * @param updateEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateAppEvent updateEvent) {
        // An app-update event starts the same upgrade check that onCreate can schedule.
        MainHelper.Companion.getInstance(this).checkUpdate(this, null, true);
    }


    @Override
    public void onDestroy() {
        // Releases the scanner through the aspect first, asks the module service to refresh this
        // module, unregisters receivers, stops shake detection and location updates, then detaches
        // and destroys the Cordova view. Each group has its own try, so one failure does not skip
        // the rest, and super.onDestroy runs in the finally block.
        JoinPoint joinPoint = Factory.makeJP(ON_DESTROY_JOIN_POINT, this, this);
        ConnectAspect.getInstance().releaseScannerOnDestroy(joinPoint);
        MLog.v(MideaCordovaActivity.TAG, "onDestroy");
        if (iModule != null) {
            try {
                iModule.refreshModule(moduleInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        try {
            if (attachmentReceiver != null) {
                unregisterReceiver(attachmentReceiver);
            }
            if (pdaScanReceiver != null) {
                unregisterReceiver(pdaScanReceiver);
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
            // The WebView leaves the container before handleDestroy, and appView is cleared so
            // later event handlers see null.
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
     * Maps the URL's file extension to a MIME type with MimeTypeMap and matches it against package
     * and archive types. Example: a path ending in .apk gives
     * application/vnd.android.package-archive, so the result is true; a URL with no extension
     * gives a null type and false.
     */
    public static boolean isDownloadType(String url) {
        String[] type = new String[]{"application/vnd.android.package-archive", "application/vnd.android", "application/zip"};
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        for (int i = 0; i < type.length; i++) {
            if (TextUtils.equals(type[i], mimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Navigation and error hooks installed by initCordova; they read and write the activity's
     * loading state directly.
     */
    public class CcsWebViewClient extends McWebViewClient {

        /**
         * Reset when a page starts and set by main-frame or matching legacy network errors.
         */
        public boolean errorOccurred = false;

        public CcsWebViewClient(McWebViewEngine engine) {
            super(engine);
        }

        @Override
        public void onReceivedHttpError(
                WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Any HTTP error response, including one for a subresource, goes to reLoadWebView.
            super.onReceivedHttpError(view, request, errorResponse);
            MLog.i("CcsModuleWebActivity onReceivedHttpError 加载失败：" + "code = " + errorResponse.getStatusCode());
            reLoadWebView("加载失败");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every TLS certificate error cancels the request, so such pages never load.
            handler.cancel();
        }

        /**
         * Order matters: filterURL prefixes go to an external app first, then overrideUrlLoading's
         * native actions, and only then the engine's default with the credential-filled URL. A
         * RemoteException from fillInUrl blocks the navigation by returning true.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MLog.i("overrideUrlLoading:" + url);
            for (String schemeString : filterURL) {
                if (url.startsWith(schemeString)) {
                    launchThirdApp(url);
                    return true;
                }
            }

            try {
                return overrideUrlLoading(url) ? true : super.shouldOverrideUrlLoading(view, fillInUrl(url));
            } catch (RemoteException e) {
                MLog.e(e.getMessage());
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A navigation to the pay return page hands the URL back to the caller as retrun_url
            // with RESULT_OK and finishes; the base onPageStarted still runs afterwards.
            if (url.startsWith("http://jr.corp.example/corppayreturnurlh5")) {
                //拦截返回到app内部
                Intent in = new Intent();
                in.putExtra("retrun_url", url);
                setResult(Activity.RESULT_OK, in);
                finish();

            }


            super.onPageStarted(view, url, favicon);
            RxBus.Companion.getDefault().post(new ModuleWebLoadEvent(ModuleWebLoadEvent.ACTION.PAGE_START));
            errorOccurred = false;
        }


        /**
         * Re-enables automatic image loading if it was off, gives the page the app key and service
         * id through sendAppkeyAndSid when the id is positive, broadcasts PAGE_FINISH, and
         * attaches the startup dialog after the first finished page. The parameter hides the field
         * of the same name, which is why the field is reached through the qualified name.
         */
        @Override
        public void onPageFinished(WebView webView, String pageUrl) {

            hideTipsDialog();
            super.onPageFinished(webView, pageUrl);
            try {
                if (CcsModuleWebActivity.this.webView.getSettings() != null) {
                    if (!CcsModuleWebActivity.this.webView.getSettings().getLoadsImagesAutomatically()) {
                        CcsModuleWebActivity.this.webView.getSettings().setLoadsImagesAutomatically(true);
                    }
                }

                if (serviceNoId != null && serviceNoId > 0) {
                    MLog.i("has call sendAppkeyAndSid");
                    String appKey = ConnectApplication.getInstance().getBaseAppKey();
                    String js = "sendAppkeyAndSid('" + appKey + "','" + String.valueOf(serviceNoId) + "');";
                    JsCallHelper.evaluate(CcsModuleWebActivity.this.webView, js, value ->
                            MLog.i("sendAppkeyAndSid onReceiveValue" + value));
                }
            } catch (Exception e) {
                MLog.i("CcsModuleWebActivity onPageFinished：" + e.getMessage());
            }

            MLog.i("CcsModuleWebActivity onPageFinished 加载完成");
            RxBus.Companion.getDefault().post(new ModuleWebLoadEvent(ModuleWebLoadEvent.ACTION.PAGE_FINISH));
            // 首个页面加载完成后弹出启动对话框（只弹一次）
            if (StartupFlags.isPending()) {
                // The flag is cleared before attaching, so the dialog appears once even when later
                // pages finish.
                StartupFlags.setPending(false);
                StartupDialogManager.attach(CcsModuleWebActivity.this);
            }
        }

        /**
         * Only main-frame failures set errorOccurred, but every failure, subresource ones too,
         * goes to reLoadWebView.
         */
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request.isForMainFrame()) {
                    errorOccurred = true;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MLog.i("CcsModuleWebActivity onReceivedError 加载失败：" + error.getDescription().toString());
            }
            // A missing local file makes the next retry download the module again; a connection
            // reset gets the unstable-network message, and every other error the generic failure
            // text.
            if (TextUtils.equals("net::ERR_FILE_NOT_FOUND", error.getDescription())) {
                isReloadWebFile = true;
            }

            if (TextUtils.equals("net::ERR_CONNECTION_RESET", error.getDescription())) {
                reLoadWebView("网络不稳定,请稍等");
            } else {
                reLoadWebView("加载失败");
            }


        }

        /**
         * Legacy callback for API levels below 23; on 23 and up it returns at once, leaving the
         * request-based overload above as the only handler.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            boolean isNetworkError = false;
            // The network-class codes all fall through to one assignment, and errorOccurred is set
            // only when the failing URL is the WebView's current URL.
            switch (errorCode) {
                case WebViewClient.ERROR_HOST_LOOKUP:
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_TIMEOUT:
                case WebViewClient.ERROR_BAD_URL:
                case WebViewClient.ERROR_FILE:
                case WebViewClient.ERROR_FILE_NOT_FOUND:
                    isNetworkError = true;
            }

            if (TextUtils.equals(view.getUrl(), failingUrl)) {
                if (isNetworkError) {
                    errorOccurred = true;
                    CcsModuleWebActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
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

        /**
         * WebView calls this off the main thread for each resource; the flavor cookie hook runs
         * before the default interception.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            addFlavorCookieForWebRequest(view, url);
            return super.shouldInterceptRequest(view, url);
        }
    }


    /**
     * Progress and title hooks installed by initCordova.
     */
    public class CcsWebChromeClient extends McWebViewChromeClient {

        public CcsWebChromeClient(McWebViewEngine parentEngine) {
            super(parentEngine);
        }

        /**
         * A value of 100 hides the bar, while any lower value updates it and shows it again if
         * hidden, so each new navigation brings the bar back.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            NBSWebChromeClient.initJSMonitor(view, newProgress);
            super.onProgressChanged(view, newProgress);
            try {
                {
                    if (newProgress >= 100) {
                        progress_bar.setVisibility(View.GONE);
                    } else {// 如果progress不是100, 需要显示加载的progressBar
                        progress_bar.setProgress(newProgress);
                        if (!progress_bar.isShown()) {
                            progress_bar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                MLog.e(e);
            }

        }

        /**
         * Wallet pages keep the base title handling. Other pages store the title for sharing, and
         * show it only for WEB pages with no title from the intent or the service number. mideaPay
         * keeps the action bar hidden in every case.
         */
        @SuppressLint("RestrictedApi")
        @Override
        public void onReceivedTitle(WebView webView, String receivedTitle) {
            switch (from) {
                case WEB_WALLET:
                    super.onReceivedTitle(webView, receivedTitle);
                    break;
                default:
                    titleWeb = receivedTitle;
                    if (!TextUtils.isEmpty(receivedTitle) && TextUtils.isEmpty(title) && from == From.WEB && TextUtils.isEmpty(sharePageTitle)) {
                        setToolbarTitle(receivedTitle);
                        if (!TextUtils.isEmpty(receivedTitle)) {
                            getSupportActionBar().show();
                        }
                        getSupportActionBar().invalidateOptionsMenu();
                    }
                    if (mideaPay) {
                        getSupportActionBar().hide();
                    }
                    break;
            }

        }


    }

    /**
     * 设置H5回调方式
     *
     * @param mH5CallbackFunction H5回调方法名称
     */
    public void setH5CallbackFunction(String mH5CallbackFunction) {
        this.mH5CallbackFunction = mH5CallbackFunction;
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        // Whichever of this call and the idle handler in onCreate runs first initializes Cordova,
        // and the flag keeps the other from repeating it.
        if (!cordovaInitFlag) {
            initCordova();
        }
        if (!TextUtils.isEmpty(identifier)) {
            EventBus.getDefault().post(new WebViewOnResumeEvent(identifier));
        }
        // A pending H5 callback script runs once on return to this screen and is then cleared, so
        // it does not run on later resumes.
        if (!TextUtils.isEmpty(mH5CallbackFunction)) {
            JsCallHelper.evaluate(webView, mH5CallbackFunction, value -> MLog.d("H5CallbackFunction callback"));
            mH5CallbackFunction = null;
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

    /**
     * Reads back what onSaveInstanceState wrote; strings come back empty rather than null, and sid
     * comes back as 0 when none was set.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        identifier = bundle.getString("identifier");
        from = (From) bundle.getSerializable("from");
        url = bundle.getString("url");
        title = bundle.getString("title");
        content = bundle.getString("content");
        imageUrl = bundle.getString("imageUrl");
        shareRange = bundle.getInt("shareRange");
        serviceNoId = bundle.getInt("sid");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Nulls are stored as empty strings and the missing sid as 0, because Bundle.putInt needs
        // a primitive.
        bundle.putString("identifier", identifier == null ? "" : identifier);
        bundle.putSerializable("from", from);
        bundle.putString("url", url == null ? "" : url);
        bundle.putString("title", title == null ? "" : title);
        bundle.putString("content", content == null ? "" : content);
        bundle.putString("imageUrl", imageUrl != null ? imageUrl : "");
        bundle.putInt("shareRange", shareRange);
        bundle.putInt("sid", serviceNoId == null ? 0 : serviceNoId);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        super.onReceivedError(errorCode, description, failingUrl);
    }

    /**
     * Below API 19 the script runs through a javascript: URL and the callback is never called.
     */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, callback);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    /**
     * img 长按点击事件监听器
     */
    @NBSInstrumented
    public class ImageLongClickListener implements View.OnLongClickListener {

        /**
         * The adapter holds this same list, so adding or removing entries here changes what the
         * sheet shows.
         */
        public ArrayList<ActionItem> itemList;
        /**
         * Added only after a QR code has been decoded from the pressed image.
         */
        public final ActionItem qrItem = new ActionItem(com.branoro.connect.R.string.photo_view_action_more_qr);
        public McActionSheet.ListAdapter<ActionItem> adapter;
        // 当前图片的获取链接
        public String imageUrl;
        // 二维码识别结果
        public com.google.zxing.Result qrResult;

        /**
         * Starts with only the save item. A QR tap passes the decoded result to the scan callback,
         * and a save tap first requests storage permission and saves only if it is granted.
         */
        @SuppressLint("MissingPermission")
        public ImageLongClickListener() {
            itemList = new ArrayList<>();
            itemList.add(new ActionItem(com.branoro.connect.R.string.photo_view_action_more_save));
            adapter = new McActionSheet.ListAdapter<>(itemList);
            adapter.setOnItemClickListener((dialog, vh, data) -> {
                switch (data.resId) {
                    case com.branoro.connect.R.string.photo_view_action_more_qr:
                        if (qrResult != null) {
                            new MideaScanCallback(CcsModuleWebActivity.this).onAnalyzeSuccess(null, qrResult);
                        }
                        break;
                    case com.branoro.connect.R.string.photo_view_action_more_save:
                        PermissionRequester permissionRequester = new PermissionRequester(getActivity());
                        permissionRequester
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) throws Exception {
                                        if (granted) {
                                            saveImageToGallery();
                                        }
                                    }
                                }, MLog::e);
                        break;
                }
            });
        }

        /**
         * Only image hits open the sheet. The QR item is removed first so a result from an earlier
         * image never shows, then decoding starts for the new image and adds the item back if it
         * succeeds.
         */
        @Override
        public boolean onLongClick(View v) {
            NBSActionInstrumentation.onLongClickEventEnter(v);
            WebView.HitTestResult result = webView.getHitTestResult();
            if (null == result) {
                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }
            int type = result.getType();
            if (type != WebView.HitTestResult.IMAGE_TYPE) {
                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }
            imageUrl = result.getExtra();

            itemList.remove(qrItem);
            new McActionSheet.Builder()
                    .setAdapter(adapter)
                    .build()
                    .show(getSupportFragmentManager());
            decodeQrFromImage(imageUrl);
            NBSActionInstrumentation.onLongClickEventExit();
            return true;


        }


        /**
         * Downloads the image through Glide on an io thread, then switches to the main thread to
         * save the cached file to the gallery, and shows a success or failure tip.
         */
        @SuppressLint("MissingPermission")
        @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        private void saveImageToGallery() {
            Observable.just(imageUrl)
                    .subscribeOn(Schedulers.io())
                    .map(url -> Glide.with(getContext())
                            .download(Uri.parse(url))
                            .submit()
                            .get())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(cacheFile -> GalleryUtil.saveImageToGallery(getContext(), cacheFile.getAbsolutePath()))
                    .compose(bindToLifecycle())
                    .subscribe(e -> {
                        showTips(2, getString(com.branoro.connect.R.string.p_session_save_to_gallery_success));
                    }, e -> {
                        MLog.e(e);
                        showTips(3, getString(com.branoro.connect.R.string.p_session_save_to_gallery_failed));
                    });

        }

        /**
         * 从URL中解码二维码
         *
         * @param url
         */
        private void decodeQrFromImage(String url) {
            // Loads the image at up to 1000 by 1000 on an io thread and tries ZBar, then ZXing.
            // When both return null, RxJava's map rejects the null value, so the error is only
            // logged and the QR item is not added; a drawable that is not a BitmapDrawable fails
            // the same way.
            Observable.fromCallable(() -> {
                return GlideApp.with(getActivity())
                        .load(url)
                        .submit(1000, 1000)
                        .get();
            })
                    .subscribeOn(Schedulers.io())
                    .compose(CcsModuleWebActivity.this.bindToLifecycle())
                    .map(drawable -> {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        qrResult = QrDecoder.decodeWithZbar(bitmap);
                        if (qrResult == null) {
                            qrResult = QrDecoder.decodeWithZxing(bitmap);
                        }
                        return qrResult;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(unused -> {
                        // The insert position is the count before adding, so the adapter is told
                        // about the new last row.
                        int position = adapter.getItemCount();
                        itemList.add(qrItem);
                        adapter.notifyItemInserted(position);
                    }, MLog::e);
        }


    }

    /*********************************内部静态类***********************************************/

    /**
     * 下载完成的广播接收器
     */
    public static class AttachmentBroadcastReceiver extends BroadcastReceiver {

        /**
         * The receiver is a static class, so it keeps this interface but no reference to the
         * activity.
         */
        public IAttachment mIAttachment;

        public AttachmentBroadcastReceiver(IAttachment iAttachment) {
            mIAttachment = iAttachment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing id extra reads as 0, and only ids the attachment service accepts are
                // queried.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
                if (mIAttachment.isValidDownloadId(id)) {
                    mIAttachment.queryDownloadStatus(id);
                }
            } catch (RemoteException e) {
                MLog.e(e);
            }
        }
    }

    /*********************************内部实体类***********************************************/

    public class ActionItem {
        public int resId;

        public ActionItem(int id) {
            this.resId = id;
        }

        /**
         * Equality by resId lets itemList.remove(qrItem) drop the QR row by value.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof ActionItem && ((ActionItem) obj).resId == resId;
        }

        @Override
        public String toString() {
            // The sheet shows each item's string resource text.
            return getString(resId);
        }
    }

    /**
     * 从扫描器发来的广播
     */
    public BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        // Escapes double quotes and passes the barcode to window.$scanCodeData as a JS string
        // literal. Example: barcode A"1 becomes the call $scanCodeData("A\"1").
        @Override
        public void onReceive(Context context, Intent intent) {
            String barcode = intent.getExtras().getString("barcode");
            MLog.d("receive pda scan result:" + barcode);
            // 将包含在barcode中的所有"符号替换为\"
            barcode = barcode.replace("\"", "\\\"");
            webView.loadUrl("javascript:window.$scanCodeData(\"" + barcode + "\")");
        }
    };

    @NBSInstrumented
    public static class PdaScanBroadcastReceiver extends BroadcastReceiver {

        public WebView mWebView;

        public PdaScanBroadcastReceiver(WebView webView) {
            mWebView = webView;
        }

        /**
         * Same delivery as scanReceiver, but into the WebView given at construction.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String barcode = intent.getExtras().getString("barcode");
            barcode = barcode.replace("\"", "\\\"");
            mWebView.loadUrl("javascript:window.$scanCodeData(\"" + barcode + "\")");
        }
    }

    /**
     * Registered in registerAttachmentReceiver and unregistered in onDestroy when it is not null.
     */
    public BroadcastReceiver attachmentReceiver;

    /**
     * 注册Attachment广播
     */
    private void registerAttachmentReceiver() {
        // Created after binding, so the receiver is given the IAttachment that the binder has
        // already set.
        attachmentReceiver = new AttachmentBroadcastReceiver(iAttachment);
        registerReceiver(attachmentReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Starts the scanner service and listens for its broadcasts with scanReceiver; the filter is
     * kept in the field.
     */
    public void initScanner() {

        Intent startService = new Intent(CcsModuleWebActivity.this, ScannerService.class);
        startService(startService);
        filter = new IntentFilter("com.branoro.scanner.receiver");
        registerReceiver(scanReceiver, filter);
    }

    /***********************************PDA***************************************/
    public BroadcastReceiver pdaScanReceiver;
    //广播接收
    public IntentFilter filter;

    /**
     * Starts the scanner service and registers a PdaScanBroadcastReceiver; onDestroy unregisters
     * it when the field is set.
     */
    private void registerPdaScanReceiver() {
        Intent startService = new Intent(CcsModuleWebActivity.this, ScannerService.class);
        startService(startService);
        pdaScanReceiver = new PdaScanBroadcastReceiver(null);
        registerReceiver(pdaScanReceiver, new IntentFilter("com.branoro.scanner.receiver"));
    }

    /**
     * 用第三方应用打开链接
     *
     * @param url
     */
    private void launchThirdApp(String url) {
        // Opens the scheme URL with ACTION_VIEW; when no app handles it, the startActivity failure
        // is only logged, and the WebView navigation has already been cancelled.
        runOnUiThread(() -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            } catch (Exception e) {
                MLog.e(e);
            }
        });
    }

    /**
     * 处理分享菜单的点击事件
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A share tap first evaluates jsStr in the page; the result fills the share fields, then
        // share() runs unless shareRange is -1. The tap is reported as consumed at once, before
        // the script returns.
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item);
        int itemId = item.getItemId();
        if (itemId == com.branoro.wrap.R.id.action_more) {
            JsCallHelper.evaluate(webView, jsStr, value -> {
                handlerJsResult(value, () -> {
                    if (shareRange != -1) {
                        share();
                    }
                });
                return;
            });
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }

        boolean onOptionsItemSelected = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return onOptionsItemSelected;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The menu is rebuilt from scratch on every invalidation, so hiding works just by skipping
        // the inflate.
        menu.clear();
        if (shareRange != EXTRA_SHARE_OPT_HIDE) {
            menuInflater.inflate(com.branoro.wrap.R.menu.service_detail, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * ----------------------------------------------------------------------------
     * H5中台相关
     * ----------------------------------------------------------------------------
     */
    public class WebServiceBinder {
        /**
         * Guards against handling the connection twice: registering can deliver a sticky connected
         * event at once, and the constructor may also call onEvent directly.
         */
        public boolean initialized = false;

        public WebServiceBinder() {
            EventBus.getDefault().register(this);
            if (WebAidlManger.isConnected()) {
                onEvent(new WebServiceConnectEvent(null));
            } else {
                // nothing else binds the binder pool; its sticky Connected event lands in onEvent
                WebAidlManger.bindService(getApplicationContext());
            }
        }

        /**
         * Fetches every AIDL interface from the binder pool, stops listening, and continues
         * start-up; the interfaces must be assigned before doAfterWebServiceBinding, which uses
         * iPlugin, iAttachment and iServiceNo.
         */
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onEvent(WebServiceConnectEvent event) {
            MLog.i("hasInit=" + initialized);
            if (!initialized) {
                initialized = true;
            } else {
                return;
            }
            iModule = WebAidlManger.getInterface().getIModule();
            iApplication = WebAidlManger.getInterface().getIApplication();
            iServiceNo = WebAidlManger.getInterface().getIServiceNo();
            iAttachment = WebAidlManger.getInterface().getIAttachment();
            iMap = WebAidlManger.getInterface().getIMap();
            iMop = WebAidlManger.getInterface().getIMop();

            iPlugin = WebAidlManger.getInterface().getIPlugin();

            EventBus.getDefault().unregister(this);

            doAfterWebServiceBinding();
        }
    }

    /**
     * 解释中台给的跳转规则,解析出自己的参数
     */
    private boolean overrideUrlLoading(String rawUrl) {
        // Returns true when it handled the URL natively. Most checks use a lowercased copy, but
        // tel:, sms: and the pay return check test the original text, and substrings are cut from
        // the original. Branches are tried in order, so a URL containing both mc_open_file and
        // tel: is downloaded, not dialed. Any exception is logged and the URL goes back to the
        // WebView.
        try {
            if (!TextUtils.isEmpty(rawUrl)) {


                String url = rawUrl.toLowerCase();
                // 实现程序的退出
                if (url.contains("mc_exit")) {
                    exit();
                    return true;
                }
                // 实现文件的下载
                if (url.contains("mc_open_file")) {
                    // The path starts one character after the marker, skipping its separator.
                    // Example: x?mc_open_file=/docs/a.pdf gives /docs/a.pdf.
                    String filePath = rawUrl.substring(rawUrl.indexOf("mc_open_file") + "mc_open_file".length() + 1);
                    iAttachment.downloadFile1(filePath);
                    return true;
                } else if (url.contains("mc_widget_identifier")) {
                    // The plugin extracts the URL's extras as JSON, and its mc_widget_identifier
                    // value opens that module in a new module screen.
                    JSONObject json = new JSONObject(iPlugin.getUrlExtras(rawUrl));
                    String widgetIdentifier = json.optString("mc_widget_identifier");
                    // 打开该H5应用
                    WebHelper.intent(this)
                            .identifier(widgetIdentifier)
                            .from(From.MAIN)
                            .start();
                    return true;
                } else if (url.contains("com/map/mam/apps/download")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(rawUrl));
                    startActivity(intent);
                    return true;
                } else if (rawUrl.contains("tel:")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(rawUrl)));
                    return true;
                } else if (rawUrl.contains("sms:")) {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(rawUrl)));
                    return true;
                } else if (url.startsWith("mcwidgetidentifier:")) {
                    // Example: mcwidgetidentifier:abc opens module abc and tells the page it
                    // succeeded, while nothing after the colon returns false and lets the WebView
                    // handle the URL.
                    String[] split = rawUrl.split(":");
                    String widgetIdentifier = null;
                    if (split.length >= 2) {
                        widgetIdentifier = split[1];
                    }
                    if (TextUtils.isEmpty(widgetIdentifier)) {
                        return false;
                    }

                    WebHelper.intent(this)
                            .identifier(widgetIdentifier)
                            .from(From.MAIN)
                            .start();
                    JsCallHelper.evaluate(webView, "mcWidgetIdentifierSucceed('Succeed')", result -> {
                        MLog.i("mcwidgetidentifier" + result);
                    });
                    return true;

                } else if (!TextUtils.isEmpty(isOfficeFileType(rawUrl))) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(rawUrl), isOfficeFileType(rawUrl));
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showShort(getContext(), com.branoro.wrap.R.string.can_not_open_file);
                    }
                    return true;
                } else if (rawUrl.startsWith("http://jr.corp.example/corppayreturnurlh5")) {
                    Intent intent = new Intent();
                    intent.putExtra("retrun_url", rawUrl);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return true;
                } else if (isDownloadType(rawUrl)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(rawUrl));
                    startActivity(intent);
                    return true;
                } else if (url.toLowerCase().contains("mc_close")) {
                    finish();
                    return true;
                }

            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return false;
    }

    /**
     * 判断是否为office文件类型，如：pdf
     *
     * @param url
     * @return
     */
    public static String isOfficeFileType(String url) {
        // Returns the matching MIME type rather than a boolean, so callers can test it and also
        // use it as the intent type. Example: a path ending in .pdf returns application/pdf, and
        // other types return null.
        String[] type = new String[]{"application/pdf", "application/msword", "application/vnd.ms-powerpoint", "application/vnd.ms-excel"};
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);//文件扩展名.doc
        for (int i = 0; i < type.length; i++) {
            if (TextUtils.equals(type[i], mimeType)) {
                return mimeType;
            }
        }

        return null;
    }

    //获取服务号信息
    public void getServiceInfo() throws RemoteException {
        // Only positive ids are looked up. The callback arrives through the AIDL stub, so the
        // fields are set there while toolbar changes are posted to the UI thread, and the menu is
        // invalidated so the share item reflects the new state.
        if (serviceNoId != null && serviceNoId > 0) {
            iServiceNo.fetchSubscribe(serviceNoId, new IGetServiceInfoCallBack.Stub() {
                @Override
                public void callBack(ServiceInfo serviceInfo) throws RemoteException {
                    CcsModuleWebActivity.this.serviceInfo = serviceInfo;
                    if (serviceInfo != null) {
                        sharePageTitle = serviceInfo.getTitle();
                        CcsModuleWebActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setToolbarTitle(sharePageTitle);

                                if (!TextUtils.isEmpty(sharePageTitle)) {
                                    getSupportActionBar().show();
                                }
                                supportInvalidateOptionsMenu();
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Does nothing before initCordova has created the WebView.
     */
    public void disableSwipeToExit(boolean isEnable) {
        if (webView != null) {
            webView.disableSwipeToExit = isEnable;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);

    }

    private void handleLoadModuleOrURL() {

        if (WebHelper.isH5Module(url)) {
            try {
                JSONObject urlExtras = WebHelper.getExtraByUrl(url);
                String moduleIdentifier = WebHelper.getIdentifierByUrl(url);
                if (urlExtras != null && urlExtras.length()>1) {
                    WebAidlManger.getInterface().getIPlugin().setExtraByIdentifier(moduleIdentifier, urlExtras.toString());
                }
            } catch (Exception e) {
                MLog.e(e.getMessage());
            }

        }
        if (TextUtils.isEmpty(identifier) && WebHelper.isH5Module(url)) {
            identifier = WebHelper.getIdentifierByUrl(url);
            if (!TextUtils.isEmpty(identifier)) {
                from = From.MAIN;
            }
        }
        switch (from) {
            case WEB:
            case WEB_NO_TITLE:
            case WEB_WALLET:
                if (!TextUtils.isEmpty(url) && !url.contains("http") && !url.contains("https") && !url.contains("ftp") && !url.startsWith("file://")) {
                    url = "http://" + url;
                }
                loadUrlWeb();
                break;
            case MAIN:
                handleLoadModule(identifier);
                break;

        }

    }

    private void handleLoadModule(String identifier) {
        // Looks the module up on an io thread, and an empty identifier shows a toast and finishes
        // instead. A null or deprecated module opens a dialog that cannot be cancelled and whose
        // OK finishes the activity; otherwise loadModule chooses between update and open.
        if (TextUtils.isEmpty(identifier)) {
            ToastUtils.showShort(this, com.branoro.connect.R.string.module_param_error);
            finish();
        } else {
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    if (showWaitView){
                        moduleInfo = WebAidlManger.getInterface().getIModule().queryForIdentifier(identifier);
                    }else {
                        moduleInfo = iModule.getWidget(identifier);
                    }
                    return moduleInfo == null || moduleInfo.isDeprecated();
                }
            }).subscribeOn(Schedulers.io())
                    .doOnSubscribe(disposable -> {
                        // The status text is posted to the UI thread because doOnSubscribe may run
                        // on whichever thread subscribes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                {
                                    loading_tv.setText(com.branoro.connect.R.string.get_module_widgets);
                                }
                            }
                        });
                    })
                    .compose(CcsModuleWebActivity.this.bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(unavailable -> {
                        if (unavailable) {
                            final AlertDialog dialog = new AlertDialog.Builder(getContext())
                                    .setMessage(com.branoro.connect.R.string.module_no_right)
                                    .setPositiveButton(android.R.string.ok, (dialog1, which) -> {
                                        finish();
                                    })
                                    .create();
                            McDialogFragment mcDialogFragment = McDialogFragment.newInstance(dialog);
                            mcDialogFragment.setCancelable(false);
                            mcDialogFragment.show(getSupportFragmentManager());
                        } else {
                            {
                                loadModule();
                            }
                        }
                    }, MLog::e);
        }
    }

    /**
     * Hides the overlay, settles the title (service-number title, then an explicit title, then the
     * module name, else the bar is hidden), fills the URL, then hands document and archive types
     * to another app or loads the page. WEB_WALLET pages use h5WalletInfo instead of url: a GET
     * loads its URL, otherwise its params are POSTed as UTF-8. An empty URL in the other modes
     * shows a toast and exits.
     */
    private void loadUrlWeb() {

        closeLoading();

        if (!TextUtils.isEmpty(sharePageTitle)) {//判断服务号配置的标题
            title = sharePageTitle;
        }
        try {
            // The filled URL is written back to the field, so later share and reload steps see it
            // with credentials; removeToken undoes that when sharing.
            url = fillInUrl(url);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(title) || from == From.WEB) {
            getSupportActionBar().show();
            setToolbarTitle(title);

        } else if (from == From.MAIN && moduleInfo != null) {
            title = moduleInfo.getName();
            getSupportActionBar().show();
            setToolbarTitle(title);

        } else {
            getSupportActionBar().hide();
        }
        invalidateOptionsMenu();//刷新菜单状态

        switch (from) {
            case MAIN:
            case WEB:
            case WEB_NO_TITLE:
                if (!TextUtils.isEmpty(url)) {
                    String mimeType = FileTypeUtil.INSTANCE.getMimeType(url);
                    // Document types come from FileTypeUtil, while archives and APKs are
                    // recognised by the URL suffix.
                    if (TextUtils.equals(mimeType, "application/pdf") || TextUtils.equals(mimeType, "application/msword") || TextUtils.equals(mimeType, "application/vnd.ms-powerpoint") || TextUtils.equals(mimeType, "application/vnd.ms-excel") || url.endsWith(".zip") || url.endsWith(".rar") || url.endsWith(".7z") || url.endsWith(".apk")) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            webView.setVisibility(View.VISIBLE);
                            hideTipsDialog();
                        }

                    } else {
                        loadUrl(url);
                        webView.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showShort(CcsModuleWebActivity.this, com.branoro.connect.R.string.mc_hit_url_empty);
                    exit();
                }
                break;
            case WEB_WALLET:
                if (h5WalletInfo.isGetRequest()) {
                    loadUrl(h5WalletInfo.getUrl());
                } else {
                    try {
                        webView.postUrl(h5WalletInfo.getUrl(), h5WalletInfo.getParams().getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                webView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Uses the same update condition as the retry button without the file-not-found flag: it
     * updates when required or missing, and the progress events open the module after that;
     * otherwise it opens the installed package.
     */
    private void loadModule() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if ((moduleInfo.isUpdatable() && ModuleHelper.isUpdateRequired(moduleInfo)) || !iModule.isExits(moduleInfo)) {
                        MLog.i("CcsModuleWebActivity update 检查文件更新");
                        iModule.update(moduleInfo);//检查更新
                    } else {
                        MLog.i("CcsModuleWebActivity loadModuleWeb 加载本地包");
                        if (!showWaitView){
                            closeLoading();
                        }
                        loadModuleWeb(moduleInfo);
                    }
                } catch (RemoteException e) {
                    MLog.e(e);
                }
            }
        });
    }

    /**
     * True only when the id equals the build's default identifier and no URL was given.
     */
    private boolean isMainModule(String id, String url) {
        return id != null && id.equals(BuildConfigHelper.getDefaultsIdentifier())
                && TextUtils.isEmpty(url);
    }

    /**
     * Finishing is posted to the UI thread so plugins on other threads can call it.
     */
    @Override
    public void exit() {
        runOnUiThread(() -> {
            finish();
        });
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * Tells the base activity which view in the layout is the toolbar.
     */
    @Override
    public int getToolbarId() {
        return com.branoro.wrap.R.id.toolbar;
    }

}
