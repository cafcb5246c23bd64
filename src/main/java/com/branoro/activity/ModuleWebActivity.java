/*
 * Hosts a web view that shows a locally installed H5 module, a module that points to a remote URL,
 * or a plain web page, chosen by the from value and the launch extras. onCreate binds views and
 * reads extras, then defers web view setup to the first idle moment. That setup creates a
 * subscriber which waits for the remote service connection, copies the remote interfaces into
 * fields, and calls doAfterWebServiceBinding to pick a load path. Module loads fetch module info
 * off the main thread, then load, install or update it, while EventBus progress events drive the
 * loading screen until the page appears. Navigations pass through ModuleWebViewClient, where
 * custom URL markers, external app schemes and file types are sent away from the web view, and
 * fillInUrl writes user data into URL placeholders.
 */
package com.branoro.activity;

import app.aspect.ConnectAspect;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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
import android.widget.FrameLayout;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.scan.MideaScanCallback;
import com.drarezo.start.activity.LoginActivity;
import com.branoro.utils.AppUtils;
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
import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.util.FileCopeTool;
import com.branoro.map.sdk.util.SystemUtil;
import com.drarezo.util.URLParser;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.widget.watermark.WaterMarkDrawable;
import com.branoro.event.WebViewOnResumeEvent;
import com.branoro.events.AidlAppBackGroundEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.RefreshWebEvent;
import com.branoro.fragment.AppUpdateFragment;
import com.branoro.fragment.MCShareFragment;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.service.ScannerService;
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
import com.branoro.web.cb.IAfterGetWidgets;
import com.branoro.web.cb.IGetServiceInfoCallBack;
import com.branoro.web.events.OpenWebviewEvent;
import com.branoro.web.inter.ICommon;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;

import app.display.StatusBarHelper;
import app.prefs.WebViewUtils;
import app.network.signal.ModuleHelper;
import app.core.util.MimeUtil;
import app.qrcode.QrDecoder;
import app.config.rx.transformer.BindingTransformer;
import app.permission.PermissionRequester;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 应用插槽
 * 用于加载所有组件
 * 系统app 包括 module , widget, 及可以进行通用页面操作 包括wallet 模块
 */
@NBSInstrumented
public class ModuleWebActivity extends MideaCordovaActivity implements MideaCommonListener, McModuleWeb, ICommon {
    // AspectJ join points of ConnectAspect's scanner advices (after onCreate, before onDestroy)
    public static JoinPoint.StaticPart ON_CREATE_JOIN_POINT;
    public static JoinPoint.StaticPart ON_DESTROY_JOIN_POINT;

