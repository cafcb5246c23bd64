/*
 * Hosts one web module in a Cordova-style web view inside a fragment, and connects it to services
 * reached through `WebAidlManger`. Setup waits for the main thread to go idle, then `initCordova`
 * builds and configures the web view. A `WebServiceConnectListener` waits for the service
 * connection, stores the remote interfaces and calls `doAfterWebServiceBinding`, which loads a
 * fixed asset page. The nested web view client and chrome client send each navigation through
 * `overrideUrlLoading` and `fillInUrl`, and they drive the loading, progress and retry views. The
 * share menu runs `jsStr` in the page, merges the result through `handlerJsResult` and passes the
 * fields to the share sheet.
 */
package com.drarezo.ccs.fragment;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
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
import com.exmidea.R;
import com.google.zxing.Result;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.log.MLog;
import com.drarezo.scan.MideaScanCallback;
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

import com.tbruyelle.rxpermissions2.RxPermissions;
import app.network.signal.ModuleHelper;
import app.qrcode.QrDecoder;
import app.prefs.JsCallHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The `iModule`, `iApplication`, `iPlugin` and other interface fields stay null until
 * `WebServiceConnectListener` receives its connection event, so code that runs before then must
 * not use them.
 */
@NBSInstrumented
public class CcsOtherModuleWebFragment extends CcsBaseFragment implements McModuleWeb {
    /**
     * Sentinel value for `shareRange`. Like 0 and -1, it stops `handlerJsResult` from replacing
     * the range with the value read from the page.
     */
    public static final int EXTRA_SHARE_OPT_HIDE = -100;
    /**
     * Script run in the page that returns one JSON string with title, description, shareRange
     * (default '2' when no meta tag gives a non-empty value), loading, shortcutIcon and wxUrl. It
     * reads head meta tags by name, the link with rel 'shortcut icon', and the content of the
     * first head element with class wxUrl. `obj.title` is set from `document.title` last, so that
     * always replaces any meta title.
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
            "    obj.wxUrl = document.head.getElementsByClassName('wxUrl')[0].getAttribute('content');" +
            "}" +
            "    return JSON.stringify(obj);\n" +
            "})();\n";
    @BindView(R.id.container)
    public RelativeLayout container;
    @BindView(com.branoro.connect.R.id.drag_layout)
    public CoordinatorLayout drag_layout;
    @BindView(com.branoro.connect.R.id.goback_iv)
    public ImageView goback_iv;
    @Nullable
    @BindView(com.branoro.wrap.R.id.toolbar)
    public Toolbar toolbar;
    @BindView(com.branoro.connect.R.id.loading_bg)
    public RelativeLayout loading_bg;
    @BindView(com.branoro.out.css.R.id.progress_bar)
    public ProgressBar progress_bar;
    @BindView(com.branoro.connect.R.id.loading_img)
    public ImageView loading_img;
    @BindView(com.branoro.connect.R.id.loading_tv)
    public TextView loading_tv;
    @BindView(com.branoro.connect.R.id.re_loading_btn)
    public Button re_loading_btn;
    /**
     * Taken from `appView` in `initCordova`. It is null until the idle handler has run, so event
     * handlers that touch it assume initialisation has already happened.
     */
    public McWebView webView;
    public IModule iModule;
    public IMap iMap;
    public IMop iMop;
    public IPlugin iPlugin;
    /**
     * Read from the activity intent's "module" parcelable. `identifier` is set only when this is
     * non-null.
     */
    public ModuleInfo moduleInfo;
    public String identifier;
    public IApplication iApplication;
    public IServiceNo iServiceNo;
    public ServiceInfo serviceInfo;
    public IAttachment iAttachment;
    public String title;
    public String titleWeb;
    public String content;
    public String url;
    public String imageUrl;
    public String wxUrl;
    public String sharePageTitle;
    /**
     * Parsed from the "sid" query parameter in `fillInUrl`. When null or not positive,
     * service-info lookup and the `sendAppkeyAndSid` call are skipped.
     */
    public Integer serviceNoId;
    public BroadcastReceiver attachmentReceiver;
    public IntentFilter filter;
    public String h5File;
    /**
     * Only `setFrom` changes this, and only when it already holds `WEB` or `WEB_NO_TITLE`. With
     * the default `MAIN` value, `setFrom` has no effect.
     */
    public From from = From.MAIN;
    /**
     * Share scope passed to the share sheet. The value -1 stops `share` from being called at all,
     * and 0, -1 and `EXTRA_SHARE_OPT_HIDE` are never replaced by the page's meta value.
     */
    public int shareRange = 2;
    /**
     * True until `closeLoading` runs. `reLoadWebView` shows the retry button only while this is
     * true, so load errors after the page is shown leave the layout alone.
     */
    public boolean isLoading = true;
    /**
     * When true, `fillInUrl` never injects the access token, and `onReceivedTitle` hides the
     * toolbar.
     */
    public boolean mideaPay = false;
    /**
     * Set when a load fails with a file-not-found description. This class only sets it and never
     * reads it.
     */
    public boolean isReloadWebFile = false;
    public UserAgentType userAgentType = UserAgentType.Unknown;

    /**
     * Script evaluated in the web view on the next resume.
     */
    public String mH5CallbackFunction;

    /**
     * Read from the intent extras only when a module parcelable is present, otherwise it stays
     * false.
     */
    public boolean isEngineer = false;

