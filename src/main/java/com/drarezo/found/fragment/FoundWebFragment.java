/*
 * Hosts a Cordova web view inside a fragment and shows either a plain web page or a locally
 * installed web module chosen from the url argument. newInstance stores the url, onViewCreated
 * builds and configures the web view, and initByUrl resolves a ModuleInfo either directly for web
 * addresses or from the module database by identifier. Loading waits until the fragment is visible
 * and firstLoad is still set; lazyLoad then loads the page or asks ModuleBean to update, and
 * EventBus events report progress, completion or failure. The inner web and chrome clients
 * intercept special links, fill user and token values into other URLs, and drive the progress bar.
 */
package com.drarezo.found.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.annotation.McAspect;
import com.drarezo.log.MLog;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.RxBus;
import com.drarezo.util.ToastUtils;
import com.drarezo.webcore.McWebView;
import com.drarezo.webcore.McWebViewChromeClient;
import com.drarezo.webcore.McWebViewClient;
import com.drarezo.webcore.McWebViewEngine;
import com.branoro.activity.PdfDisplayActivity;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.util.URL;
import com.drarezo.util.URLParser;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.events.TitleBarEvent;
import com.branoro.fragment.MideaCordovaFragment;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.AfterGetWidgets;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.web.WebAidlManger;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.found.model.FoundMenuList;

import app.chat.util.MimeTypeHelper;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@NBSInstrumented
public class FoundWebFragment extends MideaCordovaFragment {


    @BindView(R.id.drag_layout)
    public RelativeLayout drag_layout;

    @BindView(R.id.loading_tv)
    public TextView loading_tv;
    /**
     * Set until a page finishes loading; while set, becoming visible or resuming runs lazyLoad
     * again, and resetLoad sets it back so the next visibility triggers a fresh load.
     */
    public boolean firstLoad = true;
    @BindView(com.exmidea.R.id.container)
    public RelativeLayout container;
    @BindView(com.branoro.out.css.R.id.progress_bar)
    public ProgressBar progress_bar;

    /**
     * Address passed in the arguments; kept so loadModule can retry initByUrl and so
     * setTokenInCookies can take the cookie domain from its host.
     */
    public String url;
    /**
     * Module to show; built in memory for web addresses or read from the module database on an io
     * thread, and null until that read completes, which keeps lazyLoad from running.
     */
    public ModuleInfo moduleInfo;

    public McWebView webView;
    /**
     * Filled from the extras key of the url's extra JSON and handed to PluginBean before loading.
     */
    public String h5ExtraStr; //h5 跳转过来所携带的数据
    public UserAgentType userAgentType = UserAgentType.FOUND;
    public boolean loadFailed = false;

    @BindView(com.branoro.wrap.R.id.loading_layout)
    public View loadingLayout;
    @BindView(R.id.loading_pb)
    public MaterialProgressBar loadingPb;
    @BindView(R.id.mc_common_title_rl)
    public View mc_common_title_rl;

    /**
     * Stores the address under the url key that getUrl reads back once the view is created.
     */
    public static FoundWebFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        FoundWebFragment fragment = new FoundWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(R.layout.fragment_found_web, container, false);
        // Fills the @BindView fields from the inflated layout; they are used from onViewCreated
        // on.
        ButterKnife.bind(this, view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run before afterViews, which casts the view init created to McWebView and
        // attaches it to the container.
        setHeaderPadding(drag_layout);
        init();
        afterViews();
    }

    public void resetLoad() {
        firstLoad = true;
    }



    @Override
    public void init() {
        long ts = System.currentTimeMillis();
        appView = makeWebView();
        MLog.d("Cordova#makeWebView >>> time: %d", (System.currentTimeMillis() - ts));
        ts = System.currentTimeMillis();
        createViews();
        // Initialise only once; the Cordova interface is then given the plugin manager so plugins
        // can be reached.
        if(!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        cordovaInterface.onCordovaInit(appView.getPluginManager());
        MLog.d("Cordova#init other >>> time: %d", (System.currentTimeMillis() - ts));
    }

    public void afterViews() {
        webView = (McWebView) appView.getView();
        // Kept invisible until a load path in loadModule, loadModuleWeb or loadModuleWebInit makes
        // it visible after starting the load.
        webView.setVisibility(View.INVISIBLE);
        webView.setWebViewClient(new FoundWebViewClient(webView.getParentEngine()));
        webView.setWebChromeClient(new FoundChromeClient(webView.getParentEngine()));
        container.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        WebSettings webSettings = webView.getSettings();
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());
        // The agent template from userAgentType is filled with the app version and current
        // language, then appended to the default agent after a fixed marker, so the default string
        // stays first.
        String userAgent = String.format(userAgentType.getAgent(), URL.APP_VERSION, LocaleHelper.getLanguage(getContext()));
        userAgent = webSettings.getUserAgentString() + String.format("/mideaConnect %s", userAgent);
        MLog.d("ModuleWebActivity#UserAgent : %s", userAgent, new Object[0]);
        webSettings.setUserAgentString(userAgent);

        // Before KitKat images start switched off, and onPageFinished turns automatic loading on
        // once the first page is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        getUrl();
    }