    static {
        // Both static parts are built once, when the class loads. onCreate and onDestroy wrap them
        // into per-call join points with Factory.makeJP before passing them to ConnectAspect.
        Factory factory = new Factory("ModuleWebActivity.java", ModuleWebActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreate", "com.branoro.activity.ModuleWebActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 512);
        ON_DESTROY_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onDestroy", "com.branoro.activity.ModuleWebActivity", "", "", "",
                        "void"), 590);
    }


    /**
     * Share-range value that removes the share entry: getIntentExtras and removeMenu set it, and
     * onCreateOptionsMenu then inflates no menu. A page can also report -1, which keeps the menu
     * item but makes onOptionsItemSelected skip share().
     */
    public static final int EXTRA_SHARE_OPT_HIDE = -100;
    public static final int REQUEST_SHARE = 2020;

    /**
     * Script run in the page when the more item is tapped. It builds an object from the head meta
     * tags (title, description, shareRange, loading), the href of a shortcut icon link, and the
     * content of the first element with class wxUrl. obj.title is finally overwritten with
     * document.title, so a title meta tag never reaches the result. handlerJsResult parses the
     * returned JSON into JsShareData.
     */
    public static final String jsStr = "(function() {\n" +
            "    var metaArray = document.head.getElementsByTagName('meta'),\n" +
            "    linkArray = document.head.getElementsByTagName('link'),\n" +
            "    obj = {};\n" +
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
            "    obj.wxUrl = document.head.getElementsByClassName('wxUrl')[0].getAttribute('content');" +
            "}" +
            "    return obj;\n" +
            "})();\n";

    /**
     * Script stored by setH5CallbackFunction. onResume evaluates it once and then clears it, so
     * the callback waits until the activity is in the foreground again.
     */
    public String mH5CallbackFunction;
    @BindView(com.exmidea.R.id.container)
    public RelativeLayout container;
    @BindView(com.branoro.connect.R.id.error_layout)
    public View error;
    @BindView(com.branoro.connect.R.id.goback_iv)
    public ImageView goBackButton;
    @BindView(com.branoro.connect.R.id.layout_loading)
    public LinearLayout layout_loading;
    @BindView(com.branoro.connect.R.id.drag_layout)
    public CoordinatorLayout drag_layout;
    /**
     * Module identifier. When the intent gives a non-empty one it forces from to MAIN, and
     * doAfterWebServiceBinding derives one from an H5 module URL when it is absent.
     */
    public String identifier;
    /**
     * Chooses the load path in doAfterWebServiceBinding and loadUrlWeb, and decides how titles are
     * handled in loadUrlWeb and onReceivedTitle. It stays MAIN unless an extra or saved state
     * changes it.
     */
    public From from = From.MAIN;
    public String content;
    /**
     * Share option passed to the share sheet. It starts at 2 and can be replaced by the intent
     * extra, by a shareRange meta tag read in handlerJsResult, or by EXTRA_SHARE_OPT_HIDE through
     * removeMenu.
     */
    public int shareRange = 2;
    public boolean isLoad;
    /**
     * When true, the non-quick-enter branch of loadModule skips the direct load for visible
     * modules and goes through the update check first.
     */
    public boolean updateCheck = false;
    public String imageUrl;
    /**
     * Service account id, taken from the sid extra or parsed from the URL by fillInUrl.
     * getServiceInfo and onPageFinished act only when it is above zero, which also covers the 0
     * that saved state stores for null.
     */
    public Integer serviceNoId;
    public H5WalletInfo h5WalletInfo;
    public IApplication iApplication;
    @BindView(com.branoro.connect.R.id.re_loading_btn)
    public Button re_loading_btn;
    @BindView(com.branoro.connect.R.id.re_loading_identifier_btn)
    public Button re_loading_identifier_btn;
    @BindView(com.branoro.connect.R.id.tips_tv)
    public TextView tips_tv;
    @BindView(com.branoro.connect.R.id.error)
    public View errorLayout;
    /**
     * Stays true until closeLoading runs. reLoadWebView shows the retry state only while this is
     * true and showWaitView is set.
     */
    public boolean isLoading = true;
    /**
     * When set, fillInUrl does not write the access token into a token query parameter, and
     * onReceivedTitle hides the action bar.
     */
    public boolean mideaPay = false;
    public String title;
    public String h5File;
    /**
     * Last title reported by the page through onReceivedTitle. handlerJsResult uses it as the
     * share content for service account pages that have no description.
     */
    public String titleWeb;
    public String wxUrl;
    /**
     * Full-size overlay added above the web view in initCordova. showWaterMark gives it a drawable
     * background.
     */
    public View waterMarkView;
    @BindView(com.branoro.out.css.R.id.progress_bar)
    public ProgressBar progress_bar;
    public BroadcastReceiver attachmentReceiver;
    /**
     * Turns on the full-screen loading mode. In this mode showCcsLoading wires retry buttons,
     * reLoadWebView can show the retry state, handleLoadModule queries module info through the
     * service, and showUpdateModulePanel does nothing.
     */
    public boolean showWaitView = false;
    @BindView(com.branoro.connect.R.id.update_module_panel)
    public View update_module_panel;
    @BindView(com.branoro.wrap.R.id.icon_iv)
    public ImageView icon_iv;
    @BindView(com.branoro.connect.R.id.process_tv)
    public TextView process_tv;
    @BindView(com.branoro.connect.R.id.loading_bg)
    public RelativeLayout loading_bg;
    @BindView(com.branoro.connect.R.id.loading_img)
    public ImageView loading_img;
    @BindView(com.branoro.connect.R.id.loading_tv)
    public TextView loadingTipsText;
    public BroadcastReceiver pdaScanReceiver;
    public IntentFilter filter;
    /**
     * Receives the scanner service broadcasts that initScanner registers for. It passes the
     * barcode into the page by calling window.$scanCodeData.
     */
    public BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String barcode = bundle.getString("barcode");

            MLog.d("receive pda scan result:" + barcode);

            // Backslashes are escaped before double quotes, so the value stays inside the
            // double-quoted JavaScript literal. For example, a"b\c becomes a\"b\\c. Doing the
            // quotes first would double the backslashes added for them.
            barcode = barcode.replace("\\", "\\\\").replace("\"", "\\\"");

            webView.loadUrl("javascript:window.$scanCodeData(\"" + barcode + "\")");
        }
    };
    /**
     * Remote interfaces copied from the service connection by ModuleWebActivitySubscriber. Each
     * stays null until the connection event is handled, so code that uses them before then can
     * fail, which is why onDestroy checks for null.
     */
    public IModule iModule;
    public IAttachment iAttachment;
    public IServiceNo iServiceNo;
    public IMap iMap;
    public IMop iMop;

    /**
     * Provides the format template for the user-agent tag in initCordova. It stays Unknown unless
     * the userAgent extra is present.
     */
    public UserAgentType userAgentType = UserAgentType.Unknown;

    public IPlugin iPlugin;

    /**
     * Set when a load fails with net::ERR_FILE_NOT_FOUND. The retry button in showCcsLoading then
     * reinstalls the module through iModule.update instead of reloading, and clears this flag
     * first.
     */
    public boolean isReloadWebFile = false;

    /**
     * Module currently shown. handleLoadModule or WidgetsLoadedCallback sets it, and the refresh
     * event handlers compare its identifier with the module named in each event.
     */
    public ModuleInfo moduleInfo;
    public ServiceInfo serviceInfo;
    public String sharePageTitle;
    public boolean autoUpdate;
    /**
     * Page address. doAfterWebServiceBinding, loadModuleWeb, loadUrlWeb and replaceUrl rewrite it
     * in place, and isFillInAllowed uses its host as this page's own host.
     */
    public String url;
    public boolean showWaterMark;
    public McWebView webView;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableRemoteDebugging() {
        try {
            WebView.setWebContentsDebuggingEnabled(false);
            webView.setWebContentsDebuggingEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean isNeedNativeLoading() {
        return false;
    }

    /**
     * Builds the full-screen loading state, which is used only when showWaitView is set. It hides
     * the web view, plays the loading drawable with Glide and wires two retry paths. Tapping the
     * area around the tip text repeats the whole module lookup in handleLoadModule; the reload
     * button either reinstalls the module or reloads the page.
     */
    private void showCcsLoading() {
        if (showWaitView) {
            openLoading();
            webView.setOnLongClickListener(new ImageLongClickHandler());
            Glide.with(loading_img.getContext())
                    .load(Integer.valueOf(com.branoro.connect.R.drawable.mc_out_ccs_loading))
                    .into(loading_img);

            ((View) tips_tv.getParent()).setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                handleLoadModule(identifier);
                NBSActionInstrumentation.onClickEventExit();
            });

            tips_tv.setText("努力加载中...");

            re_loading_btn.setOnClickListener(view -> {
                NBSActionInstrumentation.onClickEventEnter(view);
                re_loading_btn.setVisibility(View.GONE);
                try {
                    // Reinstalls when the module is updatable, is missing locally, or its file was
                    // missing in the last load; otherwise a plain reload is enough. For example,
                    // with isReloadWebFile true and the module installed, update is still called
                    // and the flag is cleared. An exception here, such as iModule still being null
                    // before the service connects, is only logged.
                    if (moduleInfo.isUpdatable() || !iModule.isExits(moduleInfo) || isReloadWebFile) {
                        isReloadWebFile = false;
                        iModule.update(moduleInfo);
                    } else {
                        webView.reload();
                    }
                } catch (Exception e) {
                    MLog.e(e.getMessage());
                }
                NBSActionInstrumentation.onClickEventExit();
            });
        }

    }

    /**
     * Runs from the idle handler queued in onCreate, after the views are bound and the extras are
     * read. super.init creates appView, whose view becomes webView, and the web view stays
     * invisible until a load path shows it. The subscriber must be created after the clients and
     * settings are in place: when the service is already connected its constructor calls
     * doAfterWebServiceBinding at once, and that call loads pages into webView.
     */
    private void initCordova() {
        if (from != From.MAIN &&
                WebHelper.isWebUrl(url) &&
                isNeedNativeLoading()) {
            showLoading();
        }
        progress_bar.setVisibility(View.VISIBLE);
        super.init();
        webView = (McWebView) appView.getView();
        webView.setVisibility(View.INVISIBLE);
        showCcsLoading();
        // These clients send navigation, errors, titles and progress to this activity's handlers.
        // Both are built on the web view's parent engine.
        webView.setWebViewClient(new ModuleWebViewClient(webView.getParentEngine()));
        webView.setWebChromeClient(new ModuleWebChromeClient(webView.getParentEngine()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The web view is added before waterMarkView, so the watermark overlay is drawn on top of
        // the page.
        container.addView(webView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setGeolocationEnabled(true);//启用地理定位
        settings.setDomStorageEnabled(true); //启用DomStorage
        //允许JavaScript执行
        settings.setJavaScriptEnabled(true);
        //允许网页JS开窗
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets pages served over HTTPS load HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Keeps text zoom at 100 percent, so the system font size setting does not scale page
        // text.
        settings.setTextZoom(100);
        settings.setSupportZoom(true);//允许缩放
        settings.setBuiltInZoomControls(true);//使用缩放控制器
        settings.setDisplayZoomControls(false);//不显示缩放控制器
        //设置地理定位数据库路径
        settings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());
        // The tag fills userAgentType's template with the app version name and the current
        // language, in that order. It is then appended after the default agent string behind a
        // fixed marker.
        String tag = String.format(userAgentType.getAgent(), AppUtils.getVersionName(getContext()), LocaleHelper.getLanguage(getContext()));
        String userAgent = settings.getUserAgentString() + String.format("/mideaConnect %s", tag);
        MLog.i("ModuleWebActivity#UserAgent : %s", userAgent);
        settings.setUserAgentString(userAgent);

        // Cookies are accepted globally; setSpecialDownloadListener later reads them to pass with
        // downloads.
        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);

        // Before KitKat, image loading starts off. onPageFinished switches it back on once the
        // first page has finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        // The floating back button starts half transparent and finishes the activity when tapped;
        // showFloat and hideFloat switch its visibility.
        goBackButton.setAlpha(0.5f);
        goBackButton.setOnClickListener(view -> {
            NBSActionInstrumentation.onClickEventEnter(view);
            finish();
            NBSActionInstrumentation.onClickEventExit();
        });
        // The instance is not stored. Its EventBus registration keeps it alive until the
        // connection event arrives, and it unregisters after the first one.
        new ModuleWebActivitySubscriber();
        waterMarkView = new View(getContext());
        //设置水印
        container.addView(waterMarkView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        if ((webView.getContext().getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                enableRemoteDebugging();
            }
        }
        // Tapping the error layout reloads the current page.
        errorLayout.setOnClickListener(view -> {
            NBSActionInstrumentation.onClickEventEnter(view);
            webView.reload();
            NBSActionInstrumentation.onClickEventExit();
        });

        afterCreateView(getWebView());

        // Replaces the long-click handler that showCcsLoading may have set with a new one.
        webView.setOnLongClickListener(new ImageLongClickHandler());

        //检查更新功能
        getSupportFragmentManager().beginTransaction().add(new AppUpdateFragment(), AppUpdateFragment.class.getSimpleName()).commit();
    }


    /**
     * Copies the launch extras into fields; keys missing from the bundle leave the defaults alone.
     * from is read before identifier, so a non-empty identifier overrides any from extra with
     * MAIN. For example, from=WEB together with identifier x ends up as MAIN and loads module x.
     */
    private void getIntentExtras() {

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            if (bundle.containsKey("from")) {
                //页面跳转来源
                From extraFrom = (From) bundle.getSerializable("from");
                if (extraFrom != null) {
                    from = extraFrom;
                } else {
                    from = From.MAIN;
                }
            }

            if (bundle.containsKey("identifier")) {
                identifier = bundle.getString("identifier");
                if (!TextUtils.isEmpty(identifier)) {
                    from = From.MAIN;
                }
            }

            if (bundle.containsKey("url")) {
                url = bundle.getString("url");
            }
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
            if (bundle.containsKey("h5File")) {
                h5File = bundle.getString("h5File");
            }
            if (bundle.containsKey("content")) {
                content = bundle.getString("content");
            }
            if (bundle.containsKey("imageUrl")) {
                imageUrl = bundle.getString("imageUrl");
            }
            // A shareRange of EXTRA_SHARE_OPT_HIDE removes the share menu at once through
            // removeMenu.
            if (bundle.containsKey("shareRange")) {
                shareRange = bundle.getInt("shareRange");
                if (shareRange == EXTRA_SHARE_OPT_HIDE) {//没有分享入口
                    removeMenu();
                }
            }
            // The id is read as a Serializable Integer, so a missing or null value leaves
            // serviceNoId null.
            if (bundle.containsKey("sid")) {
                serviceNoId = (Integer) bundle.getSerializable("sid");
            }
            if (bundle.containsKey("sharePageTitle")) {
                sharePageTitle = bundle.getString("sharePageTitle");
            }
            if (bundle.containsKey("h5WalletInfo")) {
                h5WalletInfo = bundle.getParcelable("h5WalletInfo");
            }
            if (bundle.containsKey("userAgent")) {
                userAgentType = (UserAgentType) bundle.getSerializable("userAgent");
            }
            if (bundle.containsKey("updateCheck")) {
                updateCheck = bundle.getBoolean("updateCheck");
            }
            if (bundle.containsKey("mideaPay")) {
                mideaPay = bundle.getBoolean("mideaPay");
            }
            if (bundle.containsKey("showWaitView")) {
                showWaitView = bundle.getBoolean("showWaitView");
            }
            // Only the key's presence counts; its boolean value is ignored. On Lollipop and later
            // the toolbar elevation is also set to zero.
            if (bundle.containsKey("disableToolbarElevation")) {
                disableToolbarElevation();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getToolbar() != null) {
                    getToolbar().setElevation(0);
                }
            }
        }
    }

    /**
     * Adds a close button to the toolbar, 40dp wide and full height at the start edge, tinted with
     * the theme's action bar icon color. Unlike the navigation icon, which walks back through page
     * history, it finishes the activity at once.
     */
    @Override
    public void initActionbar(@NonNull Toolbar toolbar) {
        super.initActionbar(toolbar);
        //在toolbar上添加关闭按钮
        AppCompatImageButton imageButton = new AppCompatImageButton(getContext(), null, com.exmidea.R.attr.toolbarNavigationButtonStyle);
        imageButton.setImageResource(com.branoro.connect.R.drawable.ic_chat_org_close);
        imageButton.setColorFilter(ResUtils.getAttrColor(getContext(), com.exmidea.R.attr.actionbarIconColor), PorterDuff.Mode.SRC_IN);
        imageButton.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            finish();
            NBSActionInstrumentation.onClickEventExit();
        });
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(SizeUtils.dp2px(getContext(), 40f), Toolbar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        toolbar.addView(imageButton, layoutParams);
    }


    /**
     * Binds the layout and reads the extras before anything touches views, then defers the heavier
     * web setup. The aspect scanner hook and the instrumentation end mark sit in finally, so they
     * run even if setup throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        try {
            super.onCreate(savedInstanceState);
            MLog.d(TAG, "onCreate");

            setContentView(com.branoro.connect.R.layout.activity_module_web);

            // Binding has to follow setContentView and come before getIntentExtras, which may
            // reach the toolbar and the menu through removeMenu and disableToolbarElevation.
            ButterKnife.bind(this);

            getIntentExtras();

            // The navigation icon goes through goBack, which steps back in web history and exits
            // only when no history is left.
            Objects.requireNonNull(getToolbar()).setNavigationOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                goBack();
                NBSActionInstrumentation.onClickEventExit();
            });

            View close = getToolbar().findViewById(com.exmidea.R.id.actionbar_close);
            if (close != null) {
                close.setOnClickListener(v -> {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    finish();
                    NBSActionInstrumentation.onClickEventExit();
                });
            }
            // The action bar starts hidden. The load paths and title callbacks show it once there
            // is a title to display.
            hideTitle();

            // 主线程空闲时再初始化Cordova
            Looper.myQueue().addIdleHandler(() -> {
                initCordova();
                return false;
            });
        } finally {
            ConnectAspect.getInstance().initModuleWebScanner(joinPoint);
            NBSAppInstrumentation.activityCreateEndIns();
        }
    }

    @Override
    public int getToolbarId() {
        return com.branoro.wrap.R.id.toolbar;
    }

    public boolean adapterScreenSize() {
        return false;
    }

    /**
     * Restores what onSaveInstanceState wrote. Strings come back empty instead of null, and sid
     * comes back as 0 when it was null; getServiceInfo and onPageFinished treat 0 as no service
     * account because they require a value above zero.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        identifier = savedInstanceState.getString("identifier");
        from = (From) savedInstanceState.getSerializable("from");
        url = savedInstanceState.getString("url");
        title = savedInstanceState.getString("title");
        content = savedInstanceState.getString("content");
        imageUrl = savedInstanceState.getString("imageUrl");
        shareRange = savedInstanceState.getInt("shareRange");
        serviceNoId = savedInstanceState.getInt("sid");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Empty strings and 0 stand in for null, so every key that onRestoreInstanceState reads is
        // present.
        outState.putString("identifier", identifier == null ? "" : identifier);
        outState.putSerializable("from", from);
        outState.putString("url", url == null ? "" : url);
        outState.putString("title", title == null ? "" : title);
        outState.putString("content", content == null ? "" : content);
        outState.putString("imageUrl", imageUrl == null ? "" : imageUrl);
        outState.putInt("shareRange", shareRange);
        outState.putInt("sid", serviceNoId == null ? 0 : serviceNoId);

        super.onSaveInstanceState(outState);
    }


    /**
     * Releases the aspect's scanner hook first, tells the module service that the module was
     * refreshed, then removes receivers and stops shake detection and location updates. Each group
     * has its own catch, so a failure in one does not skip the later cleanup, and super.onDestroy
     * runs in finally.
     */
    @Override
    public void onDestroy() {
        ConnectAspect.getInstance().releaseModuleWebScanner(Factory.makeJP(ON_DESTROY_JOIN_POINT, this, this));
        MLog.v(TAG, "onDestroy");
        //标记模块已刷新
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
            container.removeAllViews();
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        // Other components are told which module came back to the foreground; nothing is posted
        // when no identifier is set.
        if (!TextUtils.isEmpty(identifier)) {
            EventBus.getDefault().post(new WebViewOnResumeEvent(identifier));
        }

        if (!TextUtils.isEmpty(mH5CallbackFunction)) {
            // The pending script is cleared after it is evaluated, so it runs once. Its result
            // callback only logs.
            String js = mH5CallbackFunction;
            WebViewUtils.evaluateScript(webView, js, param -> MLog.d("H5CallbackFunction callback"));
            mH5CallbackFunction = null;
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    public void setH5CallbackFunction(String function) {
        mH5CallbackFunction = function;
    }


    /**
     * Called from ModuleWebActivitySubscriber once the remote interfaces are set. It starts
     * scanning for the module, forwards URL extras, resolves the identifier, then picks the load
     * path from from. Because it is synchronized, two threads cannot run the load path at the same
     * time.
     */
    public synchronized void doAfterWebServiceBinding() {
        MLog.i("ModuleWebActivity doAfterWebServiceBinding success");
        try {
            iPlugin.initScan(identifier);
        } catch (RemoteException e) {
            MLog.e(e.getMessage());
        }
        if (WebHelper.isH5Module(url)) {
            try {
                JSONObject jsonObject = WebHelper.getExtraByUrl(url);
                // Extras are forwarded only when the parsed object has more than one key; a null
                // or single-key object is ignored.
                if (jsonObject != null && jsonObject.length() > 1) {
                    WebAidlManger.getInterface().getIPlugin().setExtra(jsonObject.toString());
                }
            } catch (Exception e) {
                MLog.e(e.getMessage());
            }
        }
        // An H5 module URL that came without an identifier becomes a module load: the identifier
        // is read from the URL and from switches to MAIN when one is found.
        if (TextUtils.isEmpty(identifier) && WebHelper.isH5Module(url)) {
            identifier = WebHelper.getIdentifierByUrl(url);
            if (!TextUtils.isEmpty(identifier)) {
                from = From.MAIN;
            }
        }
        switch (from) {
            case MAIN:
                handleLoadModule(identifier);
                break;
            case WEB:
            case WEB_NO_TITLE:
            case WEB_WALLET:
                if (!TextUtils.isEmpty(url) && !url.contains("http") && !url.contains("https") && !url.contains("ftp")
                        && !url.startsWith("file://")) {
                    url = "http://" + url;
                }
                loadUrlWeb();
                break;
            case DEBUG:
                loadDebugWeb(identifier);
                break;
            default:
                break;
        }

        // For the three identifiers in isSpecialWeb, downloads go through the attachment service
        // instead of the web view's default handling.
        if (isSpecialWeb(identifier)) {
            setSpecialDownloadListener();
        }
        registerAttachmentReceiver();
        //获取服务号数据

        Observable.fromCallable(() -> {
            getServiceInfo();
            return true;
        }).doOnError(MLog::e).subscribe();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @McAspect
    private WebResourceResponse getWebResourceResponse() {
        return null;
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

    /**
     * Switches only between WEB and WEB_NO_TITLE; any other from value stays unchanged whatever
     * noTitle is.
     */
    @Override
    public void setFrom(boolean noTitle) {
        if (from == From.WEB || from == From.WEB_NO_TITLE) {
            if (noTitle) {
                from = From.WEB_NO_TITLE;
            } else {
                from = From.WEB;
            }
        }
    }

    /**
     * 获取服务号信息并更新标题
     *
     * @throws RemoteException
     */
    public void getServiceInfo() throws RemoteException {
        // Skipped for a null or non-positive id, including the 0 that saved state restores.
        if (serviceNoId != null && serviceNoId > 0) {
            iServiceNo.fetchSubscribe(serviceNoId, new IGetServiceInfoCallBack.Stub() {

                @Override
                public void callBack(ServiceInfo serviceInfo) throws RemoteException {
                    ModuleWebActivity.this.serviceInfo = serviceInfo;
                    if (ModuleWebActivity.this.serviceInfo != null) {
                        sharePageTitle = ModuleWebActivity.this.serviceInfo.getTitle();
                        runOnUiThread(() -> {
                            setToolbarTitle(sharePageTitle);
                            if (!TextUtils.isEmpty(sharePageTitle)) {
                                getSupportActionBar().show();
                            }
                            supportInvalidateOptionsMenu();
                        });
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Starts the scanner service and listens on its broadcast action with scanReceiver, which
     * passes each barcode into the page.
     */
    public void initScanner() {
        startService(new Intent(this, ScannerService.class));
        filter = new IntentFilter("com.branoro.scanner.receiver");
        registerReceiver(scanReceiver, filter);
    }

    /**
     * Runs on the main thread: opens the login screen, asks the remote application to log out, and
     * finishes this activity even when the remote call throws.
     */
    @Override
    public void logout() {
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    LoginActivity.intent(ModuleWebActivity.this).start();
                    iApplication.logout();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                finish();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    /**
     * Debug path: the module's index.html must exist in its module path. The module is then copied
     * by FileCopeTool and its SD-card file is loaded; otherwise the activity exits. A
     * RemoteException leaves the page unloaded and only prints the stack trace.
     */
    private void loadDebugWeb(String identifier) {
        setTitle(identifier);
        try {
            if (FileCopeTool.isFileExist(WebAidlManger.getInterface().getIModule().getModulePath(identifier), "index.html")) {
                FileCopeTool.copyFile(identifier);
                final String url = WebAidlManger.getInterface().getIModule().getSDFile(identifier);
                loadUrl(url);
                webView.setVisibility(View.VISIBLE);
            } else {
                exit();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Page errors reported through the superclass also trigger the retry state of the full-screen
     * loading mode.
     */
    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        super.onReceivedError(errorCode, description, failingUrl);
        reLoadWebView();
    }

    /**
     * Sends each download to the attachment service together with the cookies stored for that URL,
     * so a download that needs the page's session carries it.
     */
    private void setSpecialDownloadListener() {
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            String cookie = CookieManager.getInstance().getCookie(url);
            try {
                iAttachment.downloadFile(url, cookie, contentDisposition);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Listens for completed downloads for the whole time the activity lives; onDestroy unregisters
     * the receiver.
     */
    private void registerAttachmentReceiver() {
        attachmentReceiver = new AttachmentBroadcastReceiver(iAttachment);
        registerReceiver(attachmentReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void registerPdaScanReceiver() {
        startService(new Intent(this, ScannerService.class));
        pdaScanReceiver = new PdaScanBroadcastReceiver(null);
        registerReceiver(pdaScanReceiver, new IntentFilter("com.branoro.scanner.receiver"));
    }

    /**
     * Opens the URL in whatever app handles its scheme, posted to the main thread. When no app can
     * take it, startActivity throws and a short toast asks the user to install the app.
     */
    private void launchThirdApp(String url) {
        runOnUiThread(() -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            } catch (Exception e) {
                MLog.e(e.getMessage());
                ToastUtils.showShort(ConnectApplication.getInstance(), "请先在手机上安装该应用");
            }
        });
    }

    /**
     * Maps the URL's extension to a MIME type and returns it only if it is one of the four office
     * types; otherwise it returns null. For example, a URL ending in report.pdf gives extension
     * pdf and MIME application/pdf, which is returned, while an .html URL gives null.
     * overrideUrlLoading uses the result as the type of its viewer intent.
     */
    public static String isOfficeFileType(String url) {
        String[] mType = {"application/pdf", "application/msword", "application/vnd.ms-powerpoint", "application/vnd.ms-excel"};
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        for (String filter : mType) {
            if (TextUtils.equals(filter, mime)) {
                return mime;
            }
        }
        return null;
    }

    /**
     * Same extension-to-MIME lookup, answering only yes or no. For example, a URL ending in .apk
     * maps to the package-archive type and returns true, so overrideUrlLoading hands it to the
     * system viewer.
     */
    public static boolean isDownloadType(String url) {
        String[] mType = {"application/vnd.android.package-archive", "application/vnd.android", "application/zip"};
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        for (String filter : mType) {
            if (TextUtils.equals(filter, mime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for the three listed identifiers; null or empty gives false.
     */
    private boolean isSpecialWeb(String identifier) {
        return !TextUtils.isEmpty(identifier)
                && ("com.branoro.mideaemail".equals(identifier)
                || "com.branoro.mip.todo".equals(identifier)
                || "com.branoro.mip.schedule".equals(identifier));
    }

    /**
     * Decides whether a navigation is handled natively. It returns true when handled, so the web
     * view does not load the URL, and false otherwise. The checks run in a fixed order and the
     * first match wins, so a URL containing mc_exit exits even if a later rule would also match.
     * Any exception is logged and counts as not handled.
     */
    private boolean overrideUrlLoading(String url) {
        try {

            if (!TextUtils.isEmpty(url)) {
                if (url.toLowerCase().contains("mc_exit")) {
                    exit();
                    return true;
                }
                if (url.toLowerCase().contains("mc_open_file")) {
                    // Takes everything after the marker and one separator character. For
                    // page?mc_open_file=doc.pdf, the marker's index plus 12 plus 1 lands just
                    // after the equals sign, which gives doc.pdf.
                    int index = url.indexOf("mc_open_file");
                    url = url.substring(index + "mc_open_file".length() + 1);
                    iAttachment.downloadFile1(url);
                    return true;
                }
                if (url.toLowerCase().contains("mc_widget_identifier")) {//跳转原生
                    // The plugin service parses the URL's extras into JSON, and the
                    // mc_widget_identifier value found there opens that module in a new MAIN
                    // screen.
                    JSONObject jsonObject = new JSONObject(iPlugin.getUrlExtras(url));
                    WebHelper.intent(this).identifier(jsonObject.optString("mc_widget_identifier")).from(From.MAIN).start();
                    return true;
                }
                if (url.toLowerCase().contains("com/map/mam/apps/download")) {//跳转浏览器
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    return true;
                }
                // tel: and sms: are matched anywhere in the URL and passed to the dialer or
                // messaging intents without loading the page.
                if (url.contains("tel:")) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(dialIntent);
                    return true;
                }
                if (url.contains("sms:")) {
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(smsIntent);
                    return true;
                }
                // For mcwidgetidentifier:com.x, split gives mcwidgetidentifier and com.x. A
                // missing or empty second part returns false, so the web view loads the URL
                // itself. On success the page is told through mcWidgetIdentifierSucceed.
                if (url.toLowerCase().startsWith("mcwidgetidentifier:")) {
                    //mcwidgetidentifier:[mcwidgetidentifier]
                    String[] split = url.split(":");
                    String identifier = null;
                    if (split.length >= 2) {
                        identifier = split[1];
                    }
                    if (TextUtils.isEmpty(identifier)) {
                        return false;
                    } else {
                        WebHelper.intent(this).identifier(identifier).from(From.MAIN).start();
                        String js = "mcWidgetIdentifierSucceed('Succeed')";
                        WebViewUtils.evaluateScript(webView, js, param ->
                                MLog.i("mcwidgetidentifier" + param));
                        return true;
                    }
                }
                // Office documents go to an external viewer with the MIME type found from the
                // extension. When no viewer exists, a toast appears, but the navigation still
                // counts as handled.
                String officeFileType = isOfficeFileType(url);
                if (!TextUtils.isEmpty(officeFileType)) {//打开文件
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(url), officeFileType);
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showShort(getContext(), com.branoro.wrap.R.string.can_not_open_file);
                    }
                    return true;

                }
                // The payment return address ends this activity with RESULT_OK and the URL in the
                // extra key retrun_url, spelled as it stands. onPageStarted checks the same prefix
                // for loads that do not come through here.
                if (url.startsWith("http://jr.corp.example/corppayreturnurlh5")) {//支付页面的返回方式
                    Intent i = new Intent();
                    i.putExtra("retrun_url", url);
                    setResult(RESULT_OK, i);
                    finish();
                    return true;
                }
                if (isDownloadType(url)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    return true;
                }

                // mc_close is checked last, so any earlier rule that matches the same URL takes
                // precedence.
                if (url.toLowerCase().contains("mc_close")) {
                    finish();
                    return true;
                }

            }

        } catch (Exception e) {
            MLog.e(e);
            return false;
        }

        return false;
    }

    @Override
    public void showMenu() {
        MLog.d(TAG, "showMenu");
    }

    /**
     * The menu is cleared first, so repeated invalidation does not stack duplicate items. The
     * share menu is inflated only while shareRange is not EXTRA_SHARE_OPT_HIDE.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menu.clear();
        if (shareRange != EXTRA_SHARE_OPT_HIDE) {
            menuInflater.inflate(com.branoro.wrap.R.menu.service_detail, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item);
        // The more item first reads share data from the page with jsStr. handlerJsResult merges
        // it, and share() opens only when the resulting shareRange is not -1.
        if (item.getItemId() == com.branoro.wrap.R.id.action_more) {
            String js = jsStr;
            WebViewUtils.evaluateScript(webView, js, (String value) ->
                    handlerJsResult(value, () -> {
                        if (shareRange != -1) {
                            share();
                        }
                    })
            );
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean result = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gathers the current share fields into a bundle for the share sheet. The url entry is first
     * set from the field, then replaced with the web view's current address when that works. Both
     * pass through removeToken so the access token goes back to the $mam_token placeholder. The
     * favicon is the thumbnail, and a custom centered toast reports the share result.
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
        bundle.putParcelable("thumb", webView.getFavicon());

        try {
            bundle.putString("url", removeToken(webView.getUrl()));
        } catch (Exception e) {
            //ignore
        }
        MCShareFragment.Companion.newInstance(bundle).listener(() -> {
            View layout = getLayoutInflater().inflate(com.branoro.connect.R.layout.mc_share_result, null);
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }).show(getSupportFragmentManager());
    }

    /**
     * Reverses the $mam_token step of fillInUrl: every occurrence of the current access token
     * becomes the placeholder. For example, with token abc, p?t=abc becomes p?t=$mam_token. An
     * empty token or a failing remote call returns the URL unchanged.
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
     * Merges the page's share data into the fields, then runs the runnable from finally, so it
     * also runs after a parse error or in the loading case. An empty value skips both the merge
     * and the runnable. A loading value of 1 only shows a toast and keeps the earlier fields.
     */
    public void handlerJsResult(String value, Runnable runnable) {
        if (!TextUtils.isEmpty(value)) {
            Gson gson = new Gson();
            try {
                JsShareData shareData = gson.fromJson(value, JsShareData.class);
                if (1 == shareData.loading) {
                    ToastUtils.showShort(this, com.branoro.news.R.string.loading);
                } else {
                    wxUrl = shareData.wxUrl;
                    if (!TextUtils.isEmpty(shareData.title)) {
                        title = shareData.title;
                    }
                    if (!TextUtils.isEmpty(shareData.description)) {
                        content = shareData.description;
                    }
                    if (!TextUtils.isEmpty(shareData.shortcutIcon)) {
                        String icon = shareData.shortcutIcon;
                        if (icon.endsWith("png") || icon.endsWith("jpg")) {
                            imageUrl = shareData.shortcutIcon;
                        }
                    }
                    // Integer.MIN_VALUE is the JsShareData default, so a page without a shareRange
                    // meta tag keeps the current value.
                    if (shareData.shareRange != Integer.MIN_VALUE) {
                        this.shareRange = shareData.shareRange;
                    }
                    // For service account pages, empty fields fall back to the service's icon and
                    // title, and the content falls back to the page title from onReceivedTitle.
                    if (serviceNoId != null) {
                        if (TextUtils.isEmpty(this.imageUrl) && serviceInfo != null) {
                            imageUrl = serviceInfo.getIcon();
                        }
                        if (TextUtils.isEmpty(this.title) && serviceInfo != null) {
                            title = serviceInfo.getTitle();
                        }
                        if (serviceInfo != null) {
                            sharePageTitle = serviceInfo.getTitle();
                        }
                        if (TextUtils.isEmpty(this.content)) {
                            content = titleWeb;
                        }
                    }
                    // If the title is still empty, the web view's current title is used.
                    if (TextUtils.isEmpty(this.title)) {
                        title = webView.getTitle();
                    }
                    // When there is no service account, or the URL does not contain corp, the
                    // page-reported title is assigned over the fallbacks above.
                    if (serviceNoId == null || (!TextUtils.isEmpty(url) && !url.contains("corp"))) {
                        title = shareData.title;
                    }
                }

            } catch (Exception e) {
                MLog.e(e);
            } finally {
                runnable.run();
            }
        }
    }

    /**
     * 加载模块
     */
    public void handleLoadModule(String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            ToastUtils.showShort(this, com.branoro.connect.R.string.module_param_error);
            finish();
            return;
        }

        Observable.fromCallable(() -> {
            if (showWaitView) {
                moduleInfo = WebAidlManger.getInterface().getIModule().queryForIdentifier(identifier);
            } else {
                moduleInfo = iModule.getWidget(identifier);
            }
            return moduleInfo == null || moduleInfo.isDeprecated();
        })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> runOnUiThread(() -> loadingTipsText.setText(com.branoro.connect.R.string.get_module_widgets)))
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(noRight -> {
                    if (noRight) {
                        McDialogFragment fragment = McDialogFragment.newInstance(
                                new AlertDialog.Builder(this.getContext())
                                        .setMessage(com.branoro.connect.R.string.module_no_right)
                                        .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                                        .create());
                        fragment.setCancelable(false);
                        fragment.show(getSupportFragmentManager());
                    } else {
                        loadModule();
                    }
                }, MLog::e);
    }

    /**
     * 根据模块类型及状态加载、安装或更新模块
     */
    @SuppressLint("CheckResult")
    private void loadModule() {
        // Runs on the main thread after moduleInfo is set, and ModuleUIHelper.checkModule can stop
        // the flow. Type 1 modules load directly. With the quick-enter build flag on, other types
        // are added when launched with autoAdd for a non-favorite module, updated when missing or
        // updatable, or loaded otherwise. Without the flag, a visible module loads at once unless
        // updateCheck is set. Otherwise a missing or updatable module updates right away on Wi-Fi,
        // or asks first through showUpdateDialog.
        runOnUiThread(() -> {
            try {
                if (!ModuleUIHelper.checkModule(this, moduleInfo, true)) {
                    return;
                }

                if (moduleInfo.getModType() == 1) {
                    loadModuleWeb(moduleInfo);
                } else {

                    if (BuildConfigHelper.fH5QuickEnter()) {
                        if (getIntent().getBooleanExtra("autoAdd", false) && !moduleInfo.isFavorite()) {
                            updateModuleV5(moduleInfo, true);
                        } else if (!iModule.isExits(moduleInfo)) {
                            updateModuleV5(moduleInfo, false);//更新
                        } else if (moduleInfo.isUpdatable()) {
                            updateModuleV5(moduleInfo, false);//更新
                        } else {
                            loadModuleWeb(moduleInfo);
                        }
                    } else {
                        if (!moduleInfo.isHidden() && !updateCheck) {//如果没隐藏 直接加载
                            loadModuleWeb(moduleInfo);
                        } else if (moduleInfo.isUpdatable() || !iModule.isExits(moduleInfo)) {
                            if (SystemUtil.isWifiConnected(this)) {
                                iModule.update(moduleInfo);
                            } else {
                                showUpdateDialog();
                            }
                        } else {
                            loadModuleWeb(moduleInfo);
                        }
                    }
                }
            } catch (RemoteException e) {
                MLog.e(e);
            }
        });
    }

    /**
     * flag records whether the module is already installed. If it is, the negative button enters
     * the current version and the positive one updates; if not, negative finishes and positive
     * installs. Both positive choices call iModule.update, and progress then arrives through
     * RefreshModuleProgressEvent.
     */
    private void showUpdateDialog() {
        runOnUiThread(() -> {
            boolean flag = ModuleBean.getInstance(getContext()).isExits(moduleInfo);
            McDialogFragment dialog = McDialogFragment.newInstance(
                    new AlertDialog.Builder(this)
                            .setTitle(android.R.string.dialog_alert_title)
                            .setMessage(com.branoro.connect.R.string.app_update_no_wifi_tips)
                            .setNegativeButton(flag ? com.branoro.connect.R.string.app_update_dialog_enter : com.branoro.wrap.R.string.cancel, (d, which) -> {
                                if (flag) {
                                    loadModuleWeb(moduleInfo);
                                } else {
                                    finish();
                                }
                            })
                            .setPositiveButton(flag ? com.branoro.wrap.R.string.update : com.branoro.wrap.R.string.install, (d, which) -> {
                                try {
                                    iModule.update(moduleInfo);
                                } catch (RemoteException e) {
                                    MLog.e(e);
                                }
                            })
                            .create()
            );
            dialog.show(getSupportFragmentManager());
        });
    }

    /**
     * 按模块类型加载：0 为本地H5模块，1 为url模块，其余交给外部应用
     */
    private void loadModuleWeb(ModuleInfo module) {
        // The access count is recorded before the module loads, whatever its type.
        monitor(module);

        runOnUiThread(() -> {
            setToolbarTitle(module.getName());

            // Type 0 loads the local H5 files, type 1 loads the module's foreign URL, and any
            // other type is handed to an external app.
            if (module.getModType() == 0) {//单机H5
                loadModuleWebInit(module.getIdentifier());
            } else if (module.getModType() == 1) {

                url = module.getForeignUrl();
                // A URL holding both $Timestamp$ and $LoginName$ has to be signed through
                // replaceUrl before it loads. isSigning stops a second signing from starting while
                // one is still in flight. Other URL modules load at once.
                if (url.contains("$Timestamp$") && url.contains("$LoginName$")) {
                    if (isSigning) {
                        return;
                    }
                    try {
                        replaceUrl();
                    } catch (RemoteException e) {
                        MLog.e(e);
                    }
                } else {
                    loadUrlWeb();
                    webView.setVisibility(View.VISIBLE);
                }
            } else {
                ModuleUIHelper.callForeignApp(ModuleWebActivity.this, module);
            }
        });
    }

    @SuppressLint("CheckResult")
    private void monitor(ModuleInfo module) {
        Observable.fromCallable(() -> {
            try {
                return iModule.increaseCount(module);
            } catch (Exception e) {
                return 0;
            }
        }).subscribe(accessCount -> {
            try {
                iMop.h5Action("login", module.getIdentifier(), module.getName(), module.getVersion(), accessCount <= 1);
            } catch (Exception e) {
                MLog.e(e);
            }
        });
    }

    /**
     * 加载h5模块
     *
     * @param identifier
     */
    private void loadModuleWebInit(String identifier) {
        try {
            // A module that is not installed ends the activity instead of trying to load missing
            // files.
            if (!iModule.isExits(moduleInfo)) {
                exit();
                return;
            }
        } catch (RemoteException e) {
            MLog.e(e);
            return;
        }

        try {
            //新开一个模块
            final String url = WebAidlManger.getInterface().getIModule().getSDFile2(identifier, h5File);
            loadUrl(url);
            webView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            MLog.e(e);
        }

        // isLoad becomes true after the attempt, even when resolving or loading the file threw.
        isLoad = true;

    }

    /**
     * 加载URL模块
     */
    private void loadUrlWeb() {

        if (!TextUtils.isEmpty(sharePageTitle)) {
            title = sharePageTitle;
        }

        try {
            url = fillInUrl(url);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(title) && from != From.WEB) {
            if (from == From.MAIN
                    && moduleInfo != null) {
                title = moduleInfo.getName();
                getSupportActionBar().show();
                setToolbarTitle(title);
            } else {
                getSupportActionBar().hide();
            }
        } else {
            getSupportActionBar().show();
            setToolbarTitle(title);
        }
        invalidateOptionsMenu();

        switch (from) {

            case MAIN:
            case WEB:
            case WEB_NO_TITLE:
                if (!TextUtils.isEmpty(url)) {
                    String mimeType = MimeUtil.Companion.getMimeType(url);
                    // Office documents and archive or package files are handed to an external app
                    // instead of the web view. The finally block makes the web view visible and
                    // hides the tips, so the screen does not stay on the loading state, and the
                    // method returns without loading the URL.
                    if (TextUtils.equals(mimeType, "application/pdf")
                            || TextUtils.equals(mimeType, "application/msword")
                            || TextUtils.equals(mimeType, "application/vnd.ms-powerpoint")
                            || TextUtils.equals(mimeType, "application/vnd.ms-excel")
                            || url.endsWith(".zip")
                            || url.endsWith(".rar")
                            || url.endsWith(".7z")
                            || url.endsWith(".apk")) {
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
                        return;
                    }
                    loadUrl(url);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    // An empty URL shows a toast and closes the activity.
                    ToastUtils.showShort(this, com.branoro.connect.R.string.mc_hit_url_empty);
                    exit();
                }
                break;
            case WEB_WALLET:
                H5WalletInfo walletInfo = h5WalletInfo;
                // Wallet pages load with GET, or are posted with the wallet's params as UTF-8
                // bytes.
                if (walletInfo.isGetRequest()) {
                    loadUrl(walletInfo.getUrl());
                } else {
                    try {
                        webView.postUrl(walletInfo.getUrl(), h5WalletInfo.getParams().getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                webView.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }
    }

    /**
     * Writes user data into the URL before loading. URLs with the corporate marker or
     * articleDetail are parsed only to pick up sid into serviceNoId and are written back
     * unencoded. Other URLs get the last uid written into a username parameter, and the access
     * token into a token parameter when mideaPay is off and isFillInAllowed agrees. The
     * $-placeholders are then replaced, and the result passes through addFlavorTokenForWeb. A null
     * url skips the filling and goes straight to the hook.
     */
    private String fillInUrl(String url) throws RemoteException {
        if (url != null) {
            String filledUrl = url;
            if (url.contains("corp.example") || url.contains("articleDetail")) {
                try {
                    URLParser urlParser = new URLParser(url);
                    if (!TextUtils.isEmpty(urlParser.getParam("sid"))) {
                        // Assigning serviceNoId here is a side effect: later getServiceInfo, share
                        // and onPageFinished calls pick up the id taken from the URL.
                        serviceNoId = Integer.parseInt(urlParser.getParam("sid"));
                    }
                    filledUrl = urlParser.toStringWithOutEncode();
                } catch (Exception e) {
                    MLog.e(e);
                    e.printStackTrace();
                }
            } else {
                if (url.contains("username")) {
                    try {
                        URLParser urlParser = new URLParser(url);
                        urlParser.updateParams("username", iApplication.getLastUid());
                        filledUrl = urlParser.toStringWithOutEncode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The token parameter is checked on the original url but written into filledUrl,
                // so the username already filled in is kept.
                if ((url.contains("token") && !mideaPay && isFillInAllowed(url))) {
                    try {
                        URLParser urlParser = new URLParser(filledUrl);
                        urlParser.updateParams("token", iApplication.getAccessToken());
                        filledUrl = urlParser.toStringWithOutEncode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Each placeholder test looks at the original url, while the replacement works on
            // filledUrl, so earlier replacements add up. For example, p?l=$language&k=$base_appkey
            // with an empty language becomes p?l=zh&k= followed by the app key. A language of EN
            // becomes en.
            if (url.contains("$username")) {
                filledUrl = filledUrl.replace("$username", iApplication.getLastUid());
            }
            // The access token replaces $mam_token only when isFillInAllowed accepts the URL;
            // removeToken performs the reverse swap before sharing.
            if (url.contains("$mam_token") && isFillInAllowed(url)) {
                filledUrl = filledUrl.replace("$mam_token", iApplication.getAccessToken());
            }
            if (url.contains("$base_appkey")) {
                filledUrl = filledUrl.replace("$base_appkey", iApplication.getAppkey());
            }
            if (url.contains("${locale}")) {
                filledUrl = filledUrl.replace("${locale}", LocaleHelper.getLocale(getContext()).toString());
            }
            if (url.contains("$language")) {
                try {
                    String language = iApplication.getLanguage();
                    //默认中文
                    if (TextUtils.isEmpty(language)) {
                        language = "zh";
                    }
                    language = language.toLowerCase();
                    filledUrl = filledUrl.replace("$language", language);
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
            url = filledUrl;
        }
        return addFlavorTokenForWeb(url);
    }


    /**
     * Decides whether the access token may be written into link. A link with no host, such as a
     * relative or file URL, is allowed. Otherwise its host must match the host of the activity's
     * url, ignoring case, or be the hard-coded domain or a subdomain of it. For example, a
     * subdomain passes through the endsWith check, while an unrelated host passes only when url
     * itself points to that host.
     */
    private boolean isFillInAllowed(String link) {
        String host = Uri.parse(link).getHost();
        if (TextUtils.isEmpty(host)) {
            return true;
        }
        String ownHost = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        return host.equalsIgnoreCase(ownHost) || host.equalsIgnoreCase("corp.example")
                || host.toLowerCase().endsWith(".corp.example");
    }

    @McAspect
    private String addFlavorTokenForWeb(String url) {
        return url;
    }

    @McAspect
    private void addFlavorCookieForWebRequest(WebView view, String url){
    }

    @Override
    public void goBack() {
        runOnUiThread(() -> {
            // backHistory reports whether there was a page to go back to; if not, the activity
            // closes.
            if (!appView.backHistory()) {
                exit();
            }
        });
    }

    @Override
    public void exit() {
        // Posted to the main thread so the remote interfaces and callbacks can call it from any
        // thread.
        runOnUiThread(this::finish);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Before KitKat the script runs through a javascript: URL, and the callback is never
        // invoked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, callback);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    public void disableSwipeToExit(boolean disableSwipeToExit) {
        // Has no effect while webView is still null, that is, before initCordova has run.
        if (webView != null)
            webView.disableSwipeToExit = disableSwipeToExit;
    }

    @Override
    public void moveToHome() {
        // With false, moveTaskToBack moves the task only when this activity is the root of the
        // task.
        runOnUiThread(() -> moveTaskToBack(false));

    }

    @Override
    public void showFloat() {
        runOnUiThread(() -> goBackButton.setVisibility(View.VISIBLE));
    }

    @Override
    public void hideFloat() {
        runOnUiThread(() -> goBackButton.setVisibility(View.GONE));
    }
    @Override
    public void hideTitle() {
        runOnUiThread(() -> {
            getSupportActionBar().hide();
        });
    }

    @Override
    public void showTitle() {
        runOnUiThread(() -> {
            getSupportActionBar().show();
        });
    }

    @Override
    public void setStatusBarColor(int color) {
        StatusBarHelper.setColor(this, color);
    }

    @Override
    public void showWaterMark(WaterMarkDrawable drawable) {
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            waterMarkView.setBackground(drawable);
        } else {
            waterMarkView.setBackgroundDrawable(drawable);
        }
    }

    public void removeMenu() {
        // Sets the hide marker that onCreateOptionsMenu checks, then rebuilds the menu so the
        // share item disappears.
        shareRange = EXTRA_SHARE_OPT_HIDE;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void h5LoginCallBack(String result) {
    }

    @Override
    public void umengEvent(HashMap<String, String> map, int type) {
    }

    /**
     * Chrome client that sets the toolbar title from the page and drives progress_bar.
     */
    public class ModuleWebChromeClient extends McWebViewChromeClient {

        public ModuleWebChromeClient(McWebViewEngine viewEngine) {
            super(viewEngine);
        }


        @SuppressLint("RestrictedApi")
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Wallet pages keep the superclass title handling. Other pages record the title in
            // titleWeb for sharing, and put it on the toolbar only for WEB pages with no explicit
            // title and no share page title. mideaPay hides the action bar whatever title arrives.
            switch (from) {
                case WEB_WALLET:
                    super.onReceivedTitle(view, title);
                    break;
                default: {
                    titleWeb = title;
                    if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(ModuleWebActivity.this.title) && from == From.WEB
                            && TextUtils.isEmpty(sharePageTitle)) {//没有指定标题时使用网页标题
                        setToolbarTitle(title);
                        if (!TextUtils.isEmpty(title)) {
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

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            NBSWebChromeClient.initJSMonitor(view, newProgress);
            super.onProgressChanged(view, newProgress);
            try {
                // At 100 percent the bar is hidden; any lower value updates it and shows it again
                // if a new load started after it was hidden.
                if (newProgress >= 100) {
                    progress_bar.setVisibility(View.GONE);
                } else {
                    progress_bar.setProgress(newProgress);
                    if (!progress_bar.isShown()) {
                        progress_bar.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                MLog.e(e);
            }

        }
    }

    /**
     * True while a signing request from replaceUrl is in flight; loadModuleWeb checks it so it
     * does not start a second one.
     */
    public boolean isSigning;

    /**
     * Replaces $Timestamp$ with local time in yyyyMMddHHmmss format and $LoginName$ with the last
     * uid behind a fixed prefix. It then asks the REST client for a key over the query string and
     * writes that key into $SecKey$. On failure the URL is loaded without signing.
     */
    private void replaceUrl() throws RemoteException {
        isSigning = true;
        String signUrl = url;
        if (signUrl.contains("$Timestamp$")) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            String timeString = df.format(new Date());
            signUrl = signUrl.replace("$Timestamp$", timeString);
        }
        if (signUrl.contains("$LoginName$")) {
            signUrl = signUrl.replace("$LoginName$", "boe_" + iApplication.getLastUid());
        }
        // The signed part is the text between the first ? and &SecKey=. For example,
        // p?t=T&u=U&SecKey=$SecKey$ gives t=T&u=U. The URL has to contain &SecKey= after the ? for
        // this substring to be valid.
        String query = signUrl.substring(signUrl.indexOf("?") + 1, signUrl.indexOf("&SecKey="));
        final String replacedUrl = signUrl;
        MamSdk.restClient().getSecKey(query)
                .subscribeOn(Schedulers.io())
                .compose(new BindingTransformer<>())
                .compose(this.bindToLifecycle())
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
                        // The signed URL loads only when it holds the $SecKey$ placeholder, which
                        // is replaced with the returned data.
                        if (replacedUrl.contains("$SecKey$")) {
                            url = replacedUrl.replace("$SecKey$", String.valueOf(result.getData()));
                            loadUrlWeb();
                            webView.setVisibility(View.VISIBLE);
                            isSigning = false;
                        }
                    }
                });
    }

    /**
     * Web view client that sends navigations through the activity's URL rules and turns load
     * failures into the error layout and the retry state. hasError lasts from an error until the
     * next page start, and stops onPageFinished from hiding the error layout.
     */
    public class ModuleWebViewClient extends McWebViewClient {

        public boolean hasError = false;

        public ModuleWebViewClient(McWebViewEngine viewEngine) {
            super(viewEngine);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Asks the aspect-marked hook first; a null answer means the superclass handles the
            // request.
            if (getWebResourceResponse() == null) {
                return super.shouldInterceptRequest(view, request);
            }
            return getWebResourceResponse();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The payment return address finishes the activity with the URL as its result. The
            // superclass call and the load event still follow.
            if (url.startsWith("http://jr.corp.example/corppayreturnurlh5")) {//支付页面的返回方式
                Intent i = new Intent();
                i.putExtra("retrun_url", url);
                setResult(RESULT_OK, i);
                finish();
            }
            super.onPageStarted(view, url, favicon);
            RxBus.Companion.getDefault().post(new ModuleWebLoadEvent(ModuleWebLoadEvent.ACTION.PAGE_START));
            // Each new page start clears the previous error state, so a successful reload removes
            // the error view.
            hasError = false;
            error.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            // Hides the loading tips, then re-enables image loading that pre-KitKat setup switched
            // off. For service account pages it passes the app key and sid to the page's
            // sendAppkeyAndSid function.
            hideTipsDialog();
            super.onPageFinished(view, url);
            try {
                if (webView.getSettings() != null) {
                    if (!webView.getSettings().getLoadsImagesAutomatically()) {
                        webView.getSettings().setLoadsImagesAutomatically(true);
                    }
                }
                if (ModuleWebActivity.this.serviceNoId != null && ModuleWebActivity.this.serviceNoId > 0) {
                    MLog.i("has call sendAppkeyAndSid");
                    String js = "sendAppkeyAndSid('" + ConnectApplication.getInstance().getBaseAppKey() + "','" + String.valueOf(ModuleWebActivity.this.serviceNoId) + "');";
                    WebViewUtils.evaluateScript(webView, js, ret -> {
                        MLog.i("sendAppkeyAndSid onReceiveValue" + ret);
                    });
                }
            } catch (Exception e) {
                MLog.e(e);
            }
            RxBus.Companion.getDefault().post(new ModuleWebLoadEvent(ModuleWebLoadEvent.ACTION.PAGE_FINISH));

            // errorLayout stays visible when an error arrived for this page; otherwise it is
            // hidden.
            if (!hasError) {
                errorLayout.setVisibility(View.GONE);
            }
        }

        @RequiresApi(api = 23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures show the error views; failed subresources do not hide a
            // page that otherwise loaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && request.isForMainFrame()) {
                this.hasError = true;
                runOnUiThread(() -> {
                    errorLayout.setVisibility(View.VISIBLE);
                    ModuleWebActivity.this.error.setVisibility(View.VISIBLE);
                });
            }
            // A missing local file marks the module files for reinstall on the next retry.
            if (TextUtils.equals("net::ERR_FILE_NOT_FOUND", error.getDescription())) {
                isReloadWebFile = true;
            }
            reLoadWebView();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From API 23 the request-based overload handles errors, so this legacy callback
            // returns to avoid handling the same failure twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//23及以上由onReceivedError(WebView, WebResourceRequest, WebResourceError)处理
                return;
            }
            boolean isNetworkError = false;
            switch (errorCode) {
                case WebViewClient.ERROR_HOST_LOOKUP:
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_TIMEOUT:
                case WebViewClient.ERROR_BAD_URL:
                case WebViewClient.ERROR_FILE:
                case WebViewClient.ERROR_FILE_NOT_FOUND:
                    isNetworkError = true;
                    break;
            }
            // The error views appear only for connection or file errors on the page currently
            // shown, not for failed subresources.
            if (TextUtils.equals(failingUrl, view.getUrl()) && isNetworkError) {
                this.hasError = true;
                runOnUiThread(() -> {
                    errorLayout.setVisibility(View.VISIBLE);
                    ModuleWebActivity.this.error.setVisibility(View.VISIBLE);
                });
            }
            if (TextUtils.equals("net::ERR_FILE_NOT_FOUND", description)) {
                isReloadWebFile = true;
            }
            reLoadWebView();
        }


        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error statuses show the retry state in full-screen loading mode but do not show
            // the error layout.
            super.onReceivedHttpError(view, request, errorResponse);
            MLog.i("CcsModuleWebActivity onReceivedHttpError 加载失败：code = " + errorResponse.getStatusCode());
            reLoadWebView();
        }

        /**
         * 处理sslerror
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the request, so a page with a certificate error does not
            // load.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MLog.i("overrideUrlLoading:" + url);
            // URLs that start with one of the filterURL schemes open in the matching external app.
            for (String aFilterURL : filterURL) {
                if (url.startsWith(aFilterURL)) {
                    launchThirdApp(url);
                    return true;
                }
            }
            try {
                // URLs not handled natively go to the superclass after fillInUrl writes in user
                // data. A RemoteException while filling in returns true, so that navigation is
                // dropped.
                if (!overrideUrlLoading(url)) {
                    return super.shouldOverrideUrlLoading(view, fillInUrl(url));
                } else {
                    return true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Lets the cookie hook act on each request URL before the default handling.
            addFlavorCookieForWebRequest(view,url);
            return super.shouldInterceptRequest(view, url);
        }

    }

    /**
     * Entry of the long-press action sheet. Two items are equal when they share a string resource
     * id, which lets items.remove(qrAction) match it, and toString gives the localized label.
     */
    public class ActionItem {
        public int stringResId;

        public ActionItem(int stringResId) {
            this.stringResId = stringResId;
        }


        @Override
        public boolean equals(Object obj) {
            return obj instanceof ActionItem &&
                    ((ActionItem) obj).stringResId == stringResId;
        }

        @Override
        public String toString() {
            return getString(stringResId);
        }
    }

    /**
     * Long-press handler for page images. It shows an action sheet with a save entry, and adds a
     * QR entry once decoding the same image succeeds.
     */
    @NBSInstrumented
    public class ImageLongClickHandler implements View.OnLongClickListener {

        public String imageUrl;
        public ArrayList<ActionItem> items;
        public McActionSheet.ListAdapter<ActionItem> adapter;
        public final ActionItem qrAction = new ActionItem(com.branoro.connect.R.string.photo_view_action_more_qr);
        public com.google.zxing.Result qrResult;

        /**
         * The list starts with only the save entry. The QR entry passes the decoded result to
         * MideaScanCallback as if it had been scanned, and the save entry asks for storage
         * permission first.
         */
        @SuppressLint("MissingPermission")
        public ImageLongClickHandler() {
            items = new ArrayList<>();
            items.add(new ActionItem(com.branoro.connect.R.string.photo_view_action_more_save));
            adapter = new McActionSheet.ListAdapter<>(items);
            adapter.setOnItemClickListener((sheet, holder, item) -> {
                switch (item.stringResId) {
                    case com.branoro.connect.R.string.photo_view_action_more_qr:
                        if (qrResult != null) {
                            new MideaScanCallback(ModuleWebActivity.this).onAnalyzeSuccess(null, qrResult);
                        }
                        break;
                    case com.branoro.connect.R.string.photo_view_action_more_save:
                        new PermissionRequester(getActivity())
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(granted -> {
                                    if (granted) {
                                        saveImage();
                                    }
                                }, MLog::e);
                        break;
                    default:
                        break;
                }
            });
        }

        @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        @SuppressLint("MissingPermission")
        private void saveImage() {
            Observable.just(imageUrl)
                    .subscribeOn(Schedulers.io())
                    .map(url -> Glide.with(getContext())
                            .download(Uri.parse(url))
                            .submit()
                            .get())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(file -> GalleryUtil.saveImageToGallery(getContext(), file.getAbsolutePath()))
                    .compose(bindToLifecycle())
                    .subscribe(s -> {
                        showTips(2, getString(com.branoro.connect.R.string.p_session_save_to_gallery_success));
                    }, throwable -> {
                        MLog.e(throwable);
                        showTips(3, getString(com.branoro.connect.R.string.p_session_save_to_gallery_failed));
                    });
        }

        /**
         * Loads the image as a bitmap of at most 1000 by 1000 and tries ZBar first, then ZXing. If
         * both fail, map returns null, which RxJava 2 treats as an error, so the QR entry is added
         * only when a code is found. The entry is appended and the adapter is told about the
         * insert at the old item count.
         */
        private void loadQrFromImage(String imageUrl) {
            Observable.fromCallable(() -> ((BitmapDrawable) GlideApp.with(getActivity())
                    .load(imageUrl)
                    .submit(1000, 1000)
                    .get()).getBitmap()
            )
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .map(bitmap -> {
                        qrResult = QrDecoder.decodeWithZbar(bitmap);
                        if (qrResult == null) {
                            qrResult = QrDecoder.decodeWithZxing(bitmap);
                        }
                        return qrResult;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        int index = adapter.getItemCount();
                        items.add(qrAction);
                        adapter.notifyItemInserted(index);
                    }, MLog::e);
        }

        /**
         * Acts only when the pressed element is an image; other long presses return false so the
         * web view handles them. The QR entry from the previous image is removed before the sheet
         * opens, and decoding starts afterwards, so the entry may appear while the sheet is
         * already open.
         */
        @Override
        public boolean onLongClick(View v) {
            NBSActionInstrumentation.onLongClickEventEnter(v);
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result == null) {
                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }
            int type = result.getType();
            if (type != WebView.HitTestResult.IMAGE_TYPE) {
                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }
            imageUrl = result.getExtra();
            items.remove(qrAction);
            new McActionSheet.Builder()
                    .setAdapter(adapter)
                    .build()
                    .show(getSupportFragmentManager());
            loadQrFromImage(imageUrl);
            NBSActionInstrumentation.onLongClickEventExit();
            return true;
        }
    }

    /**
     * 页面中由JS收集的分享信息
     */
    public static class JsShareData {
        public int loading;
        public String wxUrl;
        public String title;
        public String description;
        public String shortcutIcon;
        /**
         * Integer.MIN_VALUE marks that the page sent no shareRange, so handlerJsResult keeps the
         * current value.
         */
        public int shareRange = Integer.MIN_VALUE;

        public String getDescription() {
            return description;
        }

        public int getLoading() {
            return loading;
        }

        public int getShareRange() {
            return shareRange;
        }

        public String getShortcutIcon() {
            return shortcutIcon;
        }

        public String getTitle() {
            return title;
        }

        public String getWxUrl() {
            return wxUrl;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setLoading(int loading) {
            this.loading = loading;
        }

        public void setShareRange(int shareRange) {
            this.shareRange = shareRange;
        }

        public void setShortcutIcon(String shortcutIcon) {
            this.shortcutIcon = shortcutIcon;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setWxUrl(String wxUrl) {
            this.wxUrl = wxUrl;
        }
    }

    /**
     * When the module shown has been refreshed, the loading text is hidden and its local files are
     * loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        if (moduleInfo != null && event.getModule() != null) {
            if (moduleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
                loadingTipsText.setVisibility(View.GONE);
                loadModuleWebInit(moduleInfo.getIdentifier());
            }
        }
    }

    /**
     * Maps install progress for the current module onto the loading texts; states 3, 2 and 6 each
     * have their own branch. With the quick-enter flag, state 3 hides the update panel and loads
     * the module, 2 and 6 show the installing and waiting texts, and 1 shows the load-failure
     * text. Any other state shows the percentage, or a generic loading text when the progress is
     * negative. Without the flag the same states update tips_tv and loadingTipsText instead of the
     * panel, and state 1 falls through to the progress branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        if (moduleInfo != null && moduleInfo.getIdentifier().equals(event.getModuleId())) {
            if (BuildConfigHelper.fH5QuickEnter()) {
                if (event.getState() == 3) {//安装成功
                    update_module_panel.setVisibility(View.GONE);
                    tips_tv.setText("安装成功,正在进入...");
                    loadModuleWeb(moduleInfo);
                } else if (event.getState() == 2) {
                    tips_tv.setText(com.branoro.connect.R.string.app_installing);
                    process_tv.setText(com.branoro.connect.R.string.app_installing);
                } else if (event.getState() == 6) {
                    tips_tv.setText(com.branoro.connect.R.string.waiting);
                    process_tv.setText(com.branoro.connect.R.string.waiting);
                } else if (event.getState() == 1) {
                    tips_tv.setText(com.branoro.wrap.R.string.tips_load_fail);
                    process_tv.setText(com.branoro.wrap.R.string.tips_load_fail);
                } else {
                    if (event.getProgress() >= 0) {
                        tips_tv.setText("已加载" + event.getProgress() + "%");
                        process_tv.setText("已加载" + event.getProgress() + "%");
                    } else {
                        process_tv.setText("加载中...");
                        tips_tv.setText("加载中...");
                    }
                }
            } else if (event.getState() == 3) {//安装成功
                tips_tv.setText("安装成功,正在进入...");
                loadModuleWeb(moduleInfo);
            } else if (event.getState() == 2) {
                tips_tv.setText(com.branoro.connect.R.string.app_installing);
                loadingTipsText.setText(com.branoro.connect.R.string.app_installing);
                loadingTipsText.setVisibility(View.VISIBLE);
            } else if (event.getState() == 6) {
                tips_tv.setText(com.branoro.connect.R.string.waiting);
                loadingTipsText.setText(com.branoro.connect.R.string.waiting);
                loadingTipsText.setVisibility(View.VISIBLE);
            } else {
                if (event.getProgress() >= 0) {
                    tips_tv.setText("已加载" + event.getProgress() + "%");
                    loadingTipsText.setText("已加载" + event.getProgress() + "%");
                } else {
                    process_tv.setText("加载中...");
                    loadingTipsText.setText("加载中...");
                }
                loadingTipsText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A failed refresh of the current module shows the retry state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        if (moduleInfo != null) {
            if (moduleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
                reLoadWebView();
            }
        }
    }

    /**
     * Shows the failure text and the retry button only while the full-screen loading mode is
     * active and closeLoading has not yet run; in every other case it does nothing.
     */
    private void reLoadWebView() {
        if (isLoading && showWaitView) {
            tips_tv.setText("加载失败");
            re_loading_btn.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Ends the loading mode: isLoading becomes false, so later errors no longer show the retry
     * state. The web view and container become visible and the loading views hide.
     */
    private void closeLoading() {
        isLoading = false;
        webView.setVisibility(View.VISIBLE);
        loading_bg.setVisibility(View.GONE);
        re_loading_btn.setVisibility(View.GONE);
        tips_tv.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the update panel with the module icon and a waiting text, unless the full-screen
     * loading mode is active.
     */
    private void showUpdateModulePanel() {
        if (showWaitView) {
            return;
        }
        update_module_panel.setVisibility(View.VISIBLE);
        if (moduleInfo != null) {
            //加载模块图标
            GlideUtil.loadModuleIcon(icon_iv, moduleInfo.getIcon());
            process_tv.setText(com.branoro.connect.R.string.waiting);
        }
    }

    /**
     * Hides the web view and its container behind the loading background; closeLoading reverses
     * this.
     */
    public void openLoading() {
        webView.setVisibility(View.INVISIBLE);
        loading_bg.setVisibility(View.VISIBLE);
        tips_tv.setVisibility(View.VISIBLE);
        container.setVisibility(View.INVISIBLE);
    }

    /**
     * 添加或更新H5模块
     *
     * @param info
     * @param add  true 时添加模块，否则在模块空闲时更新
     */
    private void updateModuleV5(ModuleInfo info, boolean add) {
        showUpdateModulePanel();
        try {
            if (add) {
                iModule.add(info);
            } else if (!info.isBusy()) {
                iModule.update(info);
            }
        } catch (RemoteException e) {
            MLog.e(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlKickedEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenWebviewEvent event) {
        closeLoading();
    }

    /**
     * Connects the activity to the remote service. The constructor registers with EventBus and
     * either handles the connection at once or binds the service and waits for the sticky
     * connection event. initialized and the unregister make the setup run once even if both paths
     * fire.
     */
    public class ModuleWebActivitySubscriber {

        public boolean initialized = false;

        public ModuleWebActivitySubscriber() {
            EventBus.getDefault().register(this);
            MLog.i("WebAidlManger.isConnected()=" + WebAidlManger.isConnected());
            if (WebAidlManger.isConnected()) {
                onEvent(new WebServiceConnectEvent(null));
            } else {
                // nothing else binds the binder pool; its sticky Connected event lands in onEvent
                WebAidlManger.bindService(getApplicationContext());
            }
        }

        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onEvent(WebServiceConnectEvent event) {
            MLog.i("WebServiceConnectEvent hasInit=" + initialized);
            // The interfaces are copied before doAfterWebServiceBinding, which uses them at once.
            if (!initialized) {
                initialized = true;
                iModule = WebAidlManger.getInterface().getIModule();
                iApplication = WebAidlManger.getInterface().getIApplication();
                iServiceNo = WebAidlManger.getInterface().getIServiceNo();
                iAttachment = WebAidlManger.getInterface().getIAttachment();
                iMap = WebAidlManger.getInterface().getIMap();
                iMop = WebAidlManger.getInterface().getIMop();
                iPlugin = WebAidlManger.getInterface().getIPlugin();

                EventBus.getDefault().unregister(this);

                ModuleWebActivity.this.doAfterWebServiceBinding();

            }
        }
    }

    /**
     * Receiver that passes a scanned barcode into the given web view's window.$scanCodeData,
     * escaped the same way as scanReceiver.
     */
    @NBSInstrumented
    public static class PdaScanBroadcastReceiver extends BroadcastReceiver {

        public WebView mWebView;

        public PdaScanBroadcastReceiver(WebView webView) {
            mWebView = webView;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String barcode = intent.getExtras().getString("barcode").replace("\\", "\\\\").replace("\"", "\\\"");
            mWebView.loadUrl("javascript:window.$scanCodeData(\"" + barcode + "\")");
        }
    }

    /**
     * Receiver for download-complete broadcasts that checks the id with the attachment service and
     * then asks it for the download status.
     */
    public static class AttachmentBroadcastReceiver extends BroadcastReceiver {

        public IAttachment mIAttachment;

        public AttachmentBroadcastReceiver(IAttachment iAttachment) {
            mIAttachment = iAttachment;
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast without an id gives 0; isValidDownloadId decides what to do with it.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
                if (mIAttachment.isValidDownloadId(id)) {
                    mIAttachment.queryDownloadStatus(id);
                }
            } catch (RemoteException e) {
                MLog.e(e);
            }

        }
    }

    /**
     * Remote callback that reloads module info once widgets are loaded. It holds the activity
     * weakly, so a pending callback does not keep a closed activity alive.
     */
    public class WidgetsLoadedCallback extends IAfterGetWidgets.Stub {

        public WeakReference<ModuleWebActivity> activityRef;

        public String identifier;

        public WidgetsLoadedCallback(ModuleWebActivity activity, String identifier) {
            this.activityRef = new WeakReference<>(activity);
            this.identifier = identifier;
        }

        @Override
        public void doAfter() {
            try {
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }
                // The activity is checked again after the remote query, because it may have been
                // collected while the query ran.
                ModuleInfo module = iModule.queryForIdentifier(identifier);
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }
                activityRef.get().moduleInfo = module;
                if (module == null) {
                    ToastUtils.showShort(getContext(), getString(com.branoro.connect.R.string.module_no_right));
                    activityRef.get().finish();
                } else {
                    activityRef.get().loadModule();
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }

    }

    /**
     * 需要交给第三方应用打开的url前缀
     */
    public final String[] filterURL = {
            "weixin://",
            "alipays://",
            "com.icbc.androidclient://",
            "bankabc://",
            "bocmbciphone://h5://",
            "ccbapp://main.ccb.com://",
            "bocom://",
            "cmbmobilebank://",
            "com.pingan.paces.ccms://anydoor://",
            "psbc://mainpage://"
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatingMapLocationEvent event) {
        MLog.d("locationing ModuleWebActivity onEvent UpdatingMapLocationEvent " + AppUtil.getProcessName());
        if (event != null && appView != null) {
            appView.sendJavascript("javascript:mideaUpdateLocation(" + event.getJsonObject() + ")");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshWebEvent event) {
        try {
            webView.reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlAppBackGroundEvent event) {//进后台
        MLog.d(TAG, "AidlAppBackGroundEvent");
        webView.loadUrl(ModuleHelper.getBackgroundScript(event));
    }
}