    /**
     * Decides from the URL's file extension alone, through the platform MIME map. For example,
     * "a/b.apk?x=1" maps to the package-archive type and returns true, and a URL without an
     * extension gives a null MIME type and returns false.
     */
    public static boolean isDownloadType(String uri) {
        String filePathTemp = uri;
        //文件下载
        String[] downloadPermits = new String[]{
                "application/vnd.android.package-archive",
                "application/vnd.android",
                "application/zip"
        };
        // `getFileExtensionFromUrl` drops any query and fragment before taking the extension, so
        // "f.zip?v=2" still yields "zip".
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePathTemp);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        for (int i = 0; i < downloadPermits.length; i++) {
            if (TextUtils.equals(downloadPermits[i], mimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the matched MIME type, or null when the extension maps to none of the four document
     * types. For example, "doc.pdf" returns "application/pdf". `overrideUrlLoading` uses the
     * returned type to build an `ACTION_VIEW` intent.
     */
    public static String isOfficeFileType(String uri) {
        String filePathTemp = uri;
        //文件浏览
        String[] browsePermits = new String[]{
                "application/pdf",
                "application/msword",
                "application/vnd.ms-powerpoint",
                "application/vnd.ms-excel"
        };
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePathTemp);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        for (int i = 0; i < browsePermits.length; i++) {
            if (TextUtils.equals(browsePermits[i], mimeType)) {
                return mimeType;
            }
        }
        return null;
    }

    /**
     * Replaces the loading overlay with the web content and clears `isLoading`, which also stops
     * later error callbacks from showing the retry button. The `OpenWebviewEvent` handler calls
     * it.
     */
    private void closeLoading() {
        isLoading = false;
        webView.setVisibility(View.VISIBLE);
        loading_bg.setVisibility(View.GONE);
        re_loading_btn.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    @TargetApi(19)
    private void enableRemoteDebugging() {
        try {
            WebView.setWebContentsDebuggingEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the URL with the session values filled in. When the URL contains the domain literal
     * or "articleDetail", it reads "sid" into `serviceNoId` and, for a trusted host when
     * `mideaPay` is off, sets "token" and "username" query parameters. Other URLs get "username"
     * and then "token" rewritten only if those words already appear. After that, the `$username`,
     * `$mam_token`, `$base_appkey` and `$language` placeholders are replaced. A null URL skips
     * everything and is passed straight to the flavor hook.
     */
    private String fillInUrl(String url) throws RemoteException {
        if (null != url) {
            String filledUrl;
            if (url.contains("branoro.com") || url.contains("articleDetail")) {
                try {
                    URLParser urlParser = new URLParser(url);
                    // `parseInt` throws on a value that is not a number. The catch below then
                    // keeps the URL unchanged, and `serviceNoId` keeps its earlier value.
                    if (!TextUtils.isEmpty(urlParser.getParam("sid"))) {
                        serviceNoId = Integer.parseInt(urlParser.getParam("sid"));
                    }
                    // The token goes only to hosts accepted by `isTrustedHost`. Payment pages are
                    // excluded whatever their host.
                    if (!mideaPay && isTrustedHost(url)) {
                        urlParser.updateParamsWithOutEncode("token", iApplication.getAccessToken());
                        urlParser.updateParamsWithOutEncode("username", iApplication.getLastUid());
                    }
                    filledUrl = urlParser.toStringWithOutEncode();
                } catch (Exception e) {
                    MLog.e(e);
                    e.printStackTrace();
                    filledUrl = url;
                }
            } else {
                // Here the `updateParams` variant is used, unlike the no-encode variant above.
                // Only the output string is built without encoding.
                if (url.contains("username")) {
                    try {
                        URLParser urlParser = new URLParser(url);
                        urlParser.updateParams("username", iApplication.getLastUid());
                        filledUrl = urlParser.toStringWithOutEncode();
                    } catch (Exception e) {
                        e.printStackTrace();
                        filledUrl = url;
                    }
                } else {
                    filledUrl = url;
                }
                // The check uses the original `url`, but the rewrite starts from `filledUrl`, so a
                // username change made just above is kept. If this rewrite fails, `filledUrl`
                // keeps its previous value.
                if (url.contains("token") && !mideaPay && isTrustedHost(url)) {
                    try {
                        URLParser urlParser = new URLParser(filledUrl);
                        urlParser.updateParams("token", iApplication.getAccessToken());
                        filledUrl = urlParser.toStringWithOutEncode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Each placeholder is checked in the original URL but replaced in `filledUrl`, so the
            // replacements add up. For example, "a?u=$username&t=$mam_token" becomes
            // "a?u=<uid>&t=<token>".
            if (url.contains("$username"))
                filledUrl = filledUrl.replace("$username", iApplication.getLastUid());
            if (url.contains("$mam_token"))
                filledUrl = filledUrl.replace("$mam_token", iApplication.getAccessToken());
            if (url.contains("$base_appkey"))
                filledUrl = filledUrl.replace("$base_appkey", iApplication.getAppkey());
            // An empty language falls back to "zh". Any language is lower-cased, for example "EN"
            // becomes "en", and an exception keeps the URL without the language replacement.
            if (url.contains("$language")) {
                try {
                    String language = iApplication.getLanguage();
                    if (TextUtils.isEmpty(language)) {
                        language = "zh";
                    }
                    url = filledUrl.replace("$language", language.toLowerCase());
                } catch (Exception e) {
                    MLog.e(e);
                    url = filledUrl;
                }
            } else {
                url = filledUrl;
            }
        }
        // Every non-null path has set `url` by this point. The result always passes through the
        // flavor hook, which returns it unchanged in this class.
        return addFlavorTokenForWeb(url);
    }

    /**
     * Accepts the exact domain literal or any subdomain of it. An empty or missing host, as with a
     * relative or opaque URL, is also accepted, which lets token injection apply to such URLs.
     */
    private boolean isTrustedHost(String url) {
        String host = Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) || host.equals("branoro.com") || host.endsWith(".branoro.com");
    }

    /**
     * Must run before `initCordova` and the service binding, because `identifier` is later used
     * for `initScan`, resume events and `getIdentifier`.
     */
    private void getIntentExtras() {
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            moduleInfo = bundle.getParcelable("module");
            if (moduleInfo != null) {
                identifier = moduleInfo.getIdentifier();
                isEngineer = bundle.getBoolean("isEngineer",false);
            }
        }
    }

    /**
     * Runs once from the idle handler. `super.init()` must come first because it creates
     * `appView`, from which the web view is taken. The view starts invisible and stays hidden
     * until `closeLoading` shows it.
     */
    private void initCordova() {
        progress_bar.setVisibility(View.VISIBLE);
        super.init();
        webView = (McWebView) appView.getView();
        webView.setVisibility(View.INVISIBLE);
        // Both custom clients are built with the web view's parent engine so their super calls
        // keep the base engine behaviour. Their overrides add URL routing, error handling and
        // progress display.
        webView.setWebViewClient(new ModuleWebViewClient(webView.getParentEngine()));
        webView.setWebChromeClient(new ModuleWebChromeClient(webView.getParentEngine()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        container.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setTextZoom(100);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Geolocation permission data is stored in the app's private files directory.
        settings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());
        String versionName = SystemUtil.getVersionName(getContext());
        //追加version版本号
        String format = String.format(userAgentType.getAgent(), versionName, LocaleHelper.getLanguage(getContext()));
        String userAgent = settings.getUserAgentString() + String.format("/mideaConnect %s", format);
        MLog.d("ModuleWebActivity#UserAgent : %s", userAgent);
        settings.setUserAgentString(userAgent);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Image loading stays off before KitKat, and `onPageFinished` turns it back on after each
        // page completes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        // The constructor alone registers it with EventBus. No reference is kept, because EventBus
        // holds it until the connection event arrives and it unregisters itself.
        new WebServiceConnectListener();
        // Runs only when the application is a debuggable build.
        if ((webView.getContext().getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            enableRemoteDebugging();
        }
        webView.setOnLongClickListener(new ImageLongClickListener());
        Glide.with(loading_img.getContext()).load(com.branoro.connect.R.drawable.mc_out_ccs_loading).into(loading_img);
        ((View) loading_tv.getParent()).setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            loadModule();
            NBSActionInstrumentation.onClickEventExit();
        });
        loading_tv.setText("努力加载中...");
        // The button hides itself before reloading. A new main-frame error shows it again through
        // `reLoadWebView`, as long as loading has not closed.
        re_loading_btn.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            re_loading_btn.setVisibility(View.GONE);
            try {
                webView.reload();
            } catch (Exception e) {
                MLog.e(e.getMessage());
            }
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    /**
     * Called once per fragment from the listener after all interfaces are assigned. The order
     * matters because `loadModule` uses `iModule` and `iMop`, and the receiver needs
     * `iAttachment`.
     */
    public synchronized void doAfterWebServiceBinding() {
        try {
            iPlugin.initScan(identifier);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        loadModule();
        registerAttachmentReceiver();
        // No scheduler is given, so `getServiceInfo` runs on the subscribing thread. Errors are
        // logged by `doOnError` and then dropped by the empty error consumer, so a failed remote
        // call does not crash the app.
        Observable.fromCallable(() -> {
            getServiceInfo();
            return true;
        })
                .doOnError(MLog::e)
                .subscribe(done -> {
                }, e -> {
                });
    }

    /**
     * Before KitKat, the script runs through a javascript: URL and the callback is never called.
     */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, callback);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    @Override
    public void fragmentResume() {
        if (!TextUtils.isEmpty(identifier)) {
            EventBus.getDefault().post(new WebViewOnResumeEvent(identifier));
        }
        if (!TextUtils.isEmpty(mH5CallbackFunction)) {
            JsCallHelper.evaluate(webView, mH5CallbackFunction, result -> {
                MLog.d("H5CallbackFunction callback");
            });
            // Cleared right away, so a later resume does not run the same script again.
            // `setH5CallbackFunction` must be called again for another run.
            mH5CallbackFunction = null;
        }
    }

    @Override
    @NotNull
    public CoordinatorLayout getCoordinatorLayout() {
        return drag_layout;
    }

    @Override
    @NotNull
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Asks the service for subscription info only when `serviceNoId` is positive. The callback can
     * arrive on a binder thread, so toolbar changes are posted to the UI thread. `handlerJsResult`
     * later uses `serviceInfo` for share fallbacks.
     */
    public void getServiceInfo() throws RemoteException {
        if (serviceNoId != null && serviceNoId > 0) {
            iServiceNo.fetchSubscribe(serviceNoId, new IGetServiceInfoCallBack.Stub() {
                @Override
                public void callBack(ServiceInfo info) throws RemoteException {
                    serviceInfo = info;
                    if (serviceInfo != null) {
                        sharePageTitle = serviceInfo.getTitle();
                        // The title is set even when empty, but the toolbar is made visible only
                        // for a non-empty title.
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

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * Goes back in the web history, and finishes the host activity when there is no history left.
     */
    @Override
    public void goBack() {
        runOnUiThread(() -> {
            if (!appView.backHistory()) {
                getActivity().finish();
            }
        });
    }

    /**
     * Parses the result of running `jsStr` and fills the share fields, then calls `run`. `run` is
     * skipped when the result is empty, when the page reports loading=1, or when an exception
     * other than `JSONException` is thrown before the finally block. It is still called when JSON
     * parsing fails.
     */
    public void handlerJsResult(String result, Runnable run) {

        try {

            if (!TextUtils.isEmpty(result)) {
                boolean pageLoading = false;
                try {
                    // `evaluateJavascript` returns the script's string as a quoted JSON literal.
                    // Unescaping the inner quotes and cutting off the outer pair turns
                    // "\"{\\\"title\\\":\\\"A\\\"}\"" into {"title":"A"}. A string shorter than
                    // two characters makes `substring` throw, and the outer catch handles that.
                    result = result.replace("\\\"", "\"");
                    result = result.substring(1, result.length() - 1);
                    JSONObject thisJSONObject = new JSONObject(result);
                    if (thisJSONObject.optInt("loading") == 1) {
                        ToastUtils.showShort(getContext(), com.branoro.news.R.string.loading);
                        pageLoading = true;
                        // The finally block still runs after this return, but `pageLoading` is
                        // true, so the share callback is skipped while the page reports it is
                        // loading.
                        return;
                    }

                    wxUrl = thisJSONObject.optString("wxUrl");
                    if (!TextUtils.isEmpty(thisJSONObject.optString("title")))
                        title = thisJSONObject.optString("title");

                    if (!TextUtils.isEmpty(thisJSONObject.optString("description")))
                        content = thisJSONObject.optString("description");
                    if (!TextUtils.isEmpty(thisJSONObject.optString("shortcutIcon"))) {
                        String url = thisJSONObject.optString("shortcutIcon");
                        if (url.endsWith("png") || url.endsWith("jpg")) {
                            imageUrl = thisJSONObject.optString("shortcutIcon");
                        }
                    }
                    // The page's shareRange takes effect only when the current range is not locked
                    // (0, -1 or -100) and the intent did not give a "shareRange" extra. A missing
                    // key makes `optInt` return 0.
                    if (shareRange != 0 && -1 != shareRange && shareRange != EXTRA_SHARE_OPT_HIDE) {
                        if (getActivity().getIntent().getExtras() == null || !getActivity().getIntent().getExtras().containsKey("shareRange"))
                            shareRange = thisJSONObject.optInt("shareRange");
                    }
                    // For service pages, empty fields fall back to service info: icon to
                    // `imageUrl`, service title to `title`, and the web page title to `content`.
                    // `sharePageTitle` always follows the service title when info is present.
                    if (serviceNoId != null) {
                        if (TextUtils.isEmpty(imageUrl) && serviceInfo != null)
                            imageUrl = serviceInfo.getIcon();
                        if (TextUtils.isEmpty(title) && serviceInfo != null)
                            title = serviceInfo.getTitle();
                        if (serviceInfo != null)
                            sharePageTitle = serviceInfo.getTitle();
                        if (TextUtils.isEmpty(content))
                            content = titleWeb;
                    }
                    if (TextUtils.isEmpty(title))
                        title = webView.getTitle();
                    // Here `url` is the field, because the local `url` above is scoped to its
                    // block. In this case the page's own title replaces every earlier fallback,
                    // and it can be empty.
                    if (serviceNoId == null || (!TextUtils.isEmpty(url) && !url.contains("midea"))) {
                        title = thisJSONObject.optString("title");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (!pageLoading) {
                        run.run();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideFloat() {
        runOnUiThread(() -> {

            goback_iv.setVisibility(View.GONE);
        });

    }

    @Override
    public void hideTitle() {
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Binds the ButterKnife fields to the inflated layout. The web view itself is added later by
     * `initCordova`.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(com.branoro.connect.R.layout.activity_css_module_web, container, false);
        ButterKnife.bind(this, view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    /**
     * Refreshes the module record first, then releases the receiver, shake detection and location
     * updates, and finally tears down the Cordova view. Each group has its own try block, so one
     * failure does not skip the next, and `super.onDestroy` runs in the finally block.
     */
    @Override
    public void onDestroy() {
        MLog.v(MideaCordovaFragment.TAG, "onDestroy");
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

            if (null != iPlugin) {
                iPlugin.shakeStop();
            }

            if (null != iMap) {
                iMap.stopUpdatingLocation();
            }
        } catch (Exception e) {
            MLog.e(e);
        }

        // Removing the web view from the container before `handleDestroy` detaches it from the
        // layout before the engine is destroyed. Setting `appView` to null stops later location
        // events from calling into it.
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
     * Sends the location JSON to the page's `mideaUpdateLocation` function. It is ignored once
     * `appView` has been cleared in `onDestroy`.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatingMapLocationEvent event) {
        MLog.d("locationing CcsModuleWebActivity onEvent UpdatingMapLocationEvent " + AppUtil.getProcessName());
        if (event != null && appView != null) {
            appView.sendJavascript("javascript:mideaUpdateLocation(" + event.getJsonObject() + ")");
        }
    }

    /**
     * The "more" item collects the page's share metadata asynchronously and opens the share sheet
     * unless `shareRange` is -1. The item counts as handled at once, before the script result
     * arrives.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item);
        if (item.getItemId() == com.branoro.wrap.R.id.action_more) {
            JsCallHelper.evaluate(webView, jsStr, jsResult -> {
                handlerJsResult(jsResult, () -> {
                    if (shareRange != -1) {
                        share();
                    }
                });
            });
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean r = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return r;
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        super.onReceivedError(errorCode, description, failingUrl);
    }

    /**
     * Reads the extras and hides the title right away. The heavy web view setup runs in an idle
     * handler, so it waits until the main message queue has nothing else to do.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        getIntentExtras();
        hideTitle();
        // Returning false removes the handler after its first run, so `initCordova` runs only
        // once.
        Looper.myQueue().addIdleHandler(() -> {
            initCordova();
            return false;
        });
    }

    /**
     * Reverse of `closeLoading`, except that it leaves `isLoading` unchanged.
     */
    public void openLoading() {
        webView.setVisibility(View.INVISIBLE);
        loading_bg.setVisibility(View.VISIBLE);
        container.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches only between the two web title modes, so a fragment opened from any other source
     * keeps its mode.
     */
    @Override
    public void setFrom(boolean isHideTitle) {
        if (from == From.WEB || from == From.WEB_NO_TITLE) {
            if (isHideTitle)
                from = From.WEB_NO_TITLE;
            else
                from = From.WEB;
        }
    }

    /**
     * Stores a script that `fragmentResume` runs in the page once, on the next resume.
     */
    public void setH5CallbackFunction(String h5Callback) {
        mH5CallbackFunction = h5Callback;
    }

    /**
     * @descriptio 显示返回按钮
     */
    @Override
    public void showFloat() {
        // Posted to the UI thread because the interface method may be called from a bridge thread.
        runOnUiThread(() -> {

            goback_iv.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void showTitle() {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Collects the share fields into a bundle and shows the share sheet. When the share succeeds,
     * a centred custom toast is shown.
     */
    private void share() {

        Bundle extras = new Bundle();
        extras.putString("title", title);
        extras.putString("content", content);
        extras.putString("url", removeToken(url));
        extras.putString("imageUrl", imageUrl);
        extras.putString("wxUrl", wxUrl);
        // A null `serviceNoId` becomes the string "null" here.
        extras.putString("sid", serviceNoId + "");
        extras.putString("sharePageTitle", sharePageTitle);
        extras.putInt("shareRange", shareRange);
        try {
            // The live web view URL replaces the stored `url` under the same key. If reading it
            // throws, the stored value is kept.
            extras.putString("url", removeToken(webView.getUrl()));
        } catch (Exception e) {

        }
        MCShareFragment.Companion.newInstance(extras)
                .listener(() -> {
                    View layout = getLayoutInflater().inflate(com.branoro.connect.R.layout.mc_share_result, null);
                    Toast toast = new Toast(getActivity().getApplicationContext());
                    toast.setGravity(android.view.Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                })
                .show(getChildFragmentManager());

    }

    /**
     * Records the open before loading. Every call loads the same bundled asset page, whatever
     * `moduleInfo` contains.
     */
    private void loadModule() {
        monitor(moduleInfo);
        runOnUiThread(() -> {
            try {
                loadUrl("file:///android_asset/com.branoro.engineer.application.ms/index.html");
            } catch (Exception e) {
                MLog.e(e);
            }
        });
    }

    /**
     * `increaseCount` runs in the callable, and a failure counts as 0. `h5Action` gets true as its
     * last argument when the count is 1 or less, so both a first open and a failed count give
     * true.
     */
    private void monitor(ModuleInfo moduleInfo) {
        Observable.fromCallable(() -> {
                    try {
                        return iModule.increaseCount(moduleInfo);
                    } catch (Exception e) {
                        return 0;
                    }

                })
                .subscribe(integer -> {
                    try {
                        // No scheduler is set, so both remote calls run on the thread that called
                        // `loadModule`.
                        iMop.h5Action("login", moduleInfo.getIdentifier(), moduleInfo.getName(), moduleInfo.getVersion(), integer <= 1);
                    } catch (Exception e) {
                        MLog.e(e);
                    }

                });
    }

    /**
     * Returns true when the URL was handled here and the web view must not load it. The checks run
     * in a fixed order: exit, open file, widget identifier, app download, tel, sms,
     * `mcwidgetidentifier` scheme, document types, download types, close. The first match wins,
     * and any exception is logged and returns false.
     */
    private boolean overrideUrlLoading(String url) {
        try {
            if (TextUtils.isEmpty(url)) return false;
            // Keyword matches ignore case and match anywhere in the URL, so a query parameter
            // containing the keyword also closes the activity.
            if (url.toLowerCase().contains("mc_exit")) {
                getActivity().finish();
                return true;
            }
            if (url.toLowerCase().contains("mc_open_file")) {
                url = url.substring(url.indexOf("mc_open_file") + 12 + 1);
                iAttachment.downloadFile1(url);
                return true;
            }
            // The remote `getUrlExtras` turns the URL into JSON, and the widget whose identifier
            // it holds is opened.
            if (url.toLowerCase().contains("mc_widget_identifier")) {
                JSONObject jsonObject = new JSONObject(iPlugin.getUrlExtras(url));
                WebHelper.intent(getActivity()).identifier(jsonObject.optString("mc_widget_identifier")).from(From.MAIN).start();
                return true;
            }
            if (url.toLowerCase().contains("com/map/mam/apps/download")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // Matched with `contains`, not as a scheme prefix, and passed to the dialer, which
            // lets the user confirm the call.
            if (url.contains("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                startActivity(intent);
                return true;
            }
            if (url.contains("sms:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // Example: "mcwidgetidentifier:com.a.b" splits into two parts and opens "com.a.b".
            // When nothing follows the colon, it returns false and the page loads normally. On
            // success, the page's `mcWidgetIdentifierSucceed` function is called.
            if (url.toLowerCase().startsWith("mcwidgetidentifier:")) {
                String[] strings = url.split(":");
                String identifier = null;
                if (strings.length >= 2)
                    identifier = strings[1];
                if (TextUtils.isEmpty(identifier))
                    return false;
                WebHelper.intent(getActivity()).identifier(identifier).from(From.MAIN).start();
                JsCallHelper.evaluate(webView, "mcWidgetIdentifierSucceed('Succeed')", result -> {
                    MLog.i("mcwidgetidentifier" + result);
                });
                return true;
            } else {
                // When no activity can view the document, a toast is shown, but the URL still
                // counts as handled, so the web view does not try to load it.
                String mimeType = isOfficeFileType(url);
                if (!TextUtils.isEmpty(mimeType)) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(url), mimeType);
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.showShort(getContext(), com.branoro.wrap.R.string.can_not_open_file);
                    }
                    return true;
                }

                // 下载类型
                if (isDownloadType(url)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                    return true;
                }
                // Checked last, so a URL that also matches an earlier keyword is handled by that
                // branch instead.
                if (url.toLowerCase().contains("mc_close")) {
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
     * Replaces every occurrence of the current access token with the "$mam_token" placeholder,
     * which `fillInUrl` fills in again. For example, "a?token=abc" with token "abc" becomes
     * "a?token=$mam_token". With an empty token, or when the remote call fails, the URL is
     * returned unchanged.
     */
    private String removeToken(String url) {
        try {
            String token = iApplication.getAccessToken();
            return TextUtils.isEmpty(token) ? url : url.replace(token, "$mam_token");
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * Shows the retry button and message only while the loading overlay is active.
     */
    private void reLoadWebView(final String message) {
        if (isLoading) {
            re_loading_btn.setVisibility(View.VISIBLE);
            loading_tv.setText(message);
        }
    }

    /**
     * Download-complete broadcasts go to `AttachmentBroadcastReceiver` with the service's
     * attachment interface. The receiver is unregistered in `onDestroy`.
     */
    private void registerAttachmentReceiver() {
        //接受下载完成后的intent
        attachmentReceiver = new AttachmentBroadcastReceiver(iAttachment);
        getActivity().registerReceiver(attachmentReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    /**
     * Reloads the current page. An exception here is only printed, so an event that arrives before
     * the web view exists does not crash.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshWebEvent event) {
        try {
            webView.reload();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finishes the activity when the session is kicked out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlKickedEvent event) {
        getActivity().finish();
    }

    /**
     * Runs the background-state script that `ModuleHelper` builds from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlAppBackGroundEvent event) {
        MLog.d(MideaCordovaFragment.TAG, "AidlAppBackGroundEvent");
        webView.loadUrl(ModuleHelper.getBackgroundScript(event));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenWebviewEvent event) {
        closeLoading();

    }

    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }

    /**
     * Aspect hook for flavor-specific url parameters; returns the url unchanged here.
     */
    @McAspect
    private String addFlavorTokenForWeb(String url) {
        return url;
    }

    /**
     * Aspect hook for flavor-specific cookies on web requests; does nothing here.
     */
    @McAspect
    private void addFlavorCookieForWebRequest(WebView view, String url) {

    }

    /**
     * Passes each completed download to the attachment service, but only for ids the service
     * reports as valid.
     */
    public static class AttachmentBroadcastReceiver extends BroadcastReceiver {
        public IAttachment mIAttachment;

        public AttachmentBroadcastReceiver(IAttachment mIAttachment) {
            this.mIAttachment = mIAttachment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The key matches `DownloadManager.EXTRA_DOWNLOAD_ID`. A missing extra gives 0,
                // which the validity check then judges.
                long id = intent.getLongExtra("extra_download_id", 0);
                if (mIAttachment.isValidDownloadId(id)) {
                    mIAttachment.queryDownloadStatus(id);
                }
            } catch (RemoteException e) {
                MLog.e(e);
            }
        }
    }

    /**
     * Long-press handler for images in the page. It shows an action sheet with "save" and checks
     * the image for a QR code in the background, adding a QR action when one is decoded. `actions`
     * and `adapter` share one list, so the list must only change through the calls that notify the
     * adapter.
     */
    @NBSInstrumented
    public class ImageLongClickListener implements View.OnLongClickListener {
        public final ActionSheetItem qrAction = new ActionSheetItem(com.branoro.connect.R.string.photo_view_action_more_qr);
        public String imageUrl;
        public Result qrResult;
        /**
         * Built once with the `actions` list. `onLongClick` removes `qrAction` before each show,
         * so a QR entry never remains from an earlier image.
         */
        public McActionSheet.ListAdapter<ActionSheetItem> adapter;
        public ArrayList<ActionSheetItem> actions;

        /**
         * The save item asks for storage permission at runtime before saving. The QR item hands
         * the stored result to the scan callback only when a decode succeeded.
         */
        @SuppressLint("MissingPermission")
        public ImageLongClickListener() {
            actions = new ArrayList<>();
            actions.add(new ActionSheetItem(com.branoro.connect.R.string.photo_view_action_more_save));
            adapter = new McActionSheet.ListAdapter<>(actions);
            adapter.setOnItemClickListener((actionSheet, viewHolder, actionSheetItem) -> {
                switch (actionSheetItem.resId) {
                    case com.branoro.connect.R.string.photo_view_action_more_save:
                        RxPermissions permission = new RxPermissions(getActivity());
                        permission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                            if (granted) {
                                saveImage();
                            }
                        }, MLog::e);
                        break;
                    case com.branoro.connect.R.string.photo_view_action_more_qr:
                        if (qrResult != null) {
                            new MideaScanCallback(getContext()).onAnalyzeSuccess(null, qrResult);
                        }
                        break;
                }
            });
        }

        /**
         * Loads the image at up to 1000x1000 on the IO scheduler and tries the Zbar decoder, then
         * ZXing when Zbar finds nothing. In RxJava 2, a null from `map` turns into an error, so
         * the QR action is added only when a code was decoded.
         */
        private void scanQrFromUrl(String imageUrl) {
            // The cast assumes Glide returns a `BitmapDrawable`. Any other drawable type ends in
            // the error consumer.
            Observable.fromCallable(() -> ((BitmapDrawable) GlideApp.with(getActivity()).load(imageUrl).submit(1000, 1000).get()).getBitmap())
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
                        // Appending and then notifying at the old item count keeps the adapter in
                        // step with the shared list.
                        int itemCount = adapter.getItemCount();
                        actions.add(qrAction);
                        adapter.notifyItemInserted(itemCount);
                    }, MLog::e);
        }

        /**
         * Downloads the image at `imageUrl` on the IO scheduler, saves it to the gallery on the
         * main thread, and shows tip 2 on success or tip 3 with the failure message.
         */
        @SuppressLint("MissingPermission")
        @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        private void saveImage() {
            Observable.just(imageUrl)
                    .subscribeOn(Schedulers.io())
                    .map(url -> {
                        return Glide
                                .with(getContext())
                                .download(Uri.parse(url))
                                .submit()
                                .get();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .map((File file) -> {
                        return GalleryUtil.saveImageToGallery(getContext(), file.getAbsolutePath());
                    })
                    .compose(bindToLifecycle())
                    .subscribe(path -> showTips(2, getString(com.branoro.connect.R.string.p_session_save_to_gallery_success)),
                            e -> {
                                MLog.e(e);
                                showTips(3, getString(com.branoro.connect.R.string.p_session_save_to_gallery_failed));
                            });
        }

        /**
         * Handles only long presses whose hit-test type is an image. Any other target returns
         * false so the web view keeps its default behaviour.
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
            // For image hits, the extra holds the image source URL, which both `scanQrFromUrl` and
            // `saveImage` use.
            imageUrl = result.getExtra();
            // `remove` matches by `resId` through `ActionSheetItem.equals`, so this drops any QR
            // entry before the sheet opens.
            actions.remove(qrAction);
            new McActionSheet.Builder().setAdapter(adapter).build().show(getChildFragmentManager());
            scanQrFromUrl(imageUrl);
            NBSActionInstrumentation.onLongClickEventExit();
            return true;
        }

    }

    /**
     * Adds progress-bar and toolbar-title handling on top of the base chrome client.
     */
    public class ModuleWebChromeClient extends McWebViewChromeClient {

        public ModuleWebChromeClient(McWebViewEngine parentEngine) {
            super(parentEngine);
        }

        /**
         * A progress of 100 or more hides the bar. Lower values update it and show it again if it
         * was hidden, so each new load shows it again.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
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


        /**
         * Wallet pages keep the base title handling. All other pages save the title in `titleWeb`,
         * which `handlerJsResult` uses as a content fallback.
         */
        @SuppressLint("RestrictedApi")
        @Override
        public void onReceivedTitle(WebView view, String title) {
            switch (from) {
                case WEB_WALLET:
                    super.onReceivedTitle(view, title);
                    break;
                default:
                    titleWeb = title;
                    // The toolbar shows the page title only in `WEB` mode, and only when no share
                    // title or service title has been set.
                    if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(CcsOtherModuleWebFragment.this.title) && from == From.WEB && TextUtils.isEmpty(sharePageTitle)) {
                        toolbar.setTitle(title);

                        if (!TextUtils.isEmpty(title))
                            toolbar.setVisibility(View.VISIBLE);
                    }
                    // Payment pages hide the toolbar whatever the earlier branch did.
                    if (mideaPay) {
                        toolbar.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    }

    /**
     * Web view client that routes navigations, reports page start and finish on `RxBus`, and turns
     * load errors into the retry view.
     */
    public class ModuleWebViewClient extends McWebViewClient {
        /**
         * Reset at each page start, and set by main-frame errors or, before M, by network and file
         * errors.
         */
        public boolean loadError = false;

        public ModuleWebViewClient(McWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideTipsDialog();
            super.onPageFinished(view, url);
            try {
                // Undoes the pre-KitKat setting from `initCordova`, so images load once the page
                // is ready.
                if (webView.getSettings() != null && !webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                // Service pages get the app key and service id through the page's
                // `sendAppkeyAndSid` function after each finished load.
                if (serviceNoId != null && serviceNoId > 0) {
                    MLog.i("has call sendAppkeyAndSid");
                    String funcStr = "sendAppkeyAndSid('" + ConnectApplication.getInstance().getBaseAppKey() + "','" + serviceNoId + "');";
                    JsCallHelper.evaluate(webView, funcStr, s -> {
                        MLog.i("sendAppkeyAndSid onReceiveValue" + s);
                    });
                }
            } catch (Exception e) {
                MLog.i("CcsModuleWebActivity onPageFinished：" + e.getMessage());
            }

            MLog.i("CcsModuleWebActivity onPageFinished 加载完成");

            RxBus.Companion.getDefault().post(new ModuleWebLoadEvent(ModuleWebLoadEvent.ACTION.PAGE_FINISH));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            RxBus.Companion.getDefault().post(new ModuleWebLoadEvent(ModuleWebLoadEvent.ACTION.PAGE_START));
            // Reset after the start event is posted, so each load starts with no recorded error.
            loadError = false;
        }

        /**
         * Legacy error callback. From Android M on, the request-based overload handles errors
         * instead, so this one returns early to avoid handling the same error twice.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            // Only errors for the page's own URL with a network or file error code set
            // `loadError`. The retry message below is shown for every error that reaches this
            // point.
            if (TextUtils.equals(failingUrl, view.getUrl()) && (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                    || errorCode == WebViewClient.ERROR_CONNECT
                    || errorCode == WebViewClient.ERROR_TIMEOUT
                    || errorCode == WebViewClient.ERROR_BAD_URL
                    || errorCode == WebViewClient.ERROR_FILE
                    || errorCode == WebViewClient.ERROR_FILE_NOT_FOUND)) {
                loadError = true;
                runOnUiThread(() -> {
                });
            }

            // Any file-not-found description sets the flag, even for a sub-resource.
            if (TextUtils.equals("net::ERR_FILE_NOT_FOUND", description)) {
                isReloadWebFile = true;
            }
            if (TextUtils.equals("net::ERR_CONNECTION_RESET", description)) {
                reLoadWebView("网络不稳定,请稍等");
            } else {
                reLoadWebView("加载失败");
            }
            MLog.i("CcsModuleWebActivity" + " onReceivedError " + "加载失败：" + description);
        }

        /**
         * Errors in sub-resources only log and may set the file flag. Only main-frame errors show
         * the retry message, and a connection reset gets its own text.
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                loadError = true;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MLog.i("CcsModuleWebActivity" + " onReceivedError " + "加载失败：" + error.getDescription().toString());
            }

            if (TextUtils.equals("net::ERR_FILE_NOT_FOUND", error.getDescription())) {
                isReloadWebFile = true;
            }
            if (!request.isForMainFrame()) {
                return;
            }
            if (TextUtils.equals("net::ERR_CONNECTION_RESET", error.getDescription())) {
                reLoadWebView("网络不稳定,请稍等");
            } else {
                reLoadWebView("加载失败");
            }
        }

        /**
         * An HTTP error status on the main frame shows the generic failure message. Sub-resource
         * errors are only logged.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            MLog.i("CcsModuleWebActivity" + " onReceivedHttpError " + "加载失败：code = " + errorResponse.getStatusCode());
            if (request.isForMainFrame()) {
                reLoadWebView("加载失败");
            }
        }

        /**
         * Any SSL error cancels the load, so the page stops instead of continuing.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        /**
         * Calls the flavor cookie hook for every request before the base engine handles it. The
         * hook does nothing in this class.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            addFlavorCookieForWebRequest(view, url);
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Special URLs are handled by `overrideUrlLoading`. Other URLs go to the base client with
         * session values filled in by `fillInUrl`. If `fillInUrl` throws `RemoteException`, the
         * method returns true, which blocks that navigation.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MLog.i("overrideUrlLoading:" + url);
            try {
                return overrideUrlLoading(url)
                                || super.shouldOverrideUrlLoading(view, fillInUrl(url));
            } catch (RemoteException e) {
                MLog.e(e.getMessage());
                return true;
            }

        }

    }

    /**
     * Action sheet entry identified only by its string resource id. Two items with the same id
     * count as equal.
     */
    public class ActionSheetItem {

        public int resId;

        public ActionSheetItem(int resId) {
            this.resId = resId;
        }

        /**
         * Equality by `resId` lets `actions.remove(qrAction)` match any QR entry.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof ActionSheetItem && (((ActionSheetItem) o).resId == resId);
        }

        @Override
        public String toString() {
            return getString(resId);
        }

    }

    /**
     * 服务连接
     */
    public class WebServiceConnectListener {
        /**
         * Guards against binding twice: once from the constructor when already connected, and once
         * from a sticky event delivered on registration.
         */
        public boolean bound = false;

        /**
         * Registering with a sticky subscriber replays a stored connection event. The direct call
         * also covers a connection that exists without one.
         */
        public WebServiceConnectListener() {
            EventBus.getDefault().register(this);
            if (WebAidlManger.isConnected()) {
                onEvent(new WebServiceConnectEvent(null));
            }
        }

        /**
         * Gets every remote interface from `WebAidlManger`, unregisters, and then starts the
         * module, all on the main thread.
         */
        @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
        public void onEvent(WebServiceConnectEvent event) {
            if (!bound) {
                bound = true;
                iModule = WebAidlManger.getInterface().getIModule();
                iApplication = WebAidlManger.getInterface().getIApplication();
                iServiceNo = WebAidlManger.getInterface().getIServiceNo();
                iAttachment = WebAidlManger.getInterface().getIAttachment();
                iMap = WebAidlManger.getInterface().getIMap();
                iMop = WebAidlManger.getInterface().getIMop();
                iPlugin = WebAidlManger.getInterface().getIPlugin();
                // Unregistering before `doAfterWebServiceBinding` means later connection events do
                // not reach this listener.
                EventBus.getDefault().unregister(this);
                doAfterWebServiceBinding();
            }
        }
    }

}
