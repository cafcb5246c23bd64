/*
 * Shows an installed H5 module package inside a Cordova web view and connects that page to native
 * services reached over AIDL. onViewCreated fixes the module identifier and defers initCordova to
 * the first idle pass of the main queue. initCordova builds and configures the web view and
 * creates a WebServiceConnector, which waits for the service binding, fills the shared interface
 * fields and then calls doAfterWebServiceBinding. That call starts loadModule, which either loads
 * the local package or asks the service to update it; progress, failure and change events then
 * drive the loading overlay and the final loadUrl. The WebClient intercepts special navigation
 * markers and rewrites URLs with user credentials through fillInUrl. The page's head metadata
 * feeds sharing, and a long-press listener saves images and offers QR decoding.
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
import android.os.MessageQueue;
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
import com.branoro.utils.BuildConfigHelper;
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
import com.branoro.commonui.model.H5WalletInfo;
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
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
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
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.network.signal.ModuleHelper;
import app.qrcode.QrDecoder;
import app.prefs.JsCallHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that implements McModuleWeb on top of the Cordova base fragment. Its public fields are
 * shared mutable state: the nested WebClient, ChromeClient, image listener and connector read and
 * write them directly, mostly on the main thread.
 */
@NBSInstrumented
public class CcsModuleWebFragment extends CcsBaseFragment implements McModuleWeb{

    /**
     * Sentinel share range. handlerJsResult leaves shareRange alone when it is 0, -1 or this
     * value. onOptionsItemSelected skips sharing only for -1, so this value still opens the share
     * sheet.
     */
    public static final int EXTRA_SHARE_OPT_HIDE = -100;

    /**
     * Script evaluated in the page when the more menu item is tapped. It reads meta tags named
     * title, description, shareRange and loading, the href of a link with rel "shortcut icon", the
     * document title and the content of the first head element with class wxUrl, and returns them
     * as one JSON string. shareRange starts as '2' and is replaced only by non-empty content.
     * Because evaluateJavascript returns the value as a quoted, escaped string literal,
     * handlerJsResult has to unwrap it before parsing.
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
            "    if(document.head.getElementsByClassName('wxUrl')&&document.head.getElementsByClassName('wxUrl')[0])" +
            "{" +
            "    obj.wxUrl = document.head.getElementsByClassName('wxUrl')[0].getAttribute('content');" +
            "}" +
            "    return JSON.stringify(obj);\n" +
            "})();\n";
    public IntentFilter filter;
    /**
     * Created in registerAttachmentReceiver only after the service is bound. onDestroy unregisters
     * it only when it is non-null, so a fragment destroyed before binding skips the unregister
     * call.
     */
    public BroadcastReceiver attachmentReceiver;//下载文件广播接收器

    @BindView(com.branoro.connect.R.id.goback_iv)
    public ImageView goback_iv;

    @BindView(com.branoro.connect.R.id.drag_layout)
    public CoordinatorLayout drag_layout;

    @BindView(com.branoro.wrap.R.id.toolbar)
    public Toolbar toolbar;

    @BindView(com.branoro.out.css.R.id.progress_bar)
    public ProgressBar progress_bar;

    @BindView(R.id.container)
    public RelativeLayout container;


    /**
     * Assigned in initCordova from appView.getView(). It is null until the first idle pass after
     * onViewCreated.
     */
    public McWebView webView;

    @BindView(com.branoro.connect.R.id.loading_tv)
    public TextView loading_tv;

    @BindView(com.branoro.connect.R.id.loading_img)
    public ImageView loading_img;

    @BindView(com.branoro.connect.R.id.re_loading_btn)
    public Button re_loading_btn;

    @BindView(com.branoro.wrap.R.id.loading_progress)
    public MaterialProgressBar loading_progress;

    @BindView(com.branoro.connect.R.id.loading_bg)
    public RelativeLayout loading_bg;

    @BindView(com.branoro.connect.R.id.layout_loading)
    public LinearLayout layout_loading;

    /**
     * title, content and imageUrl are filled by handlerJsResult from the page metadata, and
     * share() reads them.
     */
    public String title;
    public String content;
    public String imageUrl;
    /**
     * Set from the sid query parameter in fillInUrl. When it is positive, getServiceInfo fetches
     * the subscription info and onPageFinished passes it to the page.
     */
    public Integer serviceNoId;
    /**
     * share() first puts this value, with the token removed, into the bundle and then overwrites
     * it with the current page URL when webView.getUrl() succeeds. handlerJsResult also inspects
     * it to decide whether to keep the page title.
     */
    public String url;
    /**
     * Fixed in getIntentExtras. It is matched against module ids in the refresh events and sent
     * with WebViewOnResumeEvent.
     */
    public String identifier;
    /**
     * iModule through iPlugin are the AIDL interfaces. They stay null until
     * WebServiceConnector.onEvent assigns them all at once, right before doAfterWebServiceBinding
     * runs.
     */
    public IModule iModule;
    public IApplication iApplication;
    public IServiceNo iServiceNo;
    public IAttachment iAttachment;
    public ServiceInfo serviceInfo;
    public IMap iMap;
    public IMop iMop;
    public IPlugin iPlugin;
    public String sharePageTitle;
    public String wxUrl;
    public String titleWeb;
    public From from = From.MAIN;
    public ModuleInfo moduleInfo;

    /**
     * Relative entry path inside the module package, handed to getSDFile2 when the local URL is
     * built.
     */
    public String h5File;//加载本地h5文件的路径

    public boolean isFromChainWork;
    public H5WalletInfo h5WalletInfo;

    /**
     * Share visibility code. It defaults to 2, matching the script's default, and -1 suppresses
     * the share sheet.
     */
    public int shareRange = 2;
    public boolean autoUpdate;
    public boolean updateCheck = false;
    /**
     * reLoadWebView shows the retry button and message only while this is true. closeLoading
     * clears it, so errors after the page has opened leave the UI alone.
     */
    public boolean isLoading = true;
    /**
     * Set after loadModuleWebInit tries loadUrl, even when that call threw and was only logged.
     */
    public boolean isLoad;
    public boolean mideaPay = false;
    /**
     * Set by a file-not-found load error. It makes the next retry tap run a module update instead
     * of a plain reload.
     */
    public boolean isReloadWebFile = false;
    /**
     * Its agent string is a format that receives the app version name and the current language in
     * initCordova.
     */
    public UserAgentType userAgentType = UserAgentType.Unknown;