    @McAspect
    private void getUrl() {
        // Without arguments nothing loads; an empty url only shows a short toast.
        Bundle arg = getArguments();
        if (arg != null) {
            url = arg.getString("url");
            if (!TextUtils.isEmpty(url)) {
                initByUrl(url);
            } else {
                ToastUtils.showShort(mContext, "url is null!");
            }
        }
    }

    public void initByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.url = url;
        // Web addresses skip the database: a ModuleInfo of mod type 1 carrying the address as its
        // foreign URL is built, and visibility is signalled at once to start lazyLoad.
        if (WebHelper.isWebUrl(url)) {
            moduleInfo = new ModuleInfo();
            moduleInfo.setModType(1);
            moduleInfo.setWidgetType(1);
            moduleInfo.setForeignUrl(url);
            setUserVisibleHint(true);
            return;
        } else {
            try {
                // Other values are treated as module links: the identifier and extra JSON are
                // parsed from them, and a missing identifier ends in finish, which shows the
                // reload text.
                final String identifier = WebHelper.getIdentifierByUrl(url);
                JSONObject jsonObject = WebHelper.getExtraByUrl(url);
                if (jsonObject != null) {
                    h5ExtraStr = jsonObject.optString("extras");
                }
                if (TextUtils.isEmpty(identifier)) {
                    MLog.e(getString(R.string.module_param_error));
                    finish();
                    return;
                }
                // The database read runs on an io thread and writes moduleInfo there; true means
                // no row was found. The subscription is tied to the fragment lifecycle, and its
                // result is handled on the main thread.
                Observable.just(identifier).subscribeOn(Schedulers.io()).map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {
                        moduleInfo = ModuleDao.getInstance(CommonApplication.getApp()).queryForIdentifier(identifier);
                        return moduleInfo == null;
                    }
                }).compose(this.<Boolean>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isNull) throws Exception {
                        if (isNull) {
                            // When no row exists, the widget list is fetched first and the
                            // identifier is looked up again in the callback before visibility is
                            // signalled; if that second lookup throws, only a stack trace is
                            // printed.
                            ModuleBean.getInstance(CommonApplication.getApp()).getWidgets(new AfterGetWidgets() {
                                @Override
                                public void doAfter() {
                                    try {
                                        moduleInfo = ModuleDao.getInstance(CommonApplication.getApp()).queryForIdentifier(identifier);
                                        setUserVisibleHint(true);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, false);
                        } else {
                            setUserVisibleHint(true);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Every load through this method also writes the token cookie; loadModuleWebInit calls
     * super.loadUrl directly and so skips the cookie step.
     */
    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        setTokenInCookies();
    }

    /**
     * Reacts only to a change event for the current module's identifier: hides the status text and
     * opens the module's local files.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        if (moduleInfo != null && event.getModule() != null) {
            if (moduleInfo.getIdentifier() != null && moduleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
                loading_tv.setVisibility(View.GONE);
                loadModuleWebInit(moduleInfo.getIdentifier());
            }
        }
    }

    /**
     * Puts the loading layout into its busy state, with no click handler, the spinner shown and
     * the text for fetching widgets; an empty identifier only shows a toast.
     */
    private void handleLoadModule(final String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            ToastUtils.showShort(mContext, R.string.module_param_error);
            return;
        }
        loadingLayout.setOnClickListener(null);
        loadingPb.setVisibility(View.VISIBLE);
        loading_tv.setText(R.string.get_module_widgets);

    }

    /**
     * Posts to the UI thread because it is also reached from event handlers. Mod type 0 opens the
     * installed files, type 1 loads the foreign URL through loadUrl so the cookie is set, and any
     * other type hands the module to ModuleUIHelper.callForeignApp.
     */
    private void loadModuleWeb(final ModuleInfo module) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (module.getModType() == 0) {
                    loadModuleWebInit(module.getIdentifier());
                } else if (module.getModType() == 1) {
                    FoundWebFragment.this.loadUrl(module.getForeignUrl());
                    webView.setVisibility(View.VISIBLE);
                } else {
                    //调用外部app
                    ModuleUIHelper.callForeignApp(getActivity(), module);
                }
            }
        });
    }

    /**
     * Loads the local file path for the identifier only if ModuleBean reports the module's files
     * exist; otherwise finish shows the reload text. Errors building the path are logged and the
     * view stays hidden.
     */
    private void loadModuleWebInit(String identifier) {
        if (ModuleBean.getInstance(CommonApplication.getApp()).isExits(moduleInfo)) {
            try {
                super.loadUrl(URL.getSDFile(identifier));
                webView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                MLog.e(e);
            }
        } else {
            finish();
        }
    }

    private String fillInUrl(String url) throws RemoteException {
        if (url != null) {
            String resultUrl = url;
            boolean isMideaAppCenterUrl = isBranoroHost(url) || url.contains("articleDetail");
            if (!isMideaAppCenterUrl) {
                // other
                /*
                 * 判断是否要进行参数填充：
                 * 1、连接不包含midea.com 且不是articleDetail
                 * 2、并且包含username 或者是 token 参数
                 */
                if (hasQueryParam(url, "username") || hasQueryParam(url, "token")) {
                    if (hasQueryParam(url, "username")) {
                        try {
                            URLParser p = new URLParser(url);
                            p.updateParams("username", WebAidlManger.getInterface().getIApplication().getLastUid());
                            resultUrl = p.toStringWithOutEncode();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                    // Parses resultUrl rather than url so the username already filled in is kept.
                    if (hasQueryParam(url, "token")) {
                        try {
                            URLParser p = new URLParser(resultUrl);
                            p.updateParams("token", WebAidlManger.getInterface().getIApplication().getAccessToken());
                            resultUrl = p.toStringWithOutEncode();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // midea.com or articleDetail
                try {
                    URLParser p = new URLParser(url);
                    p.updateParamsWithOutEncode("token", WebAidlManger.getInterface().getIApplication().getAccessToken());
                    p.updateParamsWithOutEncode("username", WebAidlManger.getInterface().getIApplication().getLastUid());
                    resultUrl = p.toStringWithOutEncode();
                } catch (Exception e) {
                    MLog.e(e);
                    e.printStackTrace();
                }
            }

            /**
             * 直接替换url中的模板占位符：$username、$mam_token、$language
             */
            if (url.contains("$username")) {
                // Placeholders are replaced after the parameter step; each is checked against the
                // original url but applied to resultUrl, so earlier edits are kept.
                resultUrl = resultUrl.replace("$username", WebAidlManger.getInterface().getIApplication().getLastUid());
            }
            if (url.contains("$mam_token")) {
                resultUrl = resultUrl.replace("$mam_token", WebAidlManger.getInterface().getIApplication().getAccessToken());
            }
            if (url.contains("$language")) {
                try {
                    String language = WebAidlManger.getInterface().getIApplication().getLanguage();
                    // An empty language falls back to zh, and the value is lowercased, so EN
                    // becomes en.
                    if (TextUtils.isEmpty(language)) {
                        language = "zh";
                    }
                    resultUrl = resultUrl.replace("$language", language.toLowerCase());
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
            url = resultUrl;
        }
        return url;
    }

    /**
     * Matches the domain written below exactly, or any subdomain of it, ignoring case: a host of
     * m. plus that domain passes through the suffix check, while a host that only ends in the same
     * letters without the dot before them fails both tests. A URL with no host, such as a tel:
     * link, gives false.
     */
    private static boolean isBranoroHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase("branoro.com") || host.toLowerCase().endsWith(".branoro.com"));
    }

    /**
     * True only when URLParser finds the parameter; any parse error counts as absent.
     */
    private static boolean hasQueryParam(String url, String name) {
        try {
            // URLParser also reads the parameters of a fragment such as "#/page?token=".
            return new URLParser(url).getRawParam(name) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private void lazyLoad() {
        loadModule();
    }

    /**
     * Passes the h5 extras to PluginBean first, retries initByUrl when no module is known yet (for
     * identifiers that finishes later), then decides on the main thread how to show the module.
     */
    private void loadModule() {
        if (!TextUtils.isEmpty(h5ExtraStr)) {
            PluginBean pluginBean = PluginBean.getInstance(getActivity());
            pluginBean.setExtrasStr(h5ExtraStr);
        }
        if (moduleInfo == null && !TextUtils.isEmpty(url)) {
            initByUrl(url);
        }
        if (moduleInfo == null) {
            ToastUtils.showShort(mContext, R.string.module_not_exist);
        }

        // Mod type 1 loads the foreign URL directly. Other types go through
        // ModuleUIHelper.checkModule: a hidden module that is updatable or whose files are absent
        // is sent to ModuleBean.update, and the later progress, change or fail event continues the
        // flow, while every other accepted module is opened by loadModuleWeb.
        Flowable.just(0).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // 单独的webview
                if (moduleInfo.getModType() == 1) {
                    loadUrl(moduleInfo.getForeignUrl());
                    webView.setVisibility(View.VISIBLE);
                } else {
                    if (ModuleUIHelper.checkModule(getActivity(), moduleInfo, false)) {
                        if (moduleInfo.isHidden()) {
                            if (moduleInfo.isUpdatable() || !ModuleBean.getInstance(CommonApplication.getApp()).isExits(moduleInfo)) {
                                ModuleBean.getInstance(CommonApplication.getApp()).update(moduleInfo);
                            } else {
                                loadModuleWeb(moduleInfo);
                            }
                        } else {
                            loadModuleWeb(moduleInfo);
                        }
                    }
                }
            }
        });
    }

    /**
     * 刷新应用状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        if (moduleInfo != null) {
            if (moduleInfo.getIdentifier() != null && moduleInfo.getIdentifier().equals(event.getModuleId())) {
                if (event.getState() == 3) {
                    loadModuleWeb(moduleInfo);
                } else if (event.getState() == 2) {
                    loading_tv.setText(R.string.app_installing);
                    loading_tv.setVisibility(View.VISIBLE);
                } else if (event.getState() == 6) {
                    loading_tv.setText(R.string.waiting);
                    loading_tv.setVisibility(View.VISIBLE);
                } else {
                    loading_tv.setText(getString(R.string.downloading) + event.getProgress() + "%");
                    loading_tv.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Single gate for lazyLoad: it runs only when visible, before any page has finished, and once
     * moduleInfo is known; calls made before moduleInfo is resolved do nothing, and the resolution
     * paths in initByUrl call it again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && firstLoad && moduleInfo != null) {
            lazyLoad();
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        // Resuming before a page has finished retries the lazy load when the module is already
        // known.
        if (firstLoad) {
            if (moduleInfo != null) {
                setUserVisibleHint(true);
            }
        }
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    /**
     * Closes nothing: stops the spinner and shows the reload text.
     */
    public void finish() {
        loadingPb.setVisibility(View.GONE);
        loading_tv.setText(R.string.pdf_click_reload);
    }

    /**
     * A failed update for the current module leaves the loading layout in its reload state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        if (moduleInfo != null) {
            if (moduleInfo.getIdentifier() != null && moduleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
                finish();
            }
        }
    }

    /**
     * Web view client that marks loading done and sends each navigation through overrideUrlLoading
     * before falling back to the base client with a filled-in URL.
     */
    public class FoundWebViewClient extends McWebViewClient {
        public FoundWebViewClient(McWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // Clearing firstLoad here stops visibility or resume from loading the module
                // again; images are switched on where afterViews turned them off, and a
                // FoundMenuList is posted on RxBus.
                firstLoad = false;
                if (webView.getSettings() != null) {
                    if (!webView.getSettings().getLoadsImagesAutomatically()) {
                        webView.getSettings().setLoadsImagesAutomatically(true);
                    }
                }
                RxBus.Companion.getDefault().post(new FoundMenuList());
            } catch (Exception e) {
                MLog.e(e);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MLog.i("overrideUrlLoading:" + url);
            /*
             * 未被特殊处理的url，需要重新进行url的参数拼装
             */
            try {
                // Special links are handled and consumed by overrideUrlLoading; any other URL goes
                // to the base client after fillInUrl. If reading user data throws RemoteException,
                // true is returned, so the navigation is consumed without loading.
                return overrideUrlLoading(url) || super.shouldOverrideUrlLoading(view, fillInUrl(url));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;

        }


    }


    /**
     * As a sticky subscriber it also receives the last posted TitleBarEvent when it registers, so
     * the title bar matches a state set before this fragment existed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TitleBarEvent event) {
        if (event.show) {
            mc_common_title_rl.setVisibility(View.VISIBLE);
        } else {
            mc_common_title_rl.setVisibility(View.GONE);
        }
    }

    /**
     * Chrome client that drives the top progress bar and answers geolocation prompts.
     */
    public class FoundChromeClient extends McWebViewChromeClient {

        public FoundChromeClient(McWebViewEngine parentEngine) {
            super(parentEngine);
        }

        /**
         * Left empty without calling the base class, so page titles are not passed on.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {

        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
            try {
                // At 100 the bar hides; below that it shows the value, so 35 sets 35 and makes the
                // bar visible if it was hidden.
                if (progress >= 100) {
                    progress_bar.setVisibility(View.GONE);
                } else {
                    progress_bar.setProgress(progress);
                    if (!progress_bar.isShown()) {
                        progress_bar.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                MLog.e(e);
            }

        }


        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Asks for coarse and fine location and passes the result to the page; the third
            // argument true asks the web view to remember the decision for this origin.
            RxPermissionsUtils.request(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    callback.invoke(origin, granted, true);
                }
            });
        }

    }

    /**
     * Checked in this order, and the first match returns true so the web view does not load the
     * URL: an mc_exit marker closes the activity, mc_open_file downloads the named file,
     * mc_widget_identifier opens the widget named in the URL extras, app download links go to an
     * ACTION_VIEW intent, tel: and sms: open the dialer and messaging, a mcwidgetidentifier:
     * scheme opens that widget, and PDF mime types open PdfDisplayActivity with request code 1024.
     * Exceptions are logged and give false.
     */
    private boolean overrideUrlLoading(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String type = MimeTypeHelper.Companion.getMimeType(url);
                if (url.toLowerCase().contains("mc_exit")) {
                    getActivity().finish();
                    return true;
                }
                if (url.toLowerCase().contains("mc_open_file")) {
                    String fileName = url.substring(url.indexOf("mc_open_file") + "mc_open_file".length() + 1);
                    WebAidlManger.getInterface().getIAttachment().downloadFile1(fileName);
                    return true;
                }
                if (url.toLowerCase().contains("mc_widget_identifier")) {
                    String extra = WebAidlManger.getInterface().getIPlugin().getUrlExtras(url);
                    JSONObject jsonObject = new JSONObject(extra);
                    String identifier = jsonObject.optString("mc_widget_identifier");
                    WebHelper.intent(getActivity()).identifier(identifier).from(From.MAIN).start();
                    return true;
                }
                if (url.toLowerCase().contains("com/map/mam/apps/download")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    return true;
                }
                if (url.contains("tel:")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                    return true;
                }
                if (url.contains("sms:")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                    return true;
                }

                if (url.toLowerCase().startsWith("mcwidgetidentifier:")) {
                    // mcwidgetidentifier:abc splits into mcwidgetidentifier and abc; with nothing
                    // after the colon, split drops the empty part, identifier stays null, and
                    // false lets normal loading continue.
                    String[] strs = url.split(":");
                    String identifier = null;
                    if (strs.length >= 2) {
                        identifier = strs[1];
                    }
                    if (TextUtils.isEmpty(identifier)) {
                        return false;
                    }
                    WebHelper.intent(getActivity()).identifier(identifier).from(From.MAIN).start();
                    return true;
                }
                if (TextUtils.equals(type, "application/pdf")) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(url);
                    Intent intent = new Intent(getActivity(), PdfDisplayActivity.class);
                    intent.putExtra("pdfs", list);
                    startActivityForResult(intent, 1024);
                    return true;
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return false;
    }



    /**
     * 设置webview token
     */
    private void setTokenInCookies() {
        // Uses the host of the url field, not the address just loaded, and sets the cookie on
        // everything from the first dot on, so m.example.com gives .example.com. A host without a
        // dot sets nothing, and a malformed url only prints a stack trace.
        try {
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            java.net.URL url = new java.net.URL(this.url);
            String host = url.getHost();
            if (host != null && host.contains(".")) {
                String domain = host.substring(host.indexOf("."), host.length());
                String value = "token=" + MapSDK.getAccessToken();

                cookieManager.setCookie(domain, value);
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @McAspect
    private void setHeaderPadding(RelativeLayout titlebar) {

    }

    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }

}