    /**
     * When true, loadModule loads the bundled asset entry page and skips the installed-package and
     * update checks.
     */
    public boolean isEngineer=false;

    /**
     * Static, so it holds only the IAttachment passed in and no reference to the fragment. It
     * checks each completed download against that service.
     */
    public static class AttachmentBroadcastReceiver extends BroadcastReceiver{

        public IAttachment mIAttachment;

        public AttachmentBroadcastReceiver(IAttachment iAttachment) {
            this.mIAttachment = iAttachment;
        }

        @Override public void onReceive(Context context, Intent intent) {
            try {
                // A missing extra yields id 0. isValidDownloadId decides whether the id is queried
                // at all.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                if (mIAttachment.isValidDownloadId(id)) {
                    mIAttachment.queryDownloadStatus(id);
                }
            } catch (RemoteException e) {
                MLog.e(e);
            }
        }
    }

    /**
     * Always returns false, so the showLoading branch in initCordova is never taken.
     */
    private boolean isNeedNativeLoading() {
        return false;
    }

    @Override public void fragmentResume() {
    }
	
	/**
	 * Needs the ButterKnife views bound in onCreateView, because it touches the progress bar,
	 * container and loading widgets. super.init() must run first because it creates appView, whose
	 * view becomes webView. Creating the WebServiceConnector last ensures the web view and its
	 * clients exist before the module load can start.
	 */
	private void initCordova() {
        if (from != From.MAIN && WebHelper.isWebUrl(url) && isNeedNativeLoading()) {
            showLoading();
        }
        progress_bar.setVisibility(View.VISIBLE);
        super.init();
        webView = (McWebView) appView.getView();
        // Kept invisible until closeLoading, which an OpenWebviewEvent triggers.
        webView.setVisibility(View.INVISIBLE);

        // Installs this fragment's own clients, so URL interception, credential filling, error
        // display and progress handling apply to every page.
        webView.setWebViewClient(new WebClient(webView.getParentEngine()));
        webView.setWebChromeClient(new ChromeClient(webView.getParentEngine()));
        // Hardware layer on Lollipop and later, software layer on older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        container.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings webSettings = webView.getSettings();
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setTextZoom(100);//禁止字体大小跟随系统变化
        webSettings.setSupportZoom(true);
    	
    	
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Geolocation is enabled above, and its database is stored under the app's private files
        // directory.
        webSettings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());
        // The agent format gets the version name and language; the result is appended to the
        // system user agent after a fixed marker, so pages can tell they run inside this app.
        String ua = String.format(userAgentType.getAgent(), SystemUtil.getVersionName(getContext()), LocaleHelper.getLanguage(getContext()));
        String ual = webSettings.getUserAgentString()+String.format("/mideaConnect %s", ua);
        webSettings.setUserAgentString(ual);
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        } else {
            // Below KitKat, images are held back during the load; onPageFinished turns automatic
            // image loading back on.
            webSettings.setLoadsImagesAutomatically(false);
        }
        // The instance is not stored. Its constructor registers it on EventBus, which keeps it
        // alive until the connection event arrives and it unregisters itself.
        new WebServiceConnector();

        // The FLAG_DEBUGGABLE bit is set only in debuggable builds, so remote debugging is
        // configured only for those builds on KitKat and later.
        if (0 != (webView.getContext().getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            enableRemoteDebugging();
        }

        webView.setOnLongClickListener(new ImageLongClickListener());
		
        Glide.with(loading_img.getContext()).load(com.branoro.connect.R.drawable.mc_out_ccs_loading).into(loading_img);
        ((View) loading_tv.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CcsModuleWebFragment.this.handleLoadModule(identifier);
            }
        });
        loading_tv.setText("努力加载中...");
    	
        // Retry handler. It hides itself first, then asks for a fresh package when the module is
        // updatable, missing locally or flagged by a file-not-found error. Otherwise it only
        // reloads the current page. The flag is cleared before the update, so the next retry
        // reloads unless the error happens again.
        re_loading_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                re_loading_btn.setVisibility(View.GONE);

                try {
                    if (moduleInfo.isUpdatable() || !iModule.isExits(moduleInfo) || isReloadWebFile) {
                        CcsModuleWebFragment.this.isReloadWebFile = false;
                        iModule.update(moduleInfo);
                    } else {
                        webView.reload();
                    }
                } catch (Exception e) {
                    // Any failure here, including an AIDL RemoteException or a null moduleInfo, is
                    // only logged. The button stays hidden.
                    MLog.e(e.getMessage());
                }
            }
        });
    }

    /**
     * Runs once, from WebServiceConnector.onEvent on the main thread, after every interface field
     * is set. The scanner is initialised before the module load. The attachment receiver is
     * registered after it, because it needs iAttachment.
     */
    public synchronized void doAfterWebServiceBinding() {
        try {
            iPlugin.initScan(identifier);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        handleLoadModule(identifier);
        registerAttachmentReceiver();
        // fromCallable without subscribeOn runs getServiceInfo synchronously on this thread. The
        // empty error consumer keeps a RemoteException from escaping as an unhandled Rx error.
        Observable.fromCallable(() -> {
            getServiceInfo();
            return true;
        }).doOnError(MLog::e).subscribe(r -> { }, t -> { });
    }

    /** A local page (no host) or the company's own host may be given the user's token. */
    private static boolean isFillInAllowed(String url) {
        String host = Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) || host.equalsIgnoreCase("corp.example") || host.toLowerCase().endsWith(".corp.example");
    }

    /**
     * Returns the URL with user credentials filled in. When the URL contains neither the corporate
     * host string nor "articleDetail", only username and token parameters that already exist are
     * replaced, and the token only when the pay flag is off. Otherwise the sid parameter is read
     * into serviceNoId, and token and username are set without encoding, but only for hosts
     * isFillInAllowed accepts. Placeholder substitution and the aspect hook run last. A null URL
     * skips straight to addFlavorTokenForWeb.
     */
    private String fillInUrl(String url) throws RemoteException {
        if (url != null) {
            String tempUrl = url;
            // Example: a URL on another host with a username query parameter has that value
            // replaced by getLastUid(). The same URL without that parameter gets none added.
            if(!url.contains("corp.example") && !url.contains("articleDetail")){
                if (url.contains("username")) {
                    try {
                        URLParser parser = new URLParser(url);

                        parser.updateParams("username", iApplication.getLastUid());
                        tempUrl = parser.toStringWithOutEncode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The token step parses tempUrl, so it keeps the username rewrite made just above.
                if (url.contains("token") && !mideaPay) {
                    try {
                        URLParser parser = new URLParser(tempUrl);
                        parser.updateParams("token", iApplication.getAccessToken());
                        tempUrl = parser.toStringWithOutEncode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                try {
                    URLParser parser = new URLParser(url);
                    if(!TextUtils.isEmpty(parser.getParam("sid"))){
                        // A non-numeric sid makes parseInt throw. The catch below then leaves
                        // tempUrl equal to the original URL, so neither sid nor credentials are
                        // applied.
                        serviceNoId = Integer.parseInt(parser.getParam("sid"));
                    }
                    // Adding parameters depends on the host check, so a URL that merely mentions
                    // the corporate host in its path or query does not receive the token.
                    if (!mideaPay && isFillInAllowed(url)) {
                        parser.updateParamsWithOutEncode("token", iApplication.getAccessToken());
                        parser.updateParamsWithOutEncode("username", iApplication.getLastUid());
                    }
                    tempUrl = parser.toStringWithOutEncode();
                }catch (Exception e){
                    MLog.e(e);
                    e.printStackTrace();
                }
            }

            // The placeholder checks test the original url but replace inside tempUrl, so they
            // stack with the parameter rewrites above.
            if (url.contains("$username")) {
                tempUrl = tempUrl.replace("$username", iApplication.getLastUid());
            }
            if (url.contains("$mam_token")) {
                tempUrl = tempUrl.replace("$mam_token", iApplication.getAccessToken());
            }
            if (url.contains("$base_appkey")) {
                tempUrl = tempUrl.replace("$base_appkey", iApplication.getAppkey());
            }
            try {
                if (url.contains("$language")) {
                    String language = iApplication.getLanguage();
                    // An empty language falls back to "zh", and the value is lowercased; for
                    // example "EN" becomes "en".
                    language = TextUtils.isEmpty(language) ? "zh" : language;
                    tempUrl = tempUrl.replace("$language", language.toLowerCase());//语言
                }
            } catch (Exception e) {
                MLog.e(e);
            }
            url = tempUrl;
        }

        url= addFlavorTokenForWeb(url);


        return url;
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableRemoteDebugging() {
        try {
            WebView.setWebContentsDebuggingEnabled(false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    public class WebClient extends McWebViewClient {

        public boolean pageLoadFailed = false;

        public WebClient(McWebViewEngine parentEngine) {
            super(parentEngine);
        }

        /**
         * Lets the aspect hook attach cookies to each sub-resource request before default
         * handling.
         */
        @Override public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            addFlavorCookieForWebRequest(view, url);
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Returns true, meaning the URL is consumed, when overrideUrlLoading handled it or when
         * filling the URL threw a RemoteException. Otherwise super decides using the
         * credential-filled URL, not the original one.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            MLog.i("overrideUrlLoading:" + url);

            try {
                if (overrideUrlLoading(url)) return true;

                return super.shouldOverrideUrlLoading(webView, fillInUrl(url));
            } catch (RemoteException e) {
                MLog.e(e.getMessage());
            }
            return true;
        }

        /**
         * 证书校验失败时取消加载
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        /**
         * Error path for API 23 and later. Only main-frame failures set pageLoadFailed, but every
         * failing request, sub-resources included, reaches reLoadWebView. A file-not-found error
         * also flags the next retry to update the package, and a connection reset gets the
         * network-unstable text instead of the generic failure text.
         */
        @Override @RequiresApi(api = Build.VERSION_CODES.M)
        public void onReceivedError(
                final WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request.isForMainFrame()) {
                    pageLoadFailed = true;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MLog.i("CcsModuleWebActivity onReceivedError 加载失败：" + error.getDescription().toString());
            }

            // getDescription() returns a CharSequence; TextUtils.equals compares its content with
            // the string.
            if (TextUtils.equals("net::ERR_FILE_NOT_FOUND", error.getDescription())) {
                isReloadWebFile = true;
            }
            if (TextUtils.equals("net::ERR_CONNECTION_RESET", error.getDescription())) {
                reLoadWebView("网络不稳定,请稍等");
            } else {
                reLoadWebView("加载失败");
            }
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // 新版本系统由上面的重载方法处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            // Only these error codes mark the load as failed, and only when the failing URL is the
            // page's own URL.
            boolean willShowWebError = errorCode == ERROR_HOST_LOOKUP
                    || errorCode == ERROR_CONNECT
                    || errorCode == ERROR_TIMEOUT
                    || errorCode == ERROR_BAD_URL
                    || errorCode == ERROR_FILE
                    || errorCode == ERROR_FILE_NOT_FOUND;
            if (TextUtils.equals(failingUrl, view.getUrl()) && willShowWebError) {
                pageLoadFailed = true;
                runOnUiThread(new Runnable() {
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
        public void onReceivedHttpError(
                WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Every HTTP error status, including sub-resource ones, shows the retry button while
            // the loading overlay is still up.
            super.onReceivedHttpError(view, request, errorResponse);
            MLog.i("CcsModuleWebActivity onReceivedHttpError 加载失败：code = " + errorResponse.getStatusCode());
            reLoadWebView("加载失败");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The tips dialog is hidden before default handling, so it closes even if super or the
            // script call below fails.
            hideTipsDialog();
            super.onPageFinished(view, url);
            try {
                // Turns automatic image loading back on when initCordova turned it off on systems
                // below KitKat.
                if (webView.getSettings() != null && !webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                if (serviceNoId != null && serviceNoId > 0) {
                    MLog.i("has call sendAppkeyAndSid");
                    // Example: base app key k and sid 12 give the call
                    // sendAppkeyAndSid('k','12');.
                    String js = "sendAppkeyAndSid('" + ConnectApplication.getInstance().getBaseAppKey()+ "'," + "'" + serviceNoId + "');";
                    JsCallHelper.evaluate(webView, js, s -> MLog.i("sendAppkeyAndSid onReceiveValue" + s));
                }
            } catch (Exception e) {
                MLog.i("CcsModuleWebActivity onPageFinished：" + e.getMessage());
            }
            MLog.i("CcsModuleWebActivity onPageFinished 加载完成");
            // Subscribers on RxBus learn that the page finished; onPageStarted posts the matching
            // start event.
            RxBus.Companion.getDefault().post(new ModuleWebLoadEvent(ModuleWebLoadEvent.ACTION.PAGE_FINISH));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A page load that begins with the fixed payment-return prefix ends the activity with
            // RESULT_OK, passing the URL under the "retrun_url" extra key. super still runs
            // afterwards.
            if (url.startsWith("http://jr.corp.example/payreturnurlh5")) {
                Intent intent = new Intent();
                intent.putExtra("retrun_url", url);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
            super.onPageStarted(view, url, favicon);
            RxBus.Companion.getDefault().post(new ModuleWebLoadEvent(ModuleWebLoadEvent.ACTION.PAGE_START));
            // Reset after super, so a new navigation starts without the previous page's failure.
            pageLoadFailed = false;
        }
    }


    /**
     * The identifier is fixed. If the database lookup throws, moduleInfo stays null and loadModule
     * later logs the resulting exception without loading.
     */
    public void getIntentExtras() {
        try {
            identifier = "com.branoro.engineer.oaiamModule.ms";
            moduleInfo = ModuleDao.getInstance(ConnectApplication.getInstance()).queryForIdentifier(identifier);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless serviceNoId is positive. The AIDL callback stores the ServiceInfo and
     * copies its title into sharePageTitle; the toolbar change is posted with runOnUiThread, and
     * the toolbar is shown only for a non-empty title.
     */
    public void getServiceInfo() throws RemoteException {
            if (serviceNoId != null && serviceNoId > 0) {
                iServiceNo.fetchSubscribe(serviceNoId, new IGetServiceInfoCallBack.Stub() {
                    @Override
                    public void callBack(ServiceInfo serviceInfo) throws RemoteException {
                        CcsModuleWebFragment.this.serviceInfo = serviceInfo;
                    if (CcsModuleWebFragment.this.serviceInfo != null) {
                        CcsModuleWebFragment.this.sharePageTitle = CcsModuleWebFragment.this.serviceInfo.getTitle();
                        runOnUiThread(() -> {
                            toolbar.setTitle(sharePageTitle);
                            if (!TextUtils.isEmpty(sharePageTitle)) {
                                toolbar.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    }
                });


            }

    }

    /**
     * Reverses fillInUrl's token step for URLs leaving the app: each literal occurrence of the
     * current token becomes the $mam_token placeholder, which fillInUrl fills again when the link
     * is opened. Example: with token abc, a URL ending token=abc becomes token=$mam_token. An
     * empty token, or an exception from the service call, returns the URL unchanged.
     */
    private String removeToken(String url) {
        try {
            String token = iApplication.getAccessToken();
            url = TextUtils.isEmpty(token) ? url : url.replace(token, "$mam_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private void share() {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        // This field-based URL is replaced by the live page URL a few lines below whenever
        // webView.getUrl() succeeds.
        bundle.putString("url", removeToken(url));
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("wxUrl", wxUrl);
        // Concatenation turns a null serviceNoId into the string "null".
        bundle.putString("sid", serviceNoId + "");
        bundle.putString("sharePageTitle", sharePageTitle);
        bundle.putInt("shareRange", shareRange);
        try {
            bundle.putString("url", removeToken(webView.getUrl()));
        } catch (Exception e) {

        }

        // The listener inflates the share-result layout into a long toast centred on screen.
        MCShareFragment.Companion.newInstance(bundle).listener(
                () -> {
                    View layout = getLayoutInflater().inflate(com.branoro.connect.R.layout.mc_share_result, null);
                    Toast toast = new Toast(getActivity().getApplicationContext());
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                }
        ).show(getChildFragmentManager());
    }

    /**
     * Parses the jsStr result and updates the share fields. done runs in finally, so the share
     * still proceeds after the loading toast return, after the early return and after a JSON
     * error. An empty result skips both the parsing and done.
     */
    public void handlerJsResult(String result, Runnable done) {
        try {
            if (!TextUtils.isEmpty(result)) {
                try {

                    // Unwraps the literal returned by evaluateJavascript. Example:
                    // "{\"title\":\"A\"}" with its outer quotes becomes {"title":"A"} once the
                    // escapes are replaced and the first and last characters are removed.
                    result = result.replace("\\\"", "\"");
                    result = result.substring(1, result.length() - 1);
                    JSONObject obj = new JSONObject(result);
                    // optInt also accepts the numeric string "1" that the script produces, and
                    // that value shows the loading toast.
                    if (obj.optInt("loading") == 1) {
                        ToastUtils.showShort(getContext(), com.branoro.news.R.string.loading);
                        return;
                    }

                    // Overwritten every time, so a page without the wxUrl element clears any
                    // earlier value to an empty string.
                    wxUrl = obj.optString("wxUrl");

                    if (!TextUtils.isEmpty(obj.optString("title"))) {
                        title = obj.optString("title");
                    }

                    if (!TextUtils.isEmpty(obj.optString("description"))) {
                        content = obj.optString("description");
                    }
                    if (!TextUtils.isEmpty(obj.optString("shortcutIcon"))) {
                        String icon = obj.optString("shortcutIcon");
                        // Only icons whose URL ends in png or jpg become the share image.
                        if (icon.endsWith("png") || icon.endsWith("jpg")) {
                            imageUrl = obj.optString("shortcutIcon");
                        }
                    }


                    // The page's shareRange is adopted only when the current value is not 0, -1 or
                    // the hide sentinel, and the hosting activity's intent has no shareRange
                    // extra. An explicit caller setting therefore wins over page metadata.
                    if (shareRange != 0 && -1 != shareRange && shareRange != EXTRA_SHARE_OPT_HIDE
                            && (getActivity().getIntent().getExtras() == null || !getActivity().getIntent().getExtras()
                            .containsKey("shareRange"))) {
                        shareRange = obj.optInt("shareRange");
                    }


                    // For service-number pages, the service icon and title fill a missing image
                    // and title, and the page title from onReceivedTitle fills an empty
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
                    if (TextUtils.isEmpty(title)) {
                        title = webView.getTitle();
                    }

                    // Service-number pages with an empty URL, or one containing "corp", keep the
                    // title chosen above, and done still runs through finally.
                    if (serviceNoId != null && (TextUtils.isEmpty(url) || url.contains("corp"))) {
                        return;
                    }
                    title = obj.optString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    done.run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showFloat() {
        // showFloat and hideFloat post through runOnUiThread. showTitle and hideTitle touch the
        // toolbar directly, so they need callers on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                goback_iv.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideFloat() {
        runOnUiThread(new Runnable() {
            public void run() {
                goback_iv.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showTitle() {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTitle() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        /**instrumented**/
        NBSFragmentSession.fragmentOnCreateViewBegin(this, parent);
        // Binding here is what makes the @BindView fields valid before initCordova runs on the
        // later idle pass.
        View view = inflater.inflate(com.branoro.connect.R.layout.activity_css_module_web, parent, false);
        ButterKnife.bind(this, view);
        /**instrumented**/
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    /**
     * Tells the module service to refresh this module, then releases the download receiver, shake
     * listener and location updates. Next it removes the web view from the container and destroys
     * appView. super.onDestroy() sits in finally so the lifecycle completes even when a cleanup
     * step throws.
     */
    @Override public void onDestroy() {
        MLog.v(MideaCordovaFragment.TAG, "onDestroy");
        if (null != iModule) {
            try {
                iModule.refreshModule(moduleInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        try {
            // 删除广播
            if(null != attachmentReceiver) {
                getActivity().unregisterReceiver(attachmentReceiver);
            }

            if(null!=iPlugin){
                iPlugin.shakeStop();
            }
            if (iMap != null) {
                iMap.stopUpdatingLocation();
            }
        } catch (Exception e) {
            MLog.e(e);
        }

        try {
            // The web view is detached from the container before appView.handleDestroy tears it
            // down.
            container.removeAllViews();
            if (null != appView) {
                appView.handleDestroy();
                appView = null;
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            super.onDestroy();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The more action runs jsStr, feeds the result to handlerJsResult, and opens the share
        // sheet unless shareRange ended up -1.
        if (item.getItemId() == com.branoro.wrap.R.id.action_more) {
            JsCallHelper.evaluate(webView, jsStr, s ->{
                handlerJsResult(s, () -> {
                    if(shareRange!=-1) {
                        share();
                    }
                });
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Menu entry keyed by a string resource. Equality compares only resId, which lets
     * actionItems.remove(qrAction) drop the QR entry. toString resolves the resource, giving the
     * entry's label text.
     */
    public class ActionItem {

        public int resId;

        public ActionItem(int resId) {
            this.resId = resId;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof ActionItem && ((ActionItem) obj).resId == this.resId;
        }

        @NonNull
        @Override
        public String toString() {
            return getString(resId);
        }

    }

    // 长按网页图片：保存图片，识别到二维码时追加扫码选项
    @NBSInstrumented
    public class ImageLongClickListener implements View.OnLongClickListener {

        /**
         * One shared QR entry. It is removed on each long press and appended again only when
         * decoding succeeds.
         */
        public final ActionItem qrAction = new ActionItem(com.branoro.connect.R.string.photo_view_action_more_qr);
        public String longPressUrl;
        /**
         * Starts with just the save entry; the adapter below wraps this same list, so changes to
         * it show up in the sheet.
         */
        public ArrayList<ActionItem> actionItems = new ArrayList<>();
        public McActionSheet.ListAdapter<ActionItem> adapter;
        public Result qrResult;

        @SuppressLint("MissingPermission")
        public ImageLongClickListener() {
            actionItems.add(new ActionItem(com.branoro.connect.R.string.photo_view_action_more_save));
            adapter = new McActionSheet.ListAdapter<>(actionItems);
            // The sheet's click handler dispatches on the entry's resource id.
            adapter.setOnItemClickListener((sheet, holder, item) -> {
                switch (item.resId) {
                    case com.branoro.connect.R.string.photo_view_action_more_qr:
                        if (qrResult != null) {
                            // Hands the decoded result to the scan callback as if it came from the
                            // camera scanner.
                            new MideaScanCallback(getContext()).onAnalyzeSuccess(null, qrResult);
                        }
                        break;
                    case com.branoro.connect.R.string.photo_view_action_more_save:
                        // Storage permission is requested when save is tapped. A denial does
                        // nothing, and request errors are logged.
                        new RxPermissions(getActivity())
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

        /**
         * Loads the long-pressed image with Glide on the io scheduler at up to 1000 by 1000, then
         * tries ZBar and falls back to ZXing. A drawable that is not a BitmapDrawable makes the
         * cast throw, which ends in MLog.e. If both decoders return null, RxJava 2 rejects the
         * null value from map, so the error handler logs it and no QR entry is added.
         */
        private void loadQrCode(String imageUrl) {
            Observable.fromCallable(() -> {
                FutureTarget<Drawable> future =
                        GlideApp.with(getActivity()).load(imageUrl).submit(1000, 1000);
                return ((BitmapDrawable) future.get()).getBitmap();
            })
                    .subscribeOn(Schedulers.io())
                    .compose(CcsModuleWebFragment.this.bindToLifecycle())
                    .map(bitmap -> {
                        qrResult = QrDecoder.decodeWithZbar(bitmap);
                        if (qrResult == null) {
                            qrResult = QrDecoder.decodeWithZxing(bitmap);
                        }
                        return qrResult;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // The entry is appended at the current end, and the adapter is told about
                        // that single insertion so the open sheet grows in place.
                        int position = adapter.getItemCount();
                        actionItems.add(qrAction);
                        adapter.notifyItemInserted(position);
                    }, MLog::e);
        }

        @SuppressLint("MissingPermission")
        @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        private void saveImage() {
            Observable.just(longPressUrl)
                    .subscribeOn(Schedulers.io())
                    .map(url -> Glide
                            .with(getContext())
                            .download(Uri.parse(url))
                            .submit().get())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(file -> GalleryUtil.saveImageToGallery(getContext(), file.getAbsolutePath()))
                    .compose(CcsModuleWebFragment.this.bindToLifecycle())
                    .subscribe(uri -> {
                        showTips(2, getString(com.branoro.connect.R.string.p_session_save_to_gallery_success));
                    }, e -> {
                        MLog.e(e);
                        showTips(3, getString(com.branoro.connect.R.string.p_session_save_to_gallery_failed));
                    });
        }

        @Override
        public boolean onLongClick(View v) {
            // Only image hits are handled; returning false for other hit types leaves the long
            // press to default handling.
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result == null) return false;

            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                longPressUrl = result.getExtra();
                // Clears the previous image's QR entry before the sheet opens. The new entry
                // appears later if decoding succeeds.
                actionItems.remove(qrAction);
                new McActionSheet.Builder().setAdapter(adapter).build().show(getChildFragmentManager());
                loadQrCode(longPressUrl);
                return true;
            }

            return false;
        }
    }

    private void reLoadWebView(final String message) {
        // Errors that arrive after closeLoading cleared isLoading are ignored here.
        if(isLoading) {
            re_loading_btn.setVisibility(View.VISIBLE);
            loading_tv.setText(message);
        }
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        super.onReceivedError(errorCode, description, failingUrl);
    }

    /**
     * 判断文件是否是下载文件类型
     */
    public static boolean isDownloadType(String url) {
        String[] downTypes = {"application/vnd.android.package-archive", "application/vnd.android",
                "application/zip"};
        String type = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        int i = 0;
        while (i < downTypes.length) {
            if (TextUtils.equals(downTypes[i++], mimetype)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断文件是否是office文件pdf word excel ppt
     *
     * @param url 欲打开的文件url
     * @return 文件的mime type
     */
    public static String isOfficeFileType(String url) {
        String[] mimeTypes = {
                "application/pdf",
                "application/msword",
                "application/vnd.ms-powerpoint",
                "application/vnd.ms-excel"};
        String type = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        int i = 0;
        while (i < mimeTypes.length) {
            if (TextUtils.equals(mimeTypes[i++], mimetype)) {
                return mimetype;
            }
        }
        return null;
    }


    // 等待web服务连接后获取各AIDL接口
    public class WebServiceConnector {
        /**
         * Guards against a second delivery: registering with a sticky subscriber can deliver the
         * stored event immediately, and the constructor may call onEvent itself as well.
         */
        public boolean connected = false;

        public WebServiceConnector() {
            // Registration happens before the connection check, so an event posted in between is
            // not missed. If the service is already connected, the handler is run directly.
            EventBus.getDefault().register(this);
            if (WebAidlManger.isConnected()) {
                onEvent(new WebServiceConnectEvent(null));
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
        public void onEvent(WebServiceConnectEvent e) {
            if (connected) return;
            connected = true;
            // All seven interfaces are taken from the same WebAidlManger instance before any of
            // them is used.
            iModule = WebAidlManger.getInterface().getIModule();
            iApplication = WebAidlManger.getInterface().getIApplication();
            iServiceNo = WebAidlManger.getInterface().getIServiceNo();
            iAttachment = WebAidlManger.getInterface().getIAttachment();
            iMap = WebAidlManger.getInterface().getIMap();
            iMop = WebAidlManger.getInterface().getIMop();
            iPlugin = WebAidlManger.getInterface().getIPlugin();
            // Unregisters before starting the load, so later connection events do not reach this
            // connector.
            EventBus.getDefault().unregister(this);
            doAfterWebServiceBinding();
        }
    }


    private void registerAttachmentReceiver() {
        // 广播注册区
        attachmentReceiver = new AttachmentBroadcastReceiver(iAttachment);
        getActivity().registerReceiver(attachmentReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    // 空实现，由 @McAspect 织入
    @McAspect
    private void addFlavorCookieForWebRequest(WebView view, String url){

    }

    // 空实现，由 @McAspect 织入
    @McAspect
    private String addFlavorTokenForWeb(String url){
        return url;
    }

    /**
     * openLoading and closeLoading flip the web view, container and overlay together. closeLoading
     * also clears isLoading, which turns off the retry UI for later errors.
     */
    public void openLoading() {
        webView.setVisibility(View.INVISIBLE);
        loading_bg.setVisibility(View.VISIBLE);
        container.setVisibility(View.INVISIBLE);
    }

    private void closeLoading() {
        isLoading = false;
        webView.setVisibility(View.VISIBLE);
        loading_bg.setVisibility(View.GONE);
        re_loading_btn.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    public class ChromeClient extends McWebViewChromeClient {

        public ChromeClient(McWebViewEngine parentEngine) {
            super(parentEngine);
        }

        /**
         * Progress from 0 to 99 updates and shows the top bar; 100 or more hides it. Exceptions,
         * such as the views being gone, are only logged.
         */
        @Override public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            try {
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

        @Override
        @SuppressLint("RestrictedApi")
        public void onReceivedTitle(WebView view, String title) {

        // Wallet pages get default title handling. Every other origin stores the title for
        // handlerJsResult's description fallback. The toolbar shows it only for From.WEB when
        // neither a share title nor a service title is set. The pay flag always hides the toolbar.
        switch (from){
            case WEB_WALLET:
                super.onReceivedTitle(view, title);
                break;
            default:
                titleWeb = title;

                if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(CcsModuleWebFragment.this.title)
                        && from == From.WEB && TextUtils.isEmpty(sharePageTitle)) {
                    toolbar.setTitle(title);
                    if (!TextUtils.isEmpty(title)) {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                }

                if (mideaPay) {
                    toolbar.setVisibility(View.GONE);
                }
                break;
        }

        }



    }

    @Override
    public void evaluateJavascript(String script,  ValueCallback<String> resultCallback) {
            // On KitKat and later the callback receives the script's result. On older systems the
            // script runs as a javascript: URL and the callback is never called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, resultCallback);
            } else {
                String launcher = "javascript:";
                webView.loadUrl(launcher + script);
            }
    }


    /**
     * Chooses the load path on the main thread. The engineer flag loads the bundled asset page. An
     * updatable or missing package is handed to iModule.update, and the installed package is
     * loaded only once a RefreshModuleProgressEvent reports completion or a fail event shows
     * retry. Otherwise the local package loads at once.
     */
    private void loadModule() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {

                    if(isEngineer){
                        MLog.i("loadUrl start "+System.currentTimeMillis());
                        loadUrl("file:///android_asset/com.branoro.engineer.application.ms/index.html");
                    }else if (moduleInfo.isUpdatable() || !iModule.isExits(moduleInfo)) {
                        MLog.i("CcsModuleWebActivity update 检查文件更新");
                        iModule.update(moduleInfo);
                    } else {
                        MLog.i("CcsModuleWebActivity loadModuleWeb 加载本地包");
                        loadModuleWeb(moduleInfo);
                    }

                } catch (Exception e) {
                    MLog.e(e);
                }

            }
        });
    }

    private void loadModuleWeb(final ModuleInfo moduleInfo) {
        // Usage counting and reporting run before the page load is posted.
        monitor(moduleInfo);
        runOnUiThread(new Runnable() {
            public void run() {
                loadModuleWebInit(moduleInfo.getIdentifier());
            }
        });
    }


    /**
     * 加载url
     */
    private void loadModuleWebInit(String identifier) {
        // Loads the URL that getSDFile2 builds from the identifier and h5File, once the package
        // exists. A missing package finishes the activity. Load errors are logged, yet isLoad is
        // still set.
        try{
            if (iModule.isExits(moduleInfo)) {
                try {
                    MLog.i("CcsModuleWebActivity loadUrl 开始加载");
                    String url=WebAidlManger.getInterface().getIModule().getSDFile2(identifier, h5File);
                    loadUrl(url);
                } catch (Exception e) {
                    MLog.e("CcsModuleWebActivity 加载错误"+ e.getMessage());
                }
                isLoad = true;
            } else {
                MLog.e("CcsModuleWebActivity 本地包不存在");
                getActivity().finish();
            }
        }catch (Exception e){

            MLog.e("CcsModuleWebActivity 加载错误"+ e.getMessage());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent e) {
        // Reloads only when the changed module has the same identifier, showing the loading text
        // and hiding the animation meanwhile.
        if (moduleInfo != null && e.getModule() != null) {
            if (moduleInfo.getIdentifier().equals(e.getModule().getIdentifier())) {
                loading_tv.setVisibility(View.VISIBLE);
                loading_img.setVisibility(View.GONE);
                loadModuleWebInit(moduleInfo.getIdentifier());
            }
        }
    }

    private void handleLoadModule(String identifier) {
        MLog.i("CcsModuleWebActivity handleLoadModule 检查文件是否存在");
        // The identifier parameter is not used; loadModule works from the moduleInfo field.
        loadModule();
    }

    /**
     * 自动监控
     */
    private void monitor(final ModuleInfo moduleInfo) {
        // Without a scheduler this runs synchronously on the calling thread. A failed
        // increaseCount yields 0, which still counts as first use, since usedCount <= 1 is sent to
        // h5Action as the first-use flag.
        Observable.fromCallable(new Callable<Integer>() {
            @Override public Integer call() throws Exception {
                try {
                    return iModule.increaseCount(moduleInfo);
                } catch (Exception e) {}
                return 0;
            }
        }).subscribe(new Consumer<Integer>() {
            @Override public void accept(Integer usedCount) throws Exception {
                try {
                    iMop.h5Action("login", moduleInfo.getIdentifier(), moduleInfo.getName(), moduleInfo.getVersion(), usedCount <= 1);
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        getIntentExtras();
        hideTitle();
        // initCordova runs when the main queue first goes idle after the view is created.
        // Returning false removes the handler, so it runs only once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                CcsModuleWebFragment.this.initCordova();
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        /**instrumented**/
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        /**instrumented**/
        NBSFragmentSession.fragmentStartEnd(this);
    }

    @Override
    public void goBack() {
        // Goes back in the page history when possible; with no history left it finishes the
        // activity.
        runOnUiThread(() -> {
            if (!appView.backHistory()) {
                getActivity().finish();
            }
        });
    }

    @Override
    @NotNull
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns true when the URL was handled natively. Checks run in this order, so a URL with
     * several markers takes the first match. Most markers are matched case-insensitively, but tel:
     * and sms: are case-sensitive substring checks, and mcwidgetidentifier: must be at the start.
     * Any exception is logged and returns false, which leaves the URL to the WebView.
     */
    private boolean overrideUrlLoading(String url) {
        try {

            if (!TextUtils.isEmpty(url)) {
                if (url.toLowerCase().contains("mc_exit")) {
                    getActivity().finish();
                    return true;
                } else if (url.toLowerCase().contains("mc_open_file")) {
                    int fileId = url.indexOf("mc_open_file");
                    // Skips the marker and one separator character. Example: text ending
                    // mc_open_file=report.pdf passes report.pdf to the download.
                    String resultUrl = url.substring(fileId + "mc_open_file".length() + 1);
                    iAttachment.downloadFile1(resultUrl);
                    return true;
                } else if (url.toLowerCase().contains("mc_widget_identifier")) {
                    // The plugin service turns the URL's extras into JSON, and the target module
                    // is opened from its mc_widget_identifier value.
                    JSONObject params = new JSONObject(iPlugin.getUrlExtras(url));
                    WebHelper.intent(getActivity())
                            .identifier(params.optString("mc_widget_identifier"))
                            .from(From.MAIN)
                            .start();
                    return true;
                } else if (url.toLowerCase().contains("com/map/mam/apps/download")) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    return true;
                } else if (url.contains("tel:")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                } else if (url.contains("sms:")) {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                    return true;
                } else if (url.toLowerCase().startsWith("mcwidgetidentifier:")) {//mcwidgetidentifier: 跳转原则
                    String mcWidgetIdentifierValue = null;
                    // Example: mcwidgetidentifier:abc opens module abc. With
                    // mcwidgetidentifier:a:b only a is used. An empty value returns false.
                    String[] mcidentifiers = url.split(":");
                    if (mcidentifiers.length >= 2) {
                        mcWidgetIdentifierValue = mcidentifiers[1];
                    }
                    if (TextUtils.isEmpty(mcWidgetIdentifierValue)) return false;
                    WebHelper.intent(getActivity()).identifier(mcWidgetIdentifierValue).from(From.MAIN).start();
                    // Tells the page the jump succeeded after the target screen has been started.
                    JsCallHelper.evaluate(webView, "mcWidgetIdentifierSucceed('Succeed')", s -> {
                        MLog.i("mcwidgetidentifier" + s);
                    });
                    return true;
                } else {

                    String fileType;
                    // Office and PDF files are handed to an external viewer with the MIME type
                    // set. A failure shows a toast, and the URL counts as handled either way.
                    if (!TextUtils.isEmpty(fileType = isOfficeFileType(url))) {//pdf  word  excel  ppt
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(url);
                            intent.setDataAndType(uri, fileType);
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showShort(getContext(), com.branoro.wrap.R.string.can_not_open_file);
                        }
                        return true;
                    }

                    if (isDownloadType(url)) {
                        Intent i = new Intent();
                        i.setAction("android.intent.action.VIEW");
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        return true;
                    } else if (url.toLowerCase().contains("mc_close")) {
                        getActivity().finish();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent e) {
        MLog.i("CcsModuleWebActivity RefreshModuleProgressEvent:" + e.getState());
        // Only events for this module are handled. The two branches differ only in state 1: with
        // the quick-enter flag it just shows the text, while without it state 1 falls into the
        // progress display. In both, state 3 loads the installed package.
        if (moduleInfo != null && moduleInfo.getIdentifier().equals(e.getModuleId())) {
            if(BuildConfigHelper.fH5QuickEnter()){
                if (e.getState() == 3) {
                    loading_tv.setText("安装成功...");
                    loadModuleWeb(moduleInfo);
                } else if (e.getState() == 2) {
                    loading_tv.setVisibility(View.VISIBLE);
                    loading_tv.setText("安装中...");
                } else if (e.getState() == 6) {
                    loading_tv.setVisibility(View.VISIBLE);
                } else if (e.getState() == 1) {
                    loading_tv.setVisibility(View.VISIBLE);
                } else {//正常下载
                    loading_tv.setVisibility(View.VISIBLE);
                    // A non-negative progress prints as a percentage; for example 42 gives 已加载42%.
                    // A negative value shows the generic loading text.
                    if (e.getProgress() >= 0) {
                        loading_tv.setText("已加载" + e.getProgress() + "%");
                    }else{
                        loading_tv.setText("加载中...");
                    }
                }
            }else{
                if (e.getState() == 3) {
                    loading_tv.setText("安装成功...");
                    loadModuleWeb(moduleInfo);
                } else if (e.getState() == 2) {
                    loading_tv.setVisibility(View.VISIBLE);
                    loading_tv.setText("安装中...");
                } else if (e.getState() == 6) {
                    loading_tv.setVisibility(View.VISIBLE);
                } else {
                    loading_tv.setVisibility(View.VISIBLE);
                    if (e.getProgress() >= 0) {
                        loading_tv.setText("已加载" + e.getProgress() + "%");
                    }else{
                        loading_tv.setText("加载中...");
                    }
                }
            }

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent e) {
        // A failed update for this module brings back the retry button. Tapping it re-runs the
        // update or reload logic in initCordova.
        if (moduleInfo != null && moduleInfo.getIdentifier().equals(e.getModule().getIdentifier())) {
            re_loading_btn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setFrom(boolean hiddenTitle) {
        // Switches only between WEB and WEB_NO_TITLE; other origins keep their value.
        if (from == From.WEB||from == From.WEB_NO_TITLE) {
            if (hiddenTitle) {
                from = From.WEB_NO_TITLE;
            } else {
                from = From.WEB;
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatingMapLocationEvent event) {
        MLog.d("locationing CcsModuleWebActivity onEvent UpdatingMapLocationEvent " + AppUtil.getProcessName());
        if (event != null) {
            if (appView != null) {
                // Pushes the location JSON into the page's mideaUpdateLocation function once
                // appView exists.
                appView.sendJavascript("javascript:mideaUpdateLocation(" + event.getJsonObject() + ")");
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshWebEvent event) {
        try {
            // Any exception, including one from a web view not yet created, is only printed.
            webView.reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @NotNull
    public CoordinatorLayout getCoordinatorLayout() {
        return drag_layout;
    }

    /**
     * setH5CallbackFunction stores a one-shot script; the next onResume evaluates it and clears
     * it, so it runs once.
     */
    public void setH5CallbackFunction(String H5CallbackFunction) {
        mH5CallbackFunction = H5CallbackFunction;
    }
    public String mH5CallbackFunction;

    @Override
    public void onResume() {
        /**instrumented**/
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        // Announces the resume for this module, which requires the identifier to be set.
        if (!TextUtils.isEmpty(identifier)) {
            EventBus.getDefault().post(new WebViewOnResumeEvent(identifier));
        }
        if (!TextUtils.isEmpty(mH5CallbackFunction)) {
            JsCallHelper.evaluate(webView, mH5CallbackFunction, s -> MLog.d("H5CallbackFunction callback"));
            mH5CallbackFunction = null;
        }
        /**instrumented**/
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlKickedEvent e) {
        // The activity is finished when the service reports this user was kicked out.
        getActivity().finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlAppBackGroundEvent e) {
        MLog.d(MideaCordovaFragment.TAG, "AidlAppBackGroundEvent");
        // The background script produced from the event is run by loading it as a URL in the page.
        webView.loadUrl(ModuleHelper.getBackgroundScript(e));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenWebviewEvent openWebviewEvent) {
        // Closing the overlay makes the page visible and clears isLoading, so later load errors no
        // longer show the retry button.
        closeLoading();
    }
}
